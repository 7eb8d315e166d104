/*
 * Draws a two-sequence comparison image from a BLAST result. The query is a vertical bar on the
 * left and the first hit's subject is a bar on the right, with scales, optional gene lanes,
 * coloured Hsp bands on each bar and lines crossing a central gap that join matching positions.
 * The constructor must run first: it works out each side's vertical scale, bp shift, image size
 * and x positions, creates the canvas, and makes one ClickableImage and one Area list per
 * horizontal strip. drawImage then paints scale, genes, Hsps and genome outlines in that order,
 * cuts the canvas into strips through BlastCommon, and attaches the collected Areas so each Hsp
 * band links to its alignment anchor. drawLegendImage writes a separate colour key that uses the
 * bit score magnification chosen by the constructor.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ac.selvevia.lab.shigen.html.bean.Area;
import jp.ac.selvevia.lab.shigen.html.bean.ClickableImage;
import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;
import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.bean.GeneContainer;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.BlastCommon;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.StringUtils;

public class TwoSeqDrawer {
    private BlastOutput blastOutput;
    /**
     * Only the first hit of the first iteration is used; every right-hand bar, Hsp band and
     * connecting line comes from it.
     */
    private Hit hit;

    /**
     * A null container means no gene lane on that side; when non-null, the constructor widens the
     * image to make room for its gene names.
     */
    private GeneContainer queryGeneContainer = null;
    private GeneContainer targetGeneContainer = null;

    /**
     * Shared canvas and graphics for all draw methods; graphics is disposed at the end of
     * drawImage.
     */
    private BufferedImage image;
    private Graphics2D graphics;

    private String drawType = "";

    //Margin and width for genome images
    private final int IMAGE_SIDE_MARGIN = 10;
    private final int IMAGE_UPPER_MARGIN = 30;
    private final int IMAGE_BOTTOM_MARGIN = 100;    //to display genome lengthes in the end

    /**
     * Pixel widths. A 40 px genome bar holds exactly five 8 px Hsp lanes (5 * 8 = 40), matching
     * the five-entry lane arrays in drawHsps.
     */
    private final int GENOME_MARKER_WIDTH = 40;
    private final int GENOME_HSP_MARKER_WIDTH = 8;
    private final int GENE_MARKER_WIDTH = 10;
    /**
     * Horizontal gap between the query bar's right edge and the target bar's left edge, where
     * connectHsp draws its lines.
     */
    private final int CENTRAL_AREA_WIDTH = 200;

    private final int GENE_NAME_LANE_SPACE = 5;

    private final int LOCATION_WIDTH = 50;

    //Size of the image to be drawn.
    private int imageWidth = 400;
    /**
     * Starting x positions only; the constructor moves both right by the gene name area width plus
     * the side margin for each gene container present.
     */
    private int queryGenomeMarkerX = 60;   //x coordinate of query genome marker
    private int targetLocationX = 340;    //x coordinate for target genome location.

    private final int GENOME_NAME_HEIGHT = 20; //Height of the genome names at the upper of each genome.

    //Vertical scale for genome maker drawing criterion.
    private float queryVerticalScale;
    /**
     * Base pairs per pixel, used as y = bp / scale. With a scale of 1000, a 5,000,000 bp sequence
     * gives a bar 5000 px tall.
     */
    private float targetVerticalScale;

    /**
     * Added to every bp coordinate on that side before dividing by the scale; the constructor sets
     * at most one of the two to a non-zero value.
     */
    private int queryMarkerShiftBp = 0;
    private int targetMarkerShiftBp = 0;

    private final String FONT_NAME = "monospaced.plain";

    //
    //Fonts used in drawing images(reserved for using for any displaying)
    //
    private final Font SCALE_FONT = new Font(FONT_NAME, Font.PLAIN, 12);
    private final Font SEQ_NAME_FONT = new Font(FONT_NAME, Font.PLAIN, 14);
    private final Font HIT_NUMBER_FONT = new Font(FONT_NAME, Font.PLAIN, 10);
    private final Font HIT_DEFINITION_FONT = new Font(FONT_NAME, Font.PLAIN, 10);
    private final Font GENOME_NAME_FONT = new Font(FONT_NAME, Font.PLAIN, 14);

    //Color array defined by the criterion of Hsp ranks.
    private final Color[] DIRECTION0_MARKER_COLORS = {new Color(0, 237, 240), new Color(51, 204, 255), new Color(51, 153, 255), new Color(51, 102, 255), new Color(51, 51, 255), new Color(26, 0, 160)};
    private final Color[] DIRECTION1_MARKER_COLORS = {new Color(240, 237, 0), new Color(255, 204, 51), new Color(255, 153, 51), new Color(255, 102, 51), new Color(255, 51, 51), new Color(208, 0, 44)};

    private final Color[] CONECTOR_COLORS = {new Color(153, 153, 153), new Color(102, 102, 102), new Color(76, 76, 76), new Color(51, 51, 51), new Color(25, 25, 25), new Color(0, 0, 0)};

    private final Color GENOME_MARKER_COLOR = Color.WHITE;

    private float viewStroke = 1.0f;

    /**
     * A pixel y maps to strip y / 600. The same value is passed to BlastCommon when the image is
     * cut, so Areas and image files line up.
     */
    private int subimageHeight = 600; //height of each subimage the whole image is split into

    /**
     * Power of ten that scales hspRankDivisionPoints. With 10, the rank bounds become 50, 100,
     * 200, 500 and 1000.
     */
    private int bitScoreMagnification = 1;

    /**
     * Upper bounds of ranks 0 to 4; a score above the last bound gets rank 5.
     */
    private final int hspRankDivisionPoints[] = {5, 10, 20, 50, 100};   //to divide Hsp rank
    /**
     * Parallel lists of equal length: element i of each belongs to strip i.
     */
    private List clickableImageList = null;
    private List areaLists[] = null;

    private String alignmentHtmlFileName;

    /**
     * Needs at least one iteration holding at least one hit with at least one Hsp. Every later
     * draw call depends on the scales, shifts, sizes and strip lists set here.
     */
    public TwoSeqDrawer(BlastOutput newBlastOutput, ParameterHolder params, GeneContainer wkQueryGenesContainer, GeneContainer wkTargetGenesContainer) {
        this.blastOutput = newBlastOutput;
        Iteration[] iterations = newBlastOutput.getItetations();
        this.hit = iterations[0].getHits()[0];

        this.queryGeneContainer = wkQueryGenesContainer;
        this.targetGeneContainer = wkTargetGenesContainer;

        this.alignmentHtmlFileName = params.getAlignmentHtmlFileName();

        // The longer sequence keeps the given scale and the shorter gets a proportionally smaller
        // one, so both bars are the same height. Example: scale 1000, query 2,000,000 bp, hit
        // 1,000,000 bp gives a target scale of 1000 * 0.5 = 500, and both bars are 2000 px.
        if (params.isAdjustGenomeMarkerHeight()) {
            if (blastOutput.getQueryLength() > hit.getLength()) {
                queryVerticalScale = params.getVerticalScale();
                targetVerticalScale = (float)(params.getVerticalScale() * ((double)hit.getLength() / blastOutput.getQueryLength()));
            } else {
                queryVerticalScale = (float)(params.getVerticalScale() * ((double)blastOutput.getQueryLength() / hit.getLength()));
                targetVerticalScale = params.getVerticalScale();
            }

        } else {
            queryVerticalScale = params.getVerticalScale();
            targetVerticalScale = params.getVerticalScale();
        }

        int imageHeight;
        int queryHeightBp = blastOutput.getQueryLength();
        int targetHeightBp = hit.getLength();

        // The shifted side's height includes its shift, so the moved bar still ends inside the
        // canvas.
        if (params.getVerticalShift() > 0) {
            queryHeightBp += params.getVerticalShift();
        }
        if (params.getVerticalShift() < 0) {
            targetHeightBp -= params.getVerticalShift();
        }

        imageHeight = 0;
        float queryMarkerHeight = queryHeightBp / queryVerticalScale;
        float targetMarkerHeight = targetHeightBp / targetVerticalScale;
        // Canvas height is the taller bar plus 30 + 100 px of margins; a 2000 px bar gives 2130
        // px.
        if (queryMarkerHeight > targetMarkerHeight) {
            imageHeight = (int)queryMarkerHeight + IMAGE_UPPER_MARGIN + IMAGE_BOTTOM_MARGIN;
        } else {
            imageHeight = (int)targetMarkerHeight + IMAGE_UPPER_MARGIN + IMAGE_BOTTOM_MARGIN;
        }

        //make the parent(empty) clickable image
        int numberOfSubimage = imageHeight / this.subimageHeight + 1;
        // Strip count from integer division plus one: 2130 / 600 = 3, so four strips.
        List wkClickableImageList = new ArrayList();
        for (int i = 0;i < numberOfSubimage;i++) {
            ClickableImage clickableImage = new ClickableImage();
            // Each strip's source name is the output prefix, an underscore, the strip index, then
            // the image suffix, e.g. index 2 gives prefix_2 plus suffix.
            clickableImage.setSrc(new StringBuffer(String.valueOf(params.getOutputFilePrefix())).append("_").append(i).append(params.getImageFileNameSuffix()).toString());
            wkClickableImageList.add(clickableImage);
        }
        this.clickableImageList = wkClickableImageList;

        //make area list which is assigned for each clickableImage.
        this.areaLists = new ArrayList[numberOfSubimage];    //the number of clickableImage is calculated
        // One empty list per strip; fillHspMarker indexes these by the strip a marker starts in.
        for (int i = 0;i < this.areaLists.length;i++) {
            this.areaLists[i] = new ArrayList();
        }

        // A positive shift (-v) moves the query marker down by that many bp, and a negative one
        // (-V) moves the target marker down.
        if (params.getVerticalShift() > 0) {
            this.queryMarkerShiftBp = params.getVerticalShift();
        } else if (params.getVerticalShift() < 0) {
            this.targetMarkerShiftBp = - params.getVerticalShift();
        }

        // The first Hsp's bit score sets the magnification for every rank and for the legend
        // labels.
        int wkBitScoreMagnification = getBitScoreMagnification(Float.valueOf(hit.getHsps()[0].getBitScore()));
        this.bitScoreMagnification = wkBitScoreMagnification;

        // Genes are given the same shift and scale as the bar they sit beside, so gene and bar
        // coordinates match.
        if (queryGeneContainer != null) {
            queryGeneContainer.setGeneDrawLocation(queryMarkerShiftBp, queryVerticalScale);

            int queryGeneNameAreaWidth = queryGeneContainer.getGeneNameAreaWidth(GENE_NAME_LANE_SPACE);
            this.imageWidth += queryGeneNameAreaWidth + IMAGE_SIDE_MARGIN;
            this.queryGenomeMarkerX += queryGeneNameAreaWidth + IMAGE_SIDE_MARGIN;
            this.targetLocationX += queryGeneNameAreaWidth + IMAGE_SIDE_MARGIN;
        }

        if (targetGeneContainer != null) {
            targetGeneContainer.setGeneDrawLocation(targetMarkerShiftBp, targetVerticalScale);

            int targetGeneNameAreaWidth = targetGeneContainer.getGeneNameAreaWidth(GENE_NAME_LANE_SPACE);
            this.imageWidth += targetGeneNameAreaWidth + IMAGE_SIDE_MARGIN;
            this.targetLocationX += targetGeneNameAreaWidth + IMAGE_SIDE_MARGIN;
        }

        // Three-byte BGR has no alpha; the canvas is filled white and given a 1 px black frame
        // along its edge.
        this.image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_3BYTE_BGR);

        this.graphics = image.createGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.black);
        graphics.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        graphics.setBackground(Color.white);

        // Antialiasing and a 1 px square-capped stroke apply to everything drawn later through
        // this graphics object.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setStroke(new BasicStroke(viewStroke, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));

    }

    //Generate image in file.
    public List drawImage(String fileOutputDir) {
        // Painting order matters: scale lines go first and lie under the bands, Hsp bands and
        // connectors come next, and the black genome outlines are drawn last on top.
        drawScale();
        drawGenes();
        drawHsps();
        drawGenomes();

        //make subimages
        BlastCommon.makeSubimageFile(image, this.clickableImageList, this.subimageHeight, imageWidth, fileOutputDir);
        // The strips are cut before disposal. After disposal each strip's ClickableImage gets its
        // Areas, a map name from its index and border "0".
        graphics.dispose();

        //connect clickableImage to area.
        for (int i = 0;i < this.clickableImageList.size();i++) {
            ((ClickableImage)this.clickableImageList.get(i)).setAreas((Area[])this.areaLists[i].toArray(new Area[0]));
            ((ClickableImage)this.clickableImageList.get(i)).setMapName(BlastCommon.getImageMapName2Seq(i));
            ((ClickableImage)this.clickableImageList.get(i)).setBorder("0");   //it seems that we do not need border here.
        }

        return this.clickableImageList;
    }

    /**
     * Names sit on the baseline at y = 30 and bars start at y = 50. The query outline starts 1 px
     * left of the bar x and is 41 px wide, enclosing the five lane columns at x + 1 to x + 40. The
     * target outline starts at bar x + 239, just left of its lanes at x + 240.
     */
    private void drawGenomes() {
        graphics.setColor(Color.BLACK);

        //Draw query genome name.
        String queryDef = blastOutput.getQueryDef();
        // The query name runs from x = 10 to 20 px short of the centre line (bar x + 40 + 100);
        // the target name starts 20 px past it.
        String hitDef = hit.getDefinition();

        //names of genomes. Truncated with "..." if they do not fit the given width.
        drawGenomeName(IMAGE_SIDE_MARGIN, IMAGE_UPPER_MARGIN,
                    queryGenomeMarkerX + GENOME_MARKER_WIDTH + CENTRAL_AREA_WIDTH / 2 - IMAGE_SIDE_MARGIN - 20,
                    queryDef);

        // Target name width reaches to 20 px before the right edge of the image.
        drawGenomeName(queryGenomeMarkerX + GENOME_MARKER_WIDTH + CENTRAL_AREA_WIDTH / 2 + 20,
                    IMAGE_UPPER_MARGIN,
                    imageWidth - (queryGenomeMarkerX + GENOME_MARKER_WIDTH + CENTRAL_AREA_WIDTH / 2) - 20,
                    hitDef);

        //Draw query genome marker.
        drawGenomeMarker(queryMarkerShiftBp, queryMarkerShiftBp + blastOutput.getQueryLength(), queryGenomeMarkerX - 1, 41, true);

        //Draw target genome marker.
        drawGenomeMarker(targetMarkerShiftBp, targetMarkerShiftBp + hit.getLength(), queryGenomeMarkerX + GENOME_MARKER_WIDTH + CENTRAL_AREA_WIDTH - 1, 41, false);
    }

    /**
     * Draws connectors, then query-side bands, then target-side bands, each pass choosing lanes so
     * that overlapping Hsps sit side by side.
     */
    private void drawHsps() {

        Hsp[] hsps = hit.getHsps();

        // Connectors are drawn from last to first, so Hsps earlier in the array are painted last
        // and end up on top.
        for (int i = hsps.length - 1; i >= 0; i--) {
            Hsp hsp = hsps[i];
            int rank = getHspRank(Float.valueOf(hsp.getBitScore()));
            connectHsp(hsp, rank);
        }

        //Allocating along the query genome marker. For query Hsp markers. To avoid some lines that
        //are partially overlapped, place the markers at different lanes.
        //To do this, judge the Hsp marker to which the lane should be allocated with the sort of Hsp
        //to the order of temporal elements(query).
        //If the length of Hsp is not so much and overlapped Hsp does not exist, the marker will be
        //placed at the 1st lane.
        int[] queryLaneArr = new int[5];
        // The sort key is set through a static call on Hsp, so it must be set right before each
        // Arrays.sort; the array is reordered in place.
        Hsp.setSortId(9);   //sort by query start
        Arrays.sort(hsps);
        // Greedy first-fit: each lane stores the end bp of the last band placed in it, starting at
        // 0. Example: Hsps 100-500, 300-800 and 600-900 go to lane 0 (end 500), lane 1 (since 500
        // is not below 300; end 800), then lane 0 again (500 < 600; end 900).
        for (int i = 0; i < hsps.length; i++) {

            Hsp hsp = hsps[i];

            int lane = -1;

            //StartBp and EndBp for drawing the Hsp considering query direction.
            int startBp = hsp.getQueryFrom();
            int endBp = hsp.getQueryTo();
            if (hsp.getQueryFrom() > hsp.getQueryTo()) {
                startBp = hsp.getQueryTo();
                endBp = hsp.getQueryFrom();
            }

            //0 - 4 indexed array.
            for (int j = 0; j < queryLaneArr.length; j++) {
                //if the bp of the previous query Hsp is smaller,
                //we can say these two markers are not overlapped.
                if (queryLaneArr[j] < startBp) {
                    lane = j;
                    queryLaneArr[j] = endBp;
                    break;   //use this lane to draw this HspMaker
                }
            }

            //if the lane is not allocated,
            if (lane < 0) {
                //judge the Hsp canvered by the previous Hsp, and if it is canvered,
                //just accept allocate at the last lane this time.
                boolean includeFlag = false;
                // Reached only when all five lanes are busy at this start. If some lane already
                // extends to or past this Hsp's end, the Hsp is skipped: it gets no band and no
                // clickable Area.
                for (int j = 0; j < queryLaneArr.length; j++) {
                    if (queryLaneArr[j] >= endBp) {   //the larger end, whatever the query direction
                        includeFlag = true;
                        break;
                    }
                }

                //in this case, allocate at the last line. It may be overlapped to the other Hsp, but we cannot help.
                if (!includeFlag) {
                    // Otherwise it is forced into lane 4, whose end is moved to this Hsp's end.
                    lane = queryLaneArr.length - 1;
                    queryLaneArr[queryLaneArr.length - 1] = endBp;
                }

            }

            if (lane >= 0) {
                fillHspMarker(hsp, true, lane);
            }
        }

        //Allocating along the target genome marker. For hit Hsp markers. Do the same procedure
        //as the query Hsp. Except for using "HitStart" as the parameter of sort.
        int[] hitLaneArr = new int[5];
        // The same first-fit lane allocation, keyed on hit coordinates and with separate lane
        // ends.
        Hsp.setSortId(10);   //sort by hit start
        Arrays.sort(hsps);
        // Hit coordinates are ordered as on the query side: a minus-strand hit has hitFrom > hitTo.
        for (int i = 0; i < hsps.length; i++) {

            Hsp hsp = hsps[i];

            int lane = -1;
            // Taking min and max puts the lower coordinate first whatever the strand, as the query
            // pass does with its swap.
            int startBp = Math.min(hsp.getHitFrom(), hsp.getHitTo());
            int endBp = Math.max(hsp.getHitFrom(), hsp.getHitTo());

            for (int j = 0; j < hitLaneArr.length; j++) {
                if (hitLaneArr[j] < startBp) {
                    lane = j;
                    hitLaneArr[j] = endBp;
                    break;   //use this lane to draw this HspMaker
                }
            }

            if (lane < 0) {
                //Whether next Hsp should be included in one previous Hsp or not.
                boolean includeFlag = false;
                for (int j = 0; j < hitLaneArr.length; j++) {
                    if (hitLaneArr[j] >= endBp) {
                        includeFlag = true;
                        break;
                    }
                }

                if (!includeFlag) {
                    lane = hitLaneArr.length - 1;
                    hitLaneArr[hitLaneArr.length - 1] = endBp;
                }
            }

            // A lane of -1 here means the Hsp was skipped.
            if (lane >= 0) {
                fillHspMarker(hsp, false, lane);
            }
        }

    }


    /**
     * startBp and endBp already include the shift. y = bp / scale + 50, and height = (end - start)
     * / scale.
     */
    private void drawGenomeMarker(int startBp, int endBp, int startX, int width, boolean queryFlag) {

        float startY;
        float verticalScale = 0;
        if (queryFlag) {
            verticalScale = queryVerticalScale;
        } else {
            verticalScale = targetVerticalScale;
        }

        startY = (float) startBp / verticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
        float markerHeight = (float)(endBp - startBp) / verticalScale;

        Rectangle2D rect = new Rectangle2D.Float(startX,
                                                 startY,
                                                 width,
                                                 markerHeight);


        graphics.setColor(Color.BLACK);
        graphics.draw(rect);

    }


    /**
     * Query lanes grow leftward from the bar's right edge and target lanes grow rightward from its
     * left edge, so lane 0 on both sides faces the central gap.
     */
    private void fillHspMarker(Hsp hsp, boolean queryFlag, int lane) {

        float startX = 0;
        int startBp = 0;
        int endBp = 0;
        float shiftBp = 0;
        float verticalScale = 0;
        if (queryFlag) {
            // Lane 0 starts at bar x + 33 and lane 4 at bar x + 1. Bands are filled 7 px wide,
            // leaving a 1 px gap between lanes.
            startX = queryGenomeMarkerX + GENOME_MARKER_WIDTH - (lane + 1) * GENOME_HSP_MARKER_WIDTH + 1;
            startBp = hsp.getQueryFrom();
            endBp = hsp.getQueryTo();

            if (hsp.getQueryFrom() > hsp.getQueryTo()) {
                startBp = hsp.getQueryTo();
                endBp = hsp.getQueryFrom();
            }

            shiftBp = queryMarkerShiftBp;
            verticalScale = queryVerticalScale;

        } else {
            startX = queryGenomeMarkerX + GENOME_MARKER_WIDTH + CENTRAL_AREA_WIDTH + lane * GENOME_HSP_MARKER_WIDTH;
            startBp = Math.min(hsp.getHitFrom(), hsp.getHitTo());
            endBp = Math.max(hsp.getHitFrom(), hsp.getHitTo());

            shiftBp = targetMarkerShiftBp;
            verticalScale = targetVerticalScale;
        }

        // Example: query from 20000, shift 0, scale 100 gives y = 200 + 30 + 20 = 250.
        float startY = (startBp + shiftBp) / verticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
        float markerHeight = (float)(endBp - startBp) / verticalScale;

        // Rank and colour follow the same rules as connectHsp, so a band matches its connecting
        // lines.
        int rank = getHspRank(Float.valueOf(hsp.getBitScore()));
        Color markerColor = null;
        if (hsp.getDirection() == 0) {
            markerColor = DIRECTION0_MARKER_COLORS[rank];
        } else {
            markerColor = DIRECTION1_MARKER_COLORS[rank];
        }

        graphics.setColor(markerColor);

        graphics.fill(new Rectangle2D.Float(startX,
                                            startY,
                                            GENOME_HSP_MARKER_WIDTH - 1,
                                            markerHeight));

        graphics.setColor(Color.BLACK);


        //-- Making Area form of the Hsp Marker --//
        //determining the subimageNumber.
        int subimageNumber = (int)startY / this.subimageHeight;

        // The Area y is made relative to the strip the band starts in. Example: startY 1190,
        // height 30 gives strip 1, top 590, end 620.
        int subimageStartY = (int)startY - this.subimageHeight * subimageNumber;
        int subimageEndY = subimageStartY + (int)markerHeight;

        // Passes x, the strip-relative top, the band width and the pixel height plus one. The link
        // target is the alignment page with the Hsp's anchor.
        Area area = new Area();
        area.setCoords((int)startX, subimageStartY, GENOME_HSP_MARKER_WIDTH, (subimageEndY - subimageStartY) + 1);
        area.setHref(this.alignmentHtmlFileName);
        // The alignment page names its anchors <hitNumber>_<hspNumber>.
        String anchor = new StringBuffer().append(hsp.getHitNumber()).append("_").append(hsp.getHspNumber()).toString();
        area.setAnchor(anchor);
        area.setTarget("align");

        // A band that starts below the last strip's range would index past areaLists; the canvas
        // height calculation keeps bars inside it.
        this.areaLists[subimageNumber].add(area);

        // Continuing the example, 620 > 600, so strip 2 gets a second Area from y 0 with height 20
        // + 1 = 21. Only the next strip receives a continuation Area.
        if (subimageEndY > this.subimageHeight) {
            //need another area to fill, from the top of the next subimage to the marker's end
            Area area2 = new Area();
            area2.setCoords((int)startX, 0, GENOME_HSP_MARKER_WIDTH, (subimageEndY - this.subimageHeight) + 1);
            area2.setHref(this.alignmentHtmlFileName);
            area2.setAnchor(anchor);
            area2.setTarget("align");

            this.areaLists[subimageNumber + 1].add(area2);
        }

        //-- End Making Area--//
    }

    /**
     * Both gene lanes are drawn from y = 50, the same origin as the bars.
     */
    private void drawGenes() {

        if (queryGeneContainer != null) {
            // The query gene lane is the 10 px column just left of the query bar.
            queryGeneContainer.draw(graphics, IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT, queryGenomeMarkerX - GENE_MARKER_WIDTH,
                                   GENE_MARKER_WIDTH, GENE_NAME_LANE_SPACE);
        }
        if (targetGeneContainer != null) {
            // The target gene lane starts at query bar x + 280, which is the target bar's left
            // edge (x + 240) plus its 40 px width.
            targetGeneContainer.draw(graphics, IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT, queryGenomeMarkerX + GENOME_MARKER_WIDTH * 2 + CENTRAL_AREA_WIDTH,
                                   GENE_MARKER_WIDTH, GENE_NAME_LANE_SPACE);
        }
    }

    private void drawScale() {

        //Draw scales of query genome.
        int queryFigure = makeFigureRate((int)queryVerticalScale);
        // Ticks at 0, step, 2 * step and so on while below the length; a final tick is then drawn
        // at the exact length.
        for (int i = 0; i * queryFigure < blastOutput.getQueryLength(); i++) {
            drawScaleLine(i * queryFigure, blastOutput.getQueryLength(), true);
        }
        //Draw terminal of the scale
        drawScaleLine(blastOutput.getQueryLength(), blastOutput.getQueryLength(), true);


        //Draw scales of target genome.
        int targetFigure = makeFigureRate((int)targetVerticalScale);
        // The target side uses its own scale and step, so tick spacing can differ between the two
        // sides.
        for (int i = 0; i * targetFigure < hit.getLength(); i++) {
            drawScaleLine(i * targetFigure, hit.getLength(), false);
        }
        //Draw terminal of the scale
        drawScaleLine(hit.getLength(), hit.getLength(), false);

    }


    /**
     * A query tick runs from the left margin, across any gene names, to the query bar's right
     * edge. A target tick runs from the target bar's left edge to targetLocationX + 50.
     */
    private void drawScaleLine(int bp, int genomeLength, boolean queryFlag) {

        graphics.setColor(Color.GRAY);

        float fromX = 0;
        float toX = 0;
        float y = 0;
        float scaleStringX = 0;
        if (queryFlag) {
            fromX = IMAGE_SIDE_MARGIN;
            toX = queryGenomeMarkerX + GENOME_MARKER_WIDTH;
            y = (bp + queryMarkerShiftBp) / queryVerticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
            scaleStringX = fromX;

        } else {
            fromX = queryGenomeMarkerX + GENOME_MARKER_WIDTH + CENTRAL_AREA_WIDTH;
            toX = targetLocationX + LOCATION_WIDTH;
            y = (bp + targetMarkerShiftBp) / targetVerticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
            scaleStringX = targetLocationX;

        }

        //Draw scale line
        Line2D line = new Line2D.Float(fromX, y, toX, y);
        graphics.draw(line);

        //
        //Draw scale string at the left side.
        //
        if (!queryFlag) {
            fromX += GENOME_MARKER_WIDTH;
        }

        // The label is drawn with the line's y as its baseline, so the text sits just above the
        // tick.
        graphics.setFont(SCALE_FONT);
        graphics.drawString(StringUtils.adjustScaleString(bp, genomeLength), scaleStringX, y);

    }

    /**
     * Joins the from points and the to points of an Hsp across the gap. For a minus-strand hit,
     * hitFrom > hitTo while the query rises, so the two lines cross.
     */
    private void connectHsp(Hsp hsp, int rank) {

        int queryX = queryGenomeMarkerX + GENOME_MARKER_WIDTH;
        int hitX = queryX + CENTRAL_AREA_WIDTH;

        Color color = null;
        if (hsp.getDirection() == 0) {
            color = DIRECTION0_MARKER_COLORS[rank];
        } else {
            color = DIRECTION1_MARKER_COLORS[rank];
        }
        graphics.setColor(color);

        // Each end goes through the same shift, scale and 50 px offset as the bars and bands, so
        // the lines meet the band ends.
        float queryFromY = (hsp.getQueryFrom() + queryMarkerShiftBp) / queryVerticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
        float queryToY = (hsp.getQueryTo() + queryMarkerShiftBp) / queryVerticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
        float hitFromY = (hsp.getHitFrom() + targetMarkerShiftBp) / targetVerticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;
        float hitToY = (hsp.getHitTo() + targetMarkerShiftBp) / targetVerticalScale + IMAGE_UPPER_MARGIN + GENOME_NAME_HEIGHT;

        graphics.draw(new Line2D.Float(queryX, queryFromY, hitX, hitFromY));
        graphics.draw(new Line2D.Float(queryX, queryToY, hitX, hitToY));


    }

    /**
     * Returns the smallest power of ten m with m * 500 >= score. Example: 3200 gives 1 (500 <
     * 3200), then 10 (5000 >= 3200), so 10; a score of 500 stays at 1.
     */
    private static int getBitScoreMagnification(float hsp1BitScore) {
        //define bitscore magnification
        int bitScoreMagnification = 1;
        while (bitScoreMagnification * 500 < hsp1BitScore) {
            bitScoreMagnification *= 10;
        }

        return bitScoreMagnification;
    }

    //Rank 0 - 5
    private int getHspRank(float bitScore) {
        // Counts how many scaled bounds the score strictly exceeds, up to 5. Example with
        // magnification 10 and score 150: above 50 gives 1, above 100 gives 2, not above 200, so
        // rank 2. A score of exactly 50 stays at rank 0.
        int rank = 0;
        while (bitScore > hspRankDivisionPoints[rank] * this.bitScoreMagnification && rank < 5) {
            rank++;

            //calculate HspRank 5 in the single line.
            if (rank == hspRankDivisionPoints.length) break;
        }
        return rank;
    }

    /**
     * The step is 10 to the power of (digit count of scale * 5) + 1. Example: scale 1000 gives
     * "5000", 4 digits, so 100000 bp, or 100 px. Scale 50 gives "250", so 10000 bp, or 200 px.
     */
    private int makeFigureRate(int verticalScale) {
        String str = String.valueOf(verticalScale * 5);
        int figure = 1;
        figure = (int)Math.pow(10, (str.length() + figure));
        return figure;
    }

    /**
     * Builds a 250 x 140 key apart from the main canvas; it reads bitScoreMagnification, so its
     * labels match the ranks used in the main image.
     */
    public void drawLegendImage(ParameterHolder params) {
        BufferedImage legendImage = new BufferedImage(250, 140, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D legendGraphics = legendImage.createGraphics();

        legendGraphics.setColor(Color.white);
        legendGraphics.fillRect(0, 0, legendImage.getWidth(), legendImage.getHeight());

        legendGraphics.setColor(Color.BLACK);

        legendGraphics.setFont(new Font(FONT_NAME, Font.BOLD, 13));

        //Header
        legendGraphics.drawString("Hsp", 80, 18);
        legendGraphics.drawString("Score", 180, 18);


        legendGraphics.setFont(new Font(FONT_NAME, Font.PLAIN, 12));
        legendGraphics.drawString("Strand:", 0, 36);
        legendGraphics.drawString("Plus/Plus", 45, 36);
        legendGraphics.drawString("Plus/Minus", 110, 36);

        int y = 40;
        legendGraphics.setFont(this.HIT_DEFINITION_FONT);
        //Use reverese order for drawing image
        for (int i = DIRECTION0_MARKER_COLORS.length - 1; i >= 0; i--) {
            // Rows start at y 40 and step 17 px, from rank 5 down to rank 0; the last row's box
            // ends at 125 + 1 + 11 = 137, inside the 140 px height.
            Rectangle2D rect = new Rectangle2D.Float(45, y + 1, 60, 11);
            legendGraphics.setColor(DIRECTION0_MARKER_COLORS[i]);
            legendGraphics.fill(rect);
            legendGraphics.setColor(Color.black);
            legendGraphics.draw(rect);

            Rectangle2D rectComplement = new Rectangle2D.Float(110, y + 1, 60, 11);
            legendGraphics.setColor(DIRECTION1_MARKER_COLORS[i]);
            legendGraphics.fill(rectComplement);
            legendGraphics.setColor(Color.black);
            legendGraphics.draw(rectComplement);

            //description
            int descriptionX = 175;
            // Ranks 1 to 4 show "bound[i-1] - bound[i]", rank 0 shows "< bound[0]" and rank 5
            // shows "> bound[4]", all multiplied by the magnification.
            if (i != DIRECTION0_MARKER_COLORS.length - 1 && i > 0) {
                legendGraphics.drawString(new StringBuffer(Integer.toString(hspRankDivisionPoints[i - 1] * bitScoreMagnification)).append(" - ").append(Integer.toString(hspRankDivisionPoints[i] * bitScoreMagnification)).toString(), descriptionX, y + 10);
            } else if (i == 0) {
                legendGraphics.drawString(new StringBuffer(" < ").append(Integer.toString(hspRankDivisionPoints[0] * bitScoreMagnification)).toString(), descriptionX, y + 10);
            } else {
                legendGraphics.drawString(new StringBuffer(" > ").append(Integer.toString(hspRankDivisionPoints[i - 1] * bitScoreMagnification)).toString(), descriptionX, y + 10);

            }

            y += 17;

        }

        // Written to output path + prefix + "Legend" + image suffix; unlike the main image, it is
        // saved without strips or a clickable map.
        BlastCommon.makeImageFile(legendImage, new StringBuffer(String.valueOf(params.getOutputFilePath())).append(params.getOutputFilePrefix()).append("Legend").append(params.getImageFileNameSuffix()).toString());

        legendGraphics.dispose();

    }

    private void drawGenomeName(int startX, int startY, int width, String name) {
        graphics.setFont(GENOME_NAME_FONT);

        String wkName = name;

        //Measure the length of the drawn String.
        GlyphVector glyph = GENOME_NAME_FONT.createGlyphVector(
                            new FontRenderContext(new AffineTransform(), false, false), wkName);
        // Width comes from the glyph outline's bounds under an identity transform, with no
        // antialiasing and no fractional metrics.
        Shape outline = glyph.getOutline();
        double nameWidth = outline.getBounds().getWidth();

        // Each pass keeps i characters and appends "..." before measuring again, with one fewer
        // character per pass until the name fits.
        int i = name.length();
        while(nameWidth > width) {
            wkName = new StringBuffer(name.substring(0, i)).append("...").toString();
            GlyphVector tmpGlyph = GENOME_NAME_FONT.createGlyphVector(
                                new FontRenderContext(new AffineTransform(), false, false), wkName);
            Shape tmpOutline = tmpGlyph.getOutline();
            nameWidth = tmpOutline.getBounds().getWidth();
            i--;
        }

        // Drawn with startY as the text baseline.
        graphics.drawString(wkName, startX, startY);
    }
}
