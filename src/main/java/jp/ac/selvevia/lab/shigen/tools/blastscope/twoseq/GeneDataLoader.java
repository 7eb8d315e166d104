/*
 * Loads gene coordinates as Gene beans, either from a plain tab-separated file or from the CDS
 * features of a GenBank file read through the ffparser Parser. It can also check a sequence length
 * against a GenBank file. Missing files and parse failures are printed to stderr and end the JVM
 * with System.exit(1) instead of being thrown.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.bean.Gene;
import jp.ac.selvevia.lab.shigen.tools.ffparser.Parser;
import jp.ac.selvevia.lab.shigen.tools.ffparser.bean.OrfData;

import org.biojava.bio.BioException;

public class GeneDataLoader {
	public GeneDataLoader() {}
	
	/**
	 * Reads tab separated lines of name, start and end; shorter lines are skipped.
	 */
	public static Gene[] readDataFile(String fileName){
		List geneList = new ArrayList();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)))) {
			// The loop ends when ready() reports no more buffered input. A line such as
			// "dnaA\t1\t1400" gives name dnaA, start 1 and end 1400, while "x\t5" is skipped. A
			// non-numeric start or end throws NumberFormatException, which this method does not
			// catch.
			while(reader.ready()) {
				Gene gene = new Gene();
				String line = reader.readLine();
				String[] lineElements = line.split("\t");
				if( lineElements.length >= 3){
					gene.setName(lineElements[0]);
					gene.setStartBp(Integer.parseInt(lineElements[1]));
					gene.setEndBp(Integer.parseInt(lineElements[2]));
					geneList.add(gene);
				}
			}
		} catch (FileNotFoundException e) {
			System.err.println(new StringBuffer("ERROR : File Not Found : ").append(fileName).toString());
			System.exit(1);
		} catch (IOException e) {
			System.err.println(new StringBuffer("ERROR : Can't Parse Data : ").append(fileName).toString());
			System.exit(1);
		}
		// The result keeps file order and may be empty.
		Gene[] genes = (Gene[])geneList.toArray(new Gene[0]);
		return genes;
	}
	
	public static Gene[] readGbkFile(String gbkFileName){
		Gene[] genes = null;
		try {
			// Only CDS features are kept, and each becomes one Gene holding its gene name and its
			// start and end.
			OrfData[] orfDataArr = Parser.parseInputFile(gbkFileName, 1, new String[]{"CDS"}, 0, null);
			genes = new Gene[orfDataArr.length];
			for(int i = 0; i < orfDataArr.length; i++){
				Gene gene = new Gene();
				gene.setName(orfDataArr[i].getGeneName());
				gene.setStartBp(orfDataArr[i].getStart());
				gene.setEndBp(orfDataArr[i].getEnd());
				genes[i] = gene;
				// A feature whose start is greater than its end is kept unchanged and only
				// reported on stdout.
				if( orfDataArr[i].getStart() > orfDataArr[i].getEnd() ){
					System.out.println("readGbkFile : end < start");
				}
			}
			return genes;
		} catch (FileNotFoundException e) {
			System.err.println(new StringBuffer("ERROR : File Not Found : ")
									.append(gbkFileName)
									.toString());
			System.exit(1);
		} catch (BioException e) {
			System.err.println(new StringBuffer("ERROR : Can't Parse GenBank Format File : ")
									.append(gbkFileName)
									.toString());
			System.exit(1);
		}
		
		// The compiler needs this line; each catch block calls System.exit before control reaches
		// it.
		return genes;
	}
	
	/**
	 * Compares sequenceLength with the length of the first record's sequence. It only prints a
	 * warning, and does nothing when the file holds no records.
	 */
	public static void checkSeqLength(String fileName, String sequenceLength){
		try {
			OrfData[] fullSeqData = Parser.parseInputFile(fileName, 3, null, 0, null);
			if( fullSeqData.length != 0 ){
				// The comparison is between strings, so "1000" matches a length of 1000 but
				// "01000" does not. A null sequenceLength throws NullPointerException.
				if(!sequenceLength.equals(String.valueOf(fullSeqData[0].getSequence().length()))){
					System.out.println("WORNING : XML file and GenBank format file (" + fileName + ") differ in sequence length.");
				}
			}
		} catch (FileNotFoundException e) {
			System.err.println(new StringBuffer("ERROR : File Not Found : ").append(fileName).toString());
			System.exit(1);
		} catch (BioException e) {
			System.err.println(new StringBuffer("ERROR : Can't Parse GenBank Format File : ").append(fileName).toString());
			System.exit(1);
		}
	}
}
