/*
 * Writes selected BLAST result fields to a tab-separated .dat file, one line per HSP. The
 * constructor takes the comma-separated list of field names from the parameters. makeFile then
 * walks the chosen iterations, each of their hits and each hit's HSPs, and for every HSP looks up
 * each field name in order. Names are matched against fixed BLAST XML element names, and a name of
 * the form "#N" picks the N-th part of the hit definition.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class DataFileMaker {

	/**
	 * Field names in output column order, e.g. "Hit_num,Hsp_score" gives two columns per line.
	 */
	private String[] contents;
	private PatternMatcher matcher;
	/**
	 * Compiled once here and reused for every field of every HSP; it is matched against the whole
	 * name.
	 */
	private Pattern pattern;
	
	public DataFileMaker(ParameterHolder params){
		// Splitting only on commas keeps any spaces, so " Hit_num" matches no field name and
		// yields an empty column.
		contents = params.getDataFileContents().split(",");
		matcher = new Perl5Matcher();
		PatternCompiler compiler = new Perl5Compiler();
		try{
			// Matches "#" followed by digits, such as "#2".
			pattern = compiler.compile("#[0-9]+");
		}
		catch(MalformedPatternException e){
			e.printStackTrace();
		}
	}
	
	
	public void makeFile(ParameterHolder params, BlastOutput blastOutput) throws Exception{
		// The file name is the output path, the prefix and ".dat" concatenated directly, so the
		// path must end with its own separator; an existing file is overwritten.
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(params.getOutputFilePath() + params.getOutputFilePrefix() + ".dat", false)));
        try {
            // With no iterations the file is created and left empty.
            if(blastOutput.getItetations().length != 0){
            	Iteration iteration = null;
            	// Either every iteration in order, or only the last one, the same iteration the
            	// HTML report draws.
            	if(params.isAllIterationDataFlag()){
					for (int i = 0; i < blastOutput.getItetations().length;i++) {
				        iteration = blastOutput.getItetations()[i];
				        pickHitData(out, iteration, blastOutput, params.getDataFileDefinitionSeparator());
				    }
            	}
            	else{
            		iteration = blastOutput.getItetations()[blastOutput.getItetations().length - 1];
            		pickHitData(out, iteration, blastOutput, params.getDataFileDefinitionSeparator());
            	}
            }
           
            // Closing inside the try flushes the buffered lines to disk before returning.
            out.close();
            
        }
        catch (Exception exc) {
            // On failure this message line is written into the .dat file itself before it is
            // closed, and the error is passed on to the caller.
            out.println("<font size=+2><b>Image draw exception</b></font><br>");
            exc.printStackTrace();
            out.close();
            throw exc;
        }
	}
	
	/**
	 * Visits each hit in array order; a hit with no HSPs produces no line.
	 */
	private void pickHitData(PrintWriter out, Iteration iteration, BlastOutput blastOutput, String dataFileDefinitionSeparator){
		Hit hit = null;
		for (int i = 0; i < iteration.getHits().length; i++) {
	        hit = iteration.getHits()[i];
	        pickHspData(out, hit, iteration, blastOutput, dataFileDefinitionSeparator);
	    }
	}
	
	private void pickHspData(PrintWriter out, Hit hit, Iteration iteration, BlastOutput blastOutput, String dataFileDefinitionSeparator){
		Hsp hsp = null;
		for (int i = 0; i < hit.getHsps().length; i++) {
			hsp = hit.getHsps()[i];
	        printData(out, hsp, hit, iteration, blastOutput, dataFileDefinitionSeparator);
	    }
	}
	
	/**
	 * Each value, including the last, is followed by a tab, and the line ends with "\n"; e.g.
	 * fields "Hit_num,Hsp_score" for hit 1 with score 52.0 print "1\t52.0\t\n".
	 */
	private void printData(PrintWriter out, Hsp hsp, Hit hit, Iteration iteration, BlastOutput blastOutput, String dataFileDefinitionSeparator){
		String content = null;
		String wkcontent = null;
		for(int i = 0; i < contents.length; i++){
			content = contents[i];
			wkcontent = getData(content, hsp, hit, iteration, blastOutput, dataFileDefinitionSeparator);
			// A null value prints as "null" because it is joined to the tab by string
			// concatenation.
			out.print(wkcontent + "\t");
		}
		out.print("\n");
	}
	
	/**
	 * Compares the name against each known element name in turn; a name that matches none returns
	 * "".
	 */
	private String getData(String content, Hsp hsp, Hit hit, Iteration iteration, BlastOutput blastOutput, String dataFileDefinitionSeparator){
		String retString = "";
		
		if(content.equals("BlastOutput_program")){
			retString = blastOutput.getProgram();
		}
		else if(content.equals("BlastOutput_version")){
			retString = blastOutput.getVersion();
		}
		else if(content.equals("BlastOutput_db")){
			retString = blastOutput.getDb();
		}
		else if(content.equals("BlastOutput_query-id")){
			// Numeric fields become text through Integer, Float or Double toString, so the float
			// ones print in Java's format, e.g. 10.0 rather than 10.
			retString = Integer.toString(blastOutput.getQueryId());
		}
		else if(content.equals("BlastOutput_query-def")){
			retString = blastOutput.getQueryDef();
		}
		else if(content.equals("BlastOutput_query-len")){
			retString = Integer.toString(blastOutput.getQueryLength());
		}
		else if(content.equals("BlastOutput_query-seq")){
			retString = blastOutput.getQuerySequence().toString();
		}
		else if(content.equals("Parameters_matrix")){
			retString = blastOutput.getParametersMatrix();
		}
		else if(content.equals("Parameters_expect")){
			retString = Float.toString(blastOutput.getParametersExpect());
		}
		else if(content.equals("Parameters_include")){
			retString = Float.toString(blastOutput.getParametersInclude());
		}
		else if(content.equals("Parameters_sc-match")){
			retString = Integer.toString(blastOutput.getParametersScMatch());
		}
		else if(content.equals("Parameters_sc-mismatch")){
			retString = Integer.toString(blastOutput.getParametersScMismatch());
		}
		else if(content.equals("Parameters_gap-open")){
			retString = Integer.toString(blastOutput.getParametersGapOpen());
		}
		else if(content.equals("Parameters_gap-extend")){
			retString = Integer.toString(blastOutput.getParametersGapExtend());
		}
		else if(content.equals("Parameters_filter")){
			retString = blastOutput.getParametersFillter();
		}
		else if(content.equals("Parameters_pattern")){
			retString = blastOutput.getParametersPattern();
		}
		else if(content.equals("Parameters_entrez-query")){
			retString = blastOutput.getParametersEntrezQuery() ;
		}
		else if(content.equals("Iteration_iter-num")){
			retString = Integer.toString(iteration.getIterationNumber());
		}
		else if(content.equals("Iteration_message")){
			retString = iteration.getMessage();
		}
		else if(content.equals("Statistics_db-num")){
			retString = Integer.toString(iteration.getStatisticsDbNum());
		}
		else if(content.equals("Statistics_db-len")){
			retString = iteration.getStatisticsDbLength();
		}
		else if(content.equals("Statistics_hsp-len")){
			retString = Integer.toString(iteration.getStatisticsHspLength());
		}
		else if(content.equals("Statistics_eff-space")){
			retString = Float.toString(iteration.getStatisticsEffSpace());
		}
		else if(content.equals("Statistics_kappa")){
			retString = Float.toString(iteration.getStatisticsKappa());
		}
		else if(content.equals("Statistics_lambda")){
			retString = Float.toString(iteration.getStatisticsLambda());
		}
		else if(content.equals("Statistics_entropy")){
			retString = Float.toString(iteration.getStatisticsEntropy());
		}
		else if(content.equals("Hit_num")){
			retString = Integer.toString(hit.getHitNumber());
		}
		else if(content.equals("Hit_id")){
			retString = hit.getId();
		}
		else if(content.equals("Hit_def")){
			retString = hit.getDefinition();
		}
		else if(content.equals("Hit_accession")){
			retString = hit.getAccession();
		}
		else if(content.equals("Hit_len")){
			retString = Integer.toString(hit.getLength());
		}
		else if(content.equals("Hsp_num")){
			retString = Integer.toString(hsp.getHspNumber());
		}
		else if(content.equals("Hsp_bit-score")){
			// Bit score and e-value come back as strings and are written unchanged, unlike the
			// numeric fields.
			retString = hsp.getBitScore();
		}
		else if(content.equals("Hsp_score")){
			retString = Double.toString(hsp.getScore());
		}
		else if(content.equals("Hsp_evalue")){
			retString = hsp.getEValue();
		}
		else if(content.equals("Hsp_query-from")){
			retString = Integer.toString(hsp.getQueryFrom());
		}
		else if(content.equals("Hsp_query-to")){
			retString = Integer.toString(hsp.getQueryTo());
		}
		else if(content.equals("Hsp_hit-from")){
			retString = Integer.toString(hsp.getHitFrom());
		}
		else if(content.equals("Hsp_hit-to")){
			retString = Integer.toString(hsp.getHitTo());
		}
		else if(content.equals("Hsp_pattern-from")){
			retString = Integer.toString(hsp.getPatternFrom());
		}
		else if(content.equals("Hsp_pattern-to")){
			retString = Integer.toString(hsp.getPatternTo());
		}
		else if(content.equals("Hsp_query-frame")){
			retString = Integer.toString(hsp.getQueryFrame());
		}
		else if(content.equals("Hsp_hit-frame")){
			retString = Integer.toString(hsp.getHitFrame());
		}
		else if(content.equals("Hsp_identity")){
			retString = Integer.toString(hsp.getIdentity());
		}
		else if(content.equals("Hsp_positive")){
			retString = Integer.toString(hsp.getPositive());
		}
		else if(content.equals("Hsp_gaps")){
			retString = Integer.toString(hsp.getGaps());
		}
		else if(content.equals("Hsp_align-len")){
			retString = Integer.toString(hsp.getAlignLength());
		}
		else if(content.equals("Hsp_density")){
			retString = Integer.toString(hsp.getDensity());
		}
		else if(content.equals("Hsp_qseq")){
			retString = hsp.getQuerySequence();
		}
		else if(content.equals("Hsp_hseq")){
			retString = hsp.getHitSequence();
		}
		else if(content.equals("Hsp_midline")){
			retString = hsp.getMidLine();
		}
		else if(matcher.matches(content, pattern)){
			// "#N" selects the N-th field of the hit definition
			int number = Integer.parseInt(content.substring(1));
			// "#0" and numbers beyond the field count both yield "" through parseDefinition.
			retString = parseDefinition(hit.getDefinition(), dataFileDefinitionSeparator, number);
		}
		
		return retString;
	}
	
	/**
	 * Splits with String.split, so the separator is read as a regular expression and trailing
	 * empty fields are dropped. N is 1-based, e.g. "alpha beta gamma" with separator " " and #2
	 * gives "beta", while #4 gives "".
	 */
	private String parseDefinition(String definition, String separator, int number){
		String[] definitions = definition.split(separator);
		String retString = "";
		// Guards both ends, so 0, negatives and too-large numbers return "" instead of failing.
		if(number > 0 && number - 1 < definitions.length){
			retString = definitions[number - 1];
		}
		return retString;
	}
}
