package jp.ac.selvevia.lab.shigen.tools.blastscope;

import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.all;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.fixtures;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.read;
import static jp.ac.selvevia.lab.shigen.tools.blastscope.ProgramRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two-sequences mode on two.xml and on bl2seq.txt: both hold genome A (3000 bp) against genome B
 * (2400 bp) with three HSPs.
 */
public class TwoSequencesModeTest {

	/**
	 * Query start and hit from/to of HSPs 1 to 3, as both inputs give them. HSP 3
	 * is on the minus strand, its hit ends reversed.
	 */
	private static final int[] QUERY_FROM = {299, 1798, 2533};
	private static final int[][] XML_HITS = {{149, 1151}, {1448, 2051}, {1780, 1769}};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlInputGivesSplitPicturesWhoseMarkersLinkToTheirHsps() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "two.xml", "genesA.tsv", "genB.gbk");
		new File(dir, "out").mkdir();
		ProgramRun r = run(dir, "-m", "2", "-i", "two.xml", "-z", "3", "-q", "genesA.tsv", "-U", "genB.gbk", "-o", "out/t.html");

		assertEquals(r.err, 0, r.exitCode);
		assertFalse(r.out.contains("WORNING"));
		assertEquals(1, assertMaps(new File(dir, "out"), "t", 1, XML_HITS, 0, 0));
		assertTrue(new File(dir, "out/tLegend.png").exists());

		// geneQ3 lies inside geneQ1 and takes the second marker lane; no gene name is written
		// over the columns of the (purple) gene markers, below the genome names and above the
		// image's border.
		Files.write(new File(dir, "lanes.tsv").toPath(), "geneQ1\t100\t750\ngeneQ3\t300\t600\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, run(dir, "-m", "2", "-i", "two.xml", "-z", "3", "-q", "lanes.tsv", "-o", "g.html").exitCode);
		BufferedImage image = ImageIO.read(new File(dir, "g_0.png"));
		int left = image.getWidth();
		int right = 0;
		for (int x = 0; x < image.getWidth() / 2; x++) {
			if ((image.getRGB(x, 200) & 0xffffff) == 0xcc33cc) {
				left = Math.min(left, x);
				right = x;
			}
		}
		assertTrue(left < right - 10);
		for (int x = left; x <= right; x++) {
			for (int y = 50; y < image.getHeight() - 1; y++) {
				Color c = new Color(image.getRGB(x, y));
				assertFalse(x + "," + y, c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100);
			}
		}
	}

	@Test
	public void bl2seqTextGivesTheSamePictures() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "bl2seq.txt", "genB.gbk");
		ProgramRun r = run(dir, "-m", "2", "-u", "T", "-i", "bl2seq.txt", "-z", "3", "-U", "genB.gbk");

		assertEquals(r.err, 0, r.exitCode);
		assertTrue(r.out.contains("Finished."));
		assertEquals(1, assertMaps(dir, "bl2seq", 0, XML_HITS, 0, 0));
	}

	@Test
	public void verticalShiftMovesTheQueryWithLowerVAndTheTargetWithUpperV() throws Exception {
		File dir = tmp.getRoot();
		fixtures(dir, "two.xml");
		assertEquals(0, run(dir, "-m", "2", "-i", "two.xml", "-z", "3", "-v", "600", "-o", "q.html").exitCode);
		assertEquals(0, run(dir, "-m", "2", "-i", "two.xml", "-z", "3", "-V", "600", "-o", "t.html").exitCode);

		// The picture grows with the moved genome: 3600 bp of query at 3 bp/px plus margins is
		// 1330 px, three sub-images.
		assertMaps(dir, "q", 1, XML_HITS, 600, 0);
		assertTrue(new File(dir, "q_2.png").exists());
		assertMaps(dir, "t", 1, XML_HITS, 0, 600);
		assertTrue(new File(dir, "t_1.png").exists());
	}

	/**
	 * Checks a two-sequences page drawn at 3 bp/px: every local file it names exists; every area
	 * links to an anchor of the alignment page, named after the HSP whose marker the area covers; a
	 * marker that runs past the 600 px foot of one sub-image goes on from the top of the next. A
	 * target marker spans its hit range whichever way round it is given, and a marker is drawn in
	 * the Plus/Minus (yellow to red) colours when its hit from exceeds its hit to, else in the
	 * Plus/Plus (blue) ones. Returns the number of continuations.
	 */
	private static int assertMaps(File dir, String prefix, int hitNumber, int[][] hits, int queryShift, int targetShift) throws Exception {
		String page = read(new File(dir, prefix + ".html"));
		String align = read(new File(dir, prefix + "_align.html"));
		for (String file : all("(?:src|href)=\"([^\"#]+)", page)) {
			assertTrue(file, new File(dir, file).exists());
		}
		String[] maps = page.split("<map name=");
		int crossings = 0;
		int areas = 0;
		for (int i = 1; i < maps.length; i++) {
			BufferedImage image = ImageIO.read(new File(dir, prefix + "_" + (i - 1) + ".png"));
			assertTrue(image.getHeight() <= 600);
			Matcher area = Pattern.compile("coords=\"(\\d+), (-?\\d+), \\d+,(-?\\d+)\" href=\"" + prefix + "_align.html#(\\d+)_(\\d+)\"").matcher(maps[i]);
			while (area.find()) {
				areas++;
				int x = Integer.parseInt(area.group(1));
				int top = Integer.parseInt(area.group(2));
				int bottom = Integer.parseInt(area.group(3));
				int hsp = Integer.parseInt(area.group(5));
				assertEquals(String.valueOf(hitNumber), area.group(4));
				assertTrue(align.contains("<a name=\"" + hitNumber + "_" + hsp + "\">"));
				if (top == 0) {
					// A continuation: the previous sub-image holds the same marker past its foot.
					Matcher above = Pattern.compile("coords=\"" + x + ", \\d+, \\d+,(\\d+)\" href=\"[^\"]*#" + hitNumber + "_" + hsp + "\"").matcher(maps[i - 1]);
					assertTrue(above.find());
					assertEquals(Integer.parseInt(above.group(1)) - 600, bottom);
					crossings++;
					continue;
				}
				// Query markers lie left of the target's, which start at x >= 300.
				boolean query = x < 250;
				int[] hit = hits[hsp - 1];
				int startBp = query ? QUERY_FROM[hsp - 1] + queryShift : Math.min(hit[0], hit[1]) + targetShift;
				assertEquals(prefix + " " + area.group(0), (int) (startBp / 3f + 50), top + 600 * (i - 1));
				if (!query) {
					assertEquals(area.group(0), (int) (Math.abs(hit[1] - hit[0]) / 3f) + 1, bottom - top);
				}
				Color marker = new Color(image.getRGB(x + 2, top + 1));
				assertEquals(area.group(0), hit[0] > hit[1], marker.getRed() > marker.getBlue());
			}
		}
		assertTrue(areas > 0);
		return crossings;
	}
}
