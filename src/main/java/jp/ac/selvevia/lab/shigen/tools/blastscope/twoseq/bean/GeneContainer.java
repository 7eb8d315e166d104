package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.bean;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneContainer {
	private Gene[] genesArray;
	private final static int GENE_MARKER_LANE_NUMBER = 5;

	private int[] laneWidthArray;

	private boolean queryFlag;

	private final Font HIT_DEFINITION_FONT = new Font("monospaced.plain", Font.PLAIN, 10);

	private final Color geneMarkerColor = new Color(204, 51, 204);


	/**
	 * constructor
	 */
	public GeneContainer(Gene[] newGenesArray, boolean queryFlag) {
		// Sorts the caller's array in place, because setGeneDrawLocation depends on ascending
		// startBp. setGenesArray does not sort.
		genesArray = newGenesArray;
		Arrays.sort(genesArray);
		this.queryFlag = queryFlag;
	}

	public Gene[] getGenesArray() {
		return genesArray;
	}

	public void setGenesArray(Gene[] genes) {
		genesArray = genes;
	}

	public int[] getLaneWidthArray() {
		return laneWidthArray;
	}

	public void setLaneWidthArray(int[] laneWidthArray) {
		this.laneWidthArray = laneWidthArray;
	}

	public boolean isQueryFlag() {
		return queryFlag;
	}

	public void setQueryFlag(boolean queryFlag) {
		this.queryFlag = queryFlag;
	}

	/**
	 * Must run before draw and getGeneNameAreaWidth, which read the positions and laneWidthArray
	 * set here. E.g. startBp 1000, endBp 1500, shift 0 and scale 10 give markerStartY 100 and
	 * markerHeight 50.
	 */
	public void setGeneDrawLocation(int verticalShiftBp, float verticalScale) {
		Font font = HIT_DEFINITION_FONT;
		int[] laneArr = new int[GENE_MARKER_LANE_NUMBER];
		Arrays.fill(laneArr, -1);
		List laneYList = new ArrayList();
		List laneWidthList = new ArrayList();
		for (int i = 0; i < genesArray.length; i++) {
			Gene gene = genesArray[i];
			float markerStartY = (gene.getStartBp() + verticalShiftBp) / verticalScale;
			float markerHeight = (gene.getEndBp() - gene.getStartBp()) / verticalScale;
			gene.setMarkerStartY(markerStartY);
			gene.setMarkerHeight(markerHeight);

			// for char name size
			GlyphVector glyph =
				font.createGlyphVector(
					new FontRenderContext(new AffineTransform(), false, false),
					gene.getName());
			// Measured with an identity transform and no antialiasing or fractional metrics, so
			// sizes are in unscaled font units.
			Shape outline = glyph.getOutline();
			double nameHeight = outline.getBounds().getHeight();
			double nameWidth = outline.getBounds().getWidth();
			gene.setNameWidth((float) nameWidth);
			// marker lane decide
			//genesArrayより、最も上に位置するgeneから、マーカーレーンを決般的に確保していく
			int lane = -1;
			// Unused lanes hold -1, and a lane is taken only if its last end is strictly below the
			// start, so a gene starting at bp 0 still finds a free lane.
			for (int j = 0; j < laneArr.length; j++) {
				if (laneArr[j] < gene.getStartBp()) {
					lane = j;
					laneArr[j] = gene.getEndBp();
					break;
				}
			}

			// When no lane is free, a gene ending at or before some lane's end goes into that lane,
			// inside the gene that covers it. Otherwise it is forced into the last lane.
			if (lane < 0) {
				boolean includeFlag = false;
				for (int j = 0; j < laneArr.length; j++) {
					if (laneArr[j] >= gene.getEndBp()) {
						includeFlag = true;
						lane = j;
						break;
					}
				}

				if (!includeFlag) {
					lane = laneArr.length - 1;
					laneArr[laneArr.length - 1] = gene.getEndBp();
				}
			}
			gene.setMarkerLaneNumber(lane);

			// The name is centred vertically on the marker, e.g. markerStartY 100, height 50 and
			// nameHeight 8 give bottom 129 and top 121.
			int nameBottomY = (int) (markerStartY + markerHeight / 2.0 + nameHeight / 2.0);
			int nameTopY = (int) (nameBottomY - nameHeight);
			gene.setNameY(nameBottomY);
			// name lane: first lane whose last name ends above this one
			boolean decidedFlag = false;
			// Reuses the first lane whose previous name ends above this top. That lane's width
			// grows to fit its widest name.
			for (int j = 0; j < laneYList.size(); j++) {
				int lastY = ((Integer) (laneYList.get(j))).intValue();
				if (lastY < nameTopY) {
					gene.setNameLaneNumber(j);
					decidedFlag = true;
					laneYList.set(j, new Integer(nameBottomY));
					if ((laneWidthList.size() > j)
						&& (((Integer) laneWidthList.get(j)).intValue() < nameWidth))
						laneWidthList.set(j, new Integer((int) nameWidth));
					break;
				}
			}
			// Otherwise a new lane is opened. laneYList and laneWidthList always grow together.
			if (!decidedFlag) {
				gene.setNameLaneNumber(laneYList.size());
				laneYList.add(new Integer(nameBottomY));
				laneWidthList.add(new Integer((int) nameWidth));
			}
		}
		laneWidthArray = IntegerListToArray(laneWidthList);
	}

	/**
	 * Markers are drawn in a first pass and names with leader lines in a second, so lines and text
	 * lie over all markers. Query lanes extend left of wkMarkerStartX, subject lanes to the right.
	 */
	public void draw(
		Graphics2D graphics,
		int startY,
		int wkMarkerStartX,
		int markerWidth,
		int geneNameLaneSpace) {

		//contigの線
		for (int i = 0; i < genesArray.length; i++) {
			Gene gene = genesArray[i];

			float markerStartY = gene.getMarkerStartY() + startY;
			int markerStartX = 0;
			if (queryFlag)
				markerStartX = wkMarkerStartX - markerWidth * gene.getMarkerLaneNumber();
			else
				markerStartX = wkMarkerStartX + markerWidth * gene.getMarkerLaneNumber();

			graphics.setColor(geneMarkerColor);
			// A width of markerWidth - 1 leaves a one-pixel gap between neighbouring lanes.
			Rectangle2D rect =
				new Rectangle2D.Float(
					markerStartX,
					markerStartY,
					markerWidth - 1,
					gene.getMarkerHeight());
			graphics.fill(rect);
			graphics.setColor(Color.WHITE);
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			Line2D line =
				new Line2D.Float(
					markerStartX,
					markerStartY,
					markerStartX + markerWidth,
					markerStartY);
			graphics.draw(line);
			// Restores full opacity, since the same graphics object is used for later drawing.
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

		}

		for (int i = 0; i < genesArray.length; i++) {
			Gene gene = genesArray[i];

			float markerStartY = gene.getMarkerStartY() + startY;
			int markerStartX = 0;
			if (queryFlag)
				markerStartX = wkMarkerStartX - markerWidth * gene.getMarkerLaneNumber();
			else
				markerStartX = wkMarkerStartX + markerWidth * gene.getMarkerLaneNumber();

			// contigの名前
			float geneNameY = gene.getNameY() + startY;
			// Names are placed from the marker area's edge, not from this gene's lane: the left
			// edge of the last lane for query genes, the x of lane 0 for subject genes. The last
			// argument is the width of the whole marker area, all five lanes.
			int geneNameX =
				makeGeneNameX(
					gene.getNameLaneNumber(),
					queryFlag,
					queryFlag ? wkMarkerStartX - markerWidth * (GENE_MARKER_LANE_NUMBER - 1) : wkMarkerStartX,
					geneNameLaneSpace,
					markerWidth * GENE_MARKER_LANE_NUMBER);
			graphics.setColor(Color.BLACK);
			graphics.drawString(gene.getName(), geneNameX, geneNameY);
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			graphics.setColor(Color.GRAY);
			if (queryFlag) {
				Line2D markerIndicateLine =
					new Line2D.Float(
						markerStartX,
						markerStartY + gene.getMarkerHeight() / 2,
						geneNameX + gene.getNameWidth() + 4,
						markerStartY + gene.getMarkerHeight() / 2);
				graphics.draw(markerIndicateLine);
			} else {
				Line2D markerIndicateLine =
					new Line2D.Float(
						markerStartX + markerWidth,
						markerStartY + gene.getMarkerHeight() / 2,
						geneNameX,
						markerStartY + gene.getMarkerHeight() / 2);
				graphics.draw(markerIndicateLine);
			}
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		}
	}

	/**
	 * Sum of lane widths plus one space per lane, e.g. [40, 30] with space 5 gives 80.
	 */
	public int getGeneNameAreaWidth(int geneNameLaneSpace) {
		int width = 0;
		for (int i = 0; i < laneWidthArray.length; i++) {
			width += laneWidthArray[i];
		}
		width += laneWidthArray.length * geneNameLaneSpace;
		return width;

	}

	/**
	 * Query names go left from the marker area's left edge past lanes 0..laneNumber, e.g. x 100,
	 * widths [40, 30], space 5 and lane 1 give 20. Subject names start after the marker area, e.g.
	 * x 100, area 50 and lane 1 give 200.
	 */
	private int makeGeneNameX(
		int laneNumber,
		boolean queryFlag,
		int markerStartX,
		int geneNameLaneSpace,
		int markerWidth) {
		int nameX = 0;
		if (queryFlag) {
			nameX = markerStartX;
			for (int i = 0; i <= laneNumber; i++) {
				nameX -= laneWidthArray[i] + geneNameLaneSpace;
			}
		} else {
			nameX = markerStartX + markerWidth + geneNameLaneSpace;
			if (laneNumber != 0) {
				for (int i = 1; i <= laneNumber; i++) {
					nameX += laneWidthArray[i - 1] + geneNameLaneSpace;
				}
			}
		}
		return nameX;
	}

	private int[] IntegerListToArray(List integerList) {
		int[] array = new int[integerList.size()];
		for (int i = 0; i < integerList.size(); i++) {
			array[i] = ((Integer) integerList.get(i)).intValue();
		}
		return array;
	}

}
