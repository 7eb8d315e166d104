/*
 * Reads the genA.gbk fixture through Parser twice: type 1 with the CDS key, checking spans and
 * gene names, and type 3, checking the one record's sequence length and note.
 */
package jp.ac.selvevia.lab.shigen.tools.ffparser;

import static org.junit.Assert.assertEquals;

import java.io.File;

import jp.ac.selvevia.lab.shigen.tools.ffparser.bean.OrfData;

import org.junit.Test;

public class ParserTest {

	/**
	 * The path is relative to the working directory, so the tests must run from the project root.
	 */
	private static final String GEN_A = new File("src/test/resources/genA.gbk").getPath();

	@Test
	public void readsTheChosenFeaturesWithTheirSpanAndGeneName() throws Exception {
		OrfData[] cds = Parser.parseInputFile(GEN_A, 1, new String[] {"CDS"}, 0, null);

		assertEquals(3, cds.length);
		// /gene wins over /locus_tag, a complement keeps start <= end, and /locus_tag stands in.
		String found = "";
		// All three features are joined in returned order and compared in one assertion.
		for (OrfData orf : cds) {
			found += orf.getGeneName() + " " + orf.getStart() + ".." + orf.getEnd() + ";";
		}
		assertEquals("abcA 100..750;abcB 900..1500;GA_0003 1850..2700;", found);
	}

	@Test
	public void readsEachRecordsSequenceAndALabel() throws Exception {
		// featureKeys may be null here because type 3 never reads it.
		OrfData[] records = Parser.parseInputFile(GEN_A, 3, null, 0, null);

		assertEquals(1, records.length);
		assertEquals(3000, records[0].getSequence().length());
		assertEquals("GENA Test genome A, complete sequence.", records[0].getNote());
	}
}
