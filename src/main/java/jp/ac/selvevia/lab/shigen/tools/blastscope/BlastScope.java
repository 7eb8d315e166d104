/*
 * Runs the BLASTScope command line: it loads the settings, checks the Java version and turns the
 * arguments into a ParameterHolder. In the two-GenBank mode it first runs BLAST to make the XML
 * input. The BLAST result is then parsed and adjusted. When there are hits, it goes to one of
 * three outputs chosen by mode: a graphic with an HTML report, a two-sequence comparison view, or
 * a tab-separated data file. Each failure path handled here ends the process with exit status 1.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.Bl2seqTextDataParser;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.DataModifier;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.DataParser;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;
import jp.ac.selvevia.lab.shigen.tools.blastscope.draw.Drawer;
import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.BlastExecuter;
import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.GeneDataLoader;
import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.TwoSeqDrawer;
import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.TwoSeqHtmlWriter;
import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.bean.GeneContainer;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.AlignmentMaker;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.BlastCommon;

import org.apache.commons.lang.SystemUtils;

public class BlastScope {
	
	public static void main(String[] args) {
		
		try {
            // loadConfig prints its own message and stack trace, so a failure here just exits.
            BlastScopeConfig.loadConfig();
        }
        catch (Exception ex) {
            System.exit(1);
        }
		
		
		System.out.println("BLASTScope version " + BlastScopeConfig.getValueString("BLASTSCOPE_VERSION"));
		// Stops before any parameter handling when the running Java is older than 1.4.
		if(!SystemUtils.isJavaVersionAtLeast((float)1.4)){
			System.err.println("JRE1.4.0(Or later) needs to be installed in order to perform this program.");
			System.err.println("Current JRE version :" + SystemUtils.getJavaVersion());
			System.exit(1);
		}
		
		ParameterHandler paramsHandler = new ParameterHandler();
		ParameterHolder params = paramsHandler.handleParameters(args);
		
		try {
			// In this mode the XML from the BLAST run becomes the input file. Its name also
			// supplies the output prefix when none was given.
			if(params.getMode() == ParameterHolder.MODE_2GBK){
				System.out.println("--- Excuting BLAST Program ---");
				BlastExecuter blastExcuter = new BlastExecuter();
				String xmlFileName = blastExcuter.makeBlastXml(params);
				params.setInputFileName(xmlFileName);
				
				if(params.getOutputFilePrefix() == null || params.getOutputFilePrefix().length()== 0){
					params.setOutputFilePrefix(BlastCommon.getFileNamePrefix(xmlFileName));
				}
				
			}
			
			BlastOutput blastOutput = null;
            try {
            	// Plain-text bl2seq output and BLAST XML use different parsers, but both yield the
            	// same BlastOutput.
            	if(params.isBl2seqFlag()) {
            		blastOutput = Bl2seqTextDataParser.parseBl2seqData(params);
            	}
            	else {
            		System.out.println("--- Parsing XML File ---");
            		blastOutput = DataParser.parseXML(params);
            	}
			}
			catch (FileNotFoundException ex) {
				System.err.println("ERROR : File Not Found : " + params.getInputFileName());
				System.exit(1);
			}
			
			blastOutput = DataModifier.modifier(blastOutput, params);
			// Group mode adds a taxonomy counting pass after the general modification.
			if(params.getMode() == ParameterHolder.MODE_GROUP){
				blastOutput = DataModifier.taxonomyCounter(blastOutput);
			}
			
			// Proceeds only when all of these hold: there is at least one iteration, the first
			// iteration has a hit array, the last iteration has hits (or, in data-file mode, the
			// first one does), and the first hit of the first iteration has at least one HSP.
			if(blastOutput.getItetations().length != 0 && 
					blastOutput.getItetations()[0].getHits() != null &&
					(blastOutput.getItetations()[blastOutput.getItetations().length - 1].getHits().length != 0 ||
							(params.getMode() == ParameterHolder.MODE_DATAFILE && blastOutput.getItetations()[0].getHits().length != 0))&&
					blastOutput.getItetations()[0].getHits()[0].getTotalHspCount() != 0){
				// Drawing and the HTML report use the last iteration only.
				Iteration itaration = blastOutput.getItetations()[blastOutput.getItetations().length - 1];
				if(params.getMode() == ParameterHolder.MODE_NORMAL || params.getMode() == ParameterHolder.MODE_GROUP){
		           	System.out.println("--- Drawing Image ---");
		           	Drawer view = new Drawer(blastOutput, itaration, params);
		           	blastOutput.setClickableImage(view.drawImage(params));
		           	// Legend images are skipped in complete-identity mode.
		           	if(!params.isCompleteIdentityMode()){
						view.drawLegendImage(params);
						view.drawLegendOrganismImage(params);
		           	}
		            System.out.println("--- Writing HTML  ---");
		            String imageLinkMap = blastOutput.getClickableImage().toString();
		            // One alignment text is built per hit, in hit order, so the list lines up with
		            // the iteration's hits.
		            List alignmentList = new ArrayList();
		            for(int i = 0; i < itaration.getHits().length; i++){
		            	AlignmentMaker alignmentMaker = new AlignmentMaker(params, blastOutput.getProgram());
		            	String align = alignmentMaker.makeAlign(itaration.getHits()[i], blastOutput.getProgram());
		            	alignmentList.add(align);
		            }
		        	HtmlWriter writer = new HtmlWriter(params);
		          	writer.writeHtml(blastOutput, itaration, imageLinkMap, alignmentList);
				}
				else if(params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK){
					GeneContainer queryGeneContainer = null;
					GeneContainer targetGeneContainer = null;
					// A gene information file takes precedence over a GenBank file, and with
					// neither the container stays null. A GenBank file is first checked against
					// the query length or the hit's length.
					if(params.getQueryGeneInformationFile() != null){
						queryGeneContainer = new GeneContainer(GeneDataLoader.readDataFile(params.getQueryGeneInformationFile()), true);
					}
					else if(params.getQueryGbkFile() != null){
						GeneDataLoader.checkSeqLength(params.getQueryGbkFile(), String.valueOf(blastOutput.getQueryLength()));
						queryGeneContainer = new GeneContainer(GeneDataLoader.readGbkFile(params.getQueryGbkFile()), true);
					}
					if(params.getTargetGeneInformationFile() != null){
						targetGeneContainer = new GeneContainer(GeneDataLoader.readDataFile(params.getTargetGeneInformationFile()), false);
					}
					else if(params.getTargetGbkFile() != null){
						// The target GenBank file is checked against the length of the first hit
						// of the first iteration, so that hit is treated as the target.
						GeneDataLoader.checkSeqLength(params.getTargetGbkFile(), String.valueOf(blastOutput.getItetations()[0].getHits()[0].getLength()));
						targetGeneContainer = new GeneContainer(GeneDataLoader.readGbkFile(params.getTargetGbkFile()), false);
					}
					
					TwoSeqDrawer drawer = new TwoSeqDrawer(blastOutput, params, queryGeneContainer, targetGeneContainer); 
					System.out.println("--- Drawing image ---");
					List clickableImageList = drawer.drawImage(params.getOutputFilePath());
					drawer.drawLegendImage(params);
										
					TwoSeqHtmlWriter writer = new TwoSeqHtmlWriter(params);
					System.out.println("--- Writing HTML ---");
					writer.writeHtml(blastOutput, clickableImageList);
					// The alignment page covers that same first hit only.
					writer.writeAlignHtml(blastOutput.getItetations()[0].getHits()[0], blastOutput.getProgram());
				}
				else if(params.getMode() == ParameterHolder.MODE_DATAFILE){
					// Writes the hits and HSPs of the chosen iterations to a .dat file.
					DataFileMaker dataFileMaker = new DataFileMaker(params);
					dataFileMaker.makeFile(params, blastOutput);
				}
			}
			else{
				// Reached when the hit check above fails; the run ends with status 1.
				System.err.println("No Hits Found.");
				System.exit(1);
			}
            System.out.println("Finished.");
		}
		catch(IOException e){
			// Any IOException after parsing gets this message, which names the prefix's .html file
			// whichever file was being written.
			System.err.println("ERROR : failed in creating file : " + params.getOutputFilePrefix() + ".html");
			e.printStackTrace();
			System.exit(1);
		}
		catch (Exception e) {
            e.printStackTrace();
			System.exit(1);
        }
		
	}
}
