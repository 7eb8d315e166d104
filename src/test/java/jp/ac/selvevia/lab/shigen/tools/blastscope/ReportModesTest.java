package jp.ac.selvevia.lab.shigen.tools.blastscope;

import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.all;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.fixtures;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.read;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Normal, grouping and data-file modes, and option checking, on result.xml and grp.xml.
 */
public class ReportModesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void normalModeWritesThePageAndPicturesUnderTheOutputName() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "result.xml");
		new File(dir, "out").mkdir();
		ProgramRun r = run(dir, "-i", "result.xml", "-o", "out/r.html");

		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out, r.out.startsWith("BLASTScope version 1.0\n"));
		assertTrue(r.out.contains("Finished."));
		assertFalse(r.out.contains("Can't load config"));
		assertEquals(1000, ImageIO.read(new File(dir, "out/r.png")).getWidth());
		assertTrue(ImageIO.read(new File(dir, "out/rLegend.png")) != null);
		assertTrue(ImageIO.read(new File(dir, "out/rLegendOrganism.png")) != null);
		assertFalse(new File(dir, "out/result.html").exists());

		String html = read(new File(dir, "out/r.html"));
		assertTrue(html.contains("<img src=\"r.png\" usemap=\"#detailViewMap\""));
		// The hit table links a GI number and a PEC id through the configured addresses.
		assertTrue(html.matches("(?s).*<a href=\"https?://[^\"]+1002\" target=\"_blank\">gi\\|1002.*"));
		assertTrue(html.matches("(?s).*<a href=\"https?://[^\"]+42\" target=\"_blank\">pec42 .*"));
		// "gi|1003:" is split off hit 3's definition, as the "gi|1002|" form is.
		assertTrue(html.matches("(?s).*<a href=\"https?://[^\"]+1003\" target=\"_blank\">gi\\|1003:</a> Test sequence three</td>.*"));
		// Every marker links to an HSP of the alignments written below the table.
		assertEquals(Arrays.asList("1_1", "1_2", "1_3", "2_1", "2_2", "3_1"), all("<area [^>]*href=\"#([0-9_]+)\"", html));
		// Direction reads 1 for hit 2, whose first HSP runs down the hit (hit from 280, hit to 31).
		assertEquals(Arrays.asList("0", "1", "0"), all("<td align=\"right\">(\\d)</td>\n</tr>", html));
		for (String anchor : all("href=\"#([0-9_]+)\"", html)) {
			assertTrue(anchor, html.contains("<a name=\"" + anchor + "\">"));
		}
		// Hit 2's first HSP is on the minus strand of the hit: the query counts up, the hit down.
		assertTrue(html.matches("(?s).*\nQuery: 551 [ACGT]{60} 610\n[ |]+\nSbjct: 280 [ACGT]{60} 221\n.*"));
	}

	@Test
	public void mismatchMarksLieOnTheQueryBasesTheyStandFor() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "result.xml", "blastx.xml");
		// At 1 px per base a mismatch is the white column at x = 300 + its query base.
		assertEquals(0, run(dir, "-i", "result.xml", "-w", "1500", "-o", "n.html").exitCode);
		// Hit 2's first HSP (query 551-800, on the minus strand of the hit): the midline's blanks
		// stand for query bases counted from 551.
		assertEquals(Arrays.asList(855, 879, 912, 929, 959, 991, 1004, 1013, 1035, 1074, 1081, 1096), whiteColumns(dir, "n", "2_1"));
		// blastx in query frame -1 (query 151-507) with a gap: the mismatch in residue 6, before
		// the gap, covers the three bases counted from the end, 492 down to 490.
		assertEquals(0, run(dir, "-i", "blastx.xml", "-w", "957", "-o", "x.html").exitCode);
		assertEquals(Arrays.asList(790, 791, 792), whiteColumns(dir, "x", "1_1"));
	}

	/** The white columns inside the marker that the area linking to anchor covers. */
	private static List<Integer> whiteColumns(File dir, String prefix, String anchor) throws Exception {
		Matcher area = Pattern.compile("coords=\"(\\d+), (\\d+), (\\d+),\\d+\" href=\"#" + anchor + "\"").matcher(read(new File(dir, prefix + ".html")));
		assertTrue(area.find());
		BufferedImage map = ImageIO.read(new File(dir, prefix + ".png"));
		List<Integer> white = new ArrayList<>();
		for (int x = Integer.parseInt(area.group(1)) + 1; x < Integer.parseInt(area.group(3)); x++) {
			if ((map.getRGB(x, Integer.parseInt(area.group(2)) + 8) & 0xffffff) == 0xffffff) {
				white.add(x);
			}
		}
		return white;
	}

	@Test
	public void aResultWithoutHitsStopsWithNoHitsFound() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "result.xml");
		// An iteration without an Iteration_hits element has no hit array.
		Files.write(new File(dir, "none.xml").toPath(), read(new File(dir, "result.xml"))
				.replaceAll("(?s)<Iteration_hits>.*</Iteration_hits>", "").getBytes(StandardCharsets.UTF_8));
		for (String[] args : new String[][] {{"-i", "none.xml", "-d", "1"}, {"-i", "none.xml", "-h", "1"}, {"-m", "1", "-i", "none.xml"}}) {
			ProgramRun r = run(dir, args);
			assertEquals(1, r.exitCode);
			assertEquals("No Hits Found.\n", r.err);
		}
	}

	@Test
	public void groupingModeDrawsOneRowPerGroupHoldingItsHitsMarkers() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "grp.xml");
		ProgramRun r = run(dir, "-m", "1", "-i", "grp.xml");

		assertEquals(r.err, 0, r.exitCode);
		String html = read(new File(dir, "grp.html"));
		// Groups sort as fish, human, mouse; rows are 16 px high from y = 45.
		Matcher area = Pattern.compile("<area shape=\"rect\" coords=\"\\d+, (\\d+), \\d+,(\\d+)\" href=\"#\\d+_\\d+\" title=\"(g\\d)").matcher(html);
		int areas = 0;
		while (area.find()) {
			int row = Arrays.asList("g4", "g1", "g2", "g2", "g3").indexOf(area.group(3));
			int expectedTop = 45 + 16 * Math.min(row, 2);
			assertEquals(area.group(3), expectedTop, Integer.parseInt(area.group(1)));
			assertEquals(area.group(3), expectedTop + 16, Integer.parseInt(area.group(2)));
			areas++;
		}
		assertEquals(5, areas);
		for (int hit = 1; hit <= 4; hit++) {
			assertTrue(html.contains("<a name=\"" + hit + "_1\">"));
		}
		BufferedImage map = ImageIO.read(new File(dir, "grp.png"));
		assertEquals(45 + 3 * 16 + 30, map.getHeight());
		// Within a group hits follow their lowest HSP bit score, whichever hit is numbered first.
		assertEquals(Arrays.asList("3", "1", "2", "4"), all("<td align=\"right\">(\\d)</td>\n<td>", html));
		Files.write(new File(dir, "swap.xml").toPath(), read(new File(dir, "grp.xml")).replace("<Hit_num>1<", "<Hit_num>x<")
				.replace("<Hit_num>2<", "<Hit_num>1<").replace("<Hit_num>x<", "<Hit_num>2<").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, run(dir, "-m", "1", "-i", "swap.xml").exitCode);
		assertEquals(Arrays.asList("3", "2", "1", "4"), all("<td align=\"right\">(\\d)</td>\n<td>", read(new File(dir, "swap.html"))));
		// Each row is labelled "Group:<id>" alone: nothing is written past that label.
		for (int y = 46; y < 45 + 3 * 16; y++) {
			for (int x = 98; x < 295; x++) {
				if (y % 16 != 13) {
					assertEquals("pixel " + x + "," + y, 0xffffff, map.getRGB(x, y) & 0xffffff);
				}
			}
		}
	}

	@Test
	public void dataFileModeWritesOneLinePerHspWithTheChosenColumns() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "result.xml");
		ProgramRun r = run(dir, "-i", "result.xml", "-m", "4", "-o", "x.html", "-C", "Hit_num,Hit_id,Hsp_num,Hsp_bit-score,#2");

		assertEquals(r.err, 0, r.exitCode);
		String[] lines = read(new File(dir, "x.dat")).split("\n");
		assertEquals(6, lines.length);
		assertEquals("1\tgi|1002|gb|AB000002.1|\t1\t665.828\t\t", lines[0]);
		assertEquals("2\tpec42\t2\t21.1234\tyaaA gene [Escherichia coli]\t", lines[4]);
	}

	@Test
	public void badOptionsStopWithUsageAndOptionsOutsideTheirModeAreIgnored() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "result.xml");
		for (String[] args : new String[][] {{"-i", "result.xml", "-c", "300,0,0"}, {"-i", "result.xml", "-m", "7"}, {"-m", "0"}}) {
			ProgramRun r = run(dir, args);
			assertEquals(1, r.exitCode);
			assertTrue(r.err, r.err.startsWith("ERROR "));
			assertFalse(r.err, r.err.contains("usage:"));
			assertTrue(r.out, r.out.contains("\nusage: blast"));
		}
		assertFalse(new File(dir, "result.html").exists());

		ProgramRun r = run(dir, "-i", "result.xml", "-C", "Hit_num", "-S", "x");
		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out, r.out.contains("NOTICE Invalid option : \"-C\"  This option is invalid in Normal-mode."));
		assertTrue(r.out, r.out.contains("NOTICE Invalid option : \"-S\"  This option is invalid in Normal-mode."));
		assertTrue(new File(dir, "result.html").exists());
	}
}
