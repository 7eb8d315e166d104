/*
 * Runs the program in mode 3 on two GenBank fixtures and checks the blastall command it prints,
 * the files it writes, and that every link on the result page reaches an anchor on the alignment
 * page. It then checks a tblastx run with an e-value and its own output name, and a run whose
 * blastall fails. The second test runs mode 2 with GenBank gene tracks, expecting length warnings
 * only when the files do not match the result. Runs within a test share one folder, so later runs
 * see earlier outputs.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.all;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.fixtures;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.read;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two GenBank files mode, which runs formatdb and blastall, and the GenBank gene tracks of the
 * two-sequences modes.
 */
public class GenbankFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void twoGenbankFilesModeRunsBlastAndDrawsTheResult() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "genA.gbk", "genB.gbk");
		ProgramRun r = run(dir, "-m", "3", "-Q", "genA.gbk", "-U", "genB.gbk", "-z", "6");

		// The child's stderr is the failure message, so a crash shows its own error.
		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out.contains("BLAST command : blastall -p blastn -m 7 -i genA.ffn -d genB.ffn -o genA_genB.xml"));
		// Output names join the two input base names, genA and genB, into genA_genB.
		for (String name : new String[] {"genA.ffn", "genB.ffn", "genA_genB.xml", "genA_genB.html", "genA_genB_align.html", "genA_genB_0.png", "genA_genBLegend.png"}) {
			assertTrue(name, new File(dir, name).exists());
		}
		assertTrue(read(new File(dir, "genA.ffn")).startsWith(">GENA Test genome A"));
		String page = read(new File(dir, "genA_genB.html"));
		// The size check keeps the link loop from passing with no links at all.
		List<String> links = all("href=\"([^\"]*)\"", page);
		assertTrue(links.size() > 0);
		String align = read(new File(dir, "genA_genB_align.html"));
		for (String link : links) {
			assertTrue(link, link.startsWith("genA_genB_align.html#"));
			assertTrue(link, align.contains("<a name=\"" + link.substring(link.indexOf('#') + 1) + "\">"));
		}

		// Same folder as the first run: "-x T" switches to tblastx and "-e" is appended to the
		// command, while "-o" renames only the pages, so the XML keeps its genA_genB name.
		r = run(dir, "-m", "3", "-Q", "genA.gbk", "-U", "genB.gbk", "-x", "T", "-e", "1e-10", "-o", "tx.html");
		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out.contains("BLAST command : blastall -p tblastx -m 7 -i genA.ffn -d genB.ffn -o genA_genB.xml -e 1e-10"));
		assertTrue(new File(dir, "tx_align.html").exists());

		// When blastall fails, the run stops rather than read the XML an earlier run left behind.
		r = run(dir, "-m", "3", "-Q", "genA.gbk", "-U", "genB.gbk", "-W", "1", "-o", "w.html");
		assertEquals(1, r.exitCode);
		assertFalse(new File(dir, "w.html").exists());
	}

	@Test
	public void genbankGenesAreCheckedAgainstTheResultsSequenceLengths() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "two.xml", "bl2seq.txt", "genA.gbk", "genB.gbk");

		// Query and target files in the same order as the result: no warning.
		ProgramRun r = run(dir, "-m", "2", "-i", "two.xml", "-Q", "genA.gbk", "-U", "genB.gbk");
		assertEquals(r.err, 0, r.exitCode);
		assertFalse(r.out.contains("WORNING"));

		// Swapped, so each file is checked against the other genome's length and both warn.
		r = run(dir, "-m", "2", "-i", "two.xml", "-Q", "genB.gbk", "-U", "genA.gbk");
		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out.contains("WORNING : XML file and GenBank format file (genB.gbk) differ in sequence length."));
		assertTrue(r.out.contains("WORNING : XML file and GenBank format file (genA.gbk) differ in sequence length."));

		r = run(dir, "-m", "2", "-u", "T", "-i", "bl2seq.txt", "-U", "genA.gbk");
		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out.contains("WORNING : XML file and GenBank format file (genA.gbk) differ in sequence length."));

		// A missing GenBank file stops the run with exit code 1 and names the file on stderr.
		r = run(dir, "-m", "2", "-i", "two.xml", "-Q", "nothere.gbk");
		assertEquals(1, r.exitCode);
		assertTrue(r.err, r.err.contains("ERROR : File Not Found : nothere.gbk"));
	}
}
