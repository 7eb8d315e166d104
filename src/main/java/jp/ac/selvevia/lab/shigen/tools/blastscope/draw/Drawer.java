/*
 * Draws one BLAST result as a raster image with a query bar, a base-pair scale and one box per
 * HSP, and collects one HTML image-map area per box. The constructor converts the query (or an
 * appointed range) into pixels per base, packs each hit's HSPs into rows through getArrangement,
 * rejects layouts over 5500 rows and creates a white canvas of the needed height. drawImage then
 * draws the scale, the query bar and the hits in that order, writes the file through
 * BlastCommon.makeImageFile and disposes the shared Graphics2D, so each instance yields one image.
 * drawLegendImage and drawLegendOrganismImage each build and write their own separate image. The
 * organism legend lists the organisms that getOrganismColor registered while rows were laid out,
 * so it is meant to run after construction.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.draw;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.selvevia.lab.shigen.html.bean.Area;
import jp.ac.selvevia.lab.shigen.html.bean.ClickableImage;
import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.HspLineElement;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.BlastCommon;

/**
 * One instance per drawn result. The hit map starts at x = 300 and y = 45 (the 30 px upper margin,
 * the 10 px query bar and a 5 px gap), with 16 px per row and a 30 px bottom margin. The left 27
 * px carry the organism swatch, and the hit text starts at x = 27.
 */
public class Drawer {
    
    /** save image file name */
    private String imageFileName = "";
    
    /** Blast Output Class */
    private BlastOutput blastOutput;
    
    /** instance area list */
    private List areaList;
    
    /** instance hspArrays list */
    private List hspArrays = new ArrayList();

    /** instance legend organism list */
    private List organismLegendArray = new ArrayList();
    
    /** instance images */
    private BufferedImage image;
    
    /** instance graphics */
    private Graphics2D graphics;
    
    /** image left margin */
    private final int IMAGE_LEFT_MARGIN = 27;
    /** image upper margin */
    private final int IMAGE_UPPER_MARGIN = 30;
    /** image bottom margin */
    private final int IMAGE_BOTTOM_MARGIN = 30;
    
    /** query map x pixel */
    public final static int QUERY_MAP_X = 300;
    /** query map y pixel */
    private final int QUERY_MAP_Y = IMAGE_UPPER_MARGIN;
    /** query map height pixel */
    private final int QUERY_MAP_HEIGHT = 10;
    
    /** from query to hit space pixel */
    private final int FROM_QUERY_TO_HIT_SPACE = 5;
    /** hit map y pixel */
    private final int HIT_MAP_Y = QUERY_MAP_Y + QUERY_MAP_HEIGHT + FROM_QUERY_TO_HIT_SPACE;
    /** hit map height pixel */
    private int hitMapHeight;
    
    /** hit map row height pixel */
    private final int HIT_ROW_HEIGHT = 16;

    /** default font name */
    private final String FONT_NAME = "monospaced.plain";
    /** scale font */
    private final Font QUERY_SCALE_FONT = new Font(FONT_NAME, Font.PLAIN, 10);
    /** hit number font */
    private final Font HIT_NUMBER_FONT = new Font(FONT_NAME, Font.PLAIN, 10);
    /** hit description font */
    private final Font HIT_DEFINITION_FONT = new Font(FONT_NAME, Font.PLAIN, 10);
    
    /** query marker color */
    private final Color QUERY_MARKER_COLOR = new Color(255, 190, 0);
    /** hsp marker frame color */
    private final Color HSP_MARKER_FRAME_COLOR = new Color(0, 0, 0);
    /** hsp complete frame color */
    private final Color HSP_MARKER_COMPLETE_FRAME_COLOR = new Color(255, 190, 0);
    /** hsp marker colors */
    private final Color[] HSP_COLORS = { new Color(4, 41, 255), new Color(98, 141, 255),
            new Color(175, 223, 251) };
    /** hsp alpha composite float */
    private final float[] HSP_ALPHA_COMPOSITE = { 1.0f, 0.6f, 0.2f };
    /** hsp marker legend comment */
    private final String[] LEGEND_COMMENT = { ">=200", "40 - 200", "<40" };
    /** complete identity score color  */
    private final Color COMPLETE_COLOR = new Color(255, 190, 0);
    /** hsp not accord color */
    private final Color HSP_NOT_ACCORD_COLOR = Color.WHITE;
    /** organism balance color */
    private final Color[] ORGANISM_COLORS = { new Color(255, 153, 0), new Color(255, 255, 0),
        new Color(0, 204, 0), new Color(255, 0, 255),
        new Color(204, 0, 0), new Color(153, 255, 0), 
        new Color(153, 0, 153) };
    
    /** view rate */
    private float viewRate = 0f;
    /** view stroke */
    private float viewStroke = 0f;
    /** view length */
    private int viewLength = 0;
    
    /** max Hit number */
    private int maxHitNumber;

    /** max line number */
    private final int MAX_LINE_NUMBER = 5500;
    
    /**
     * create instance
     * 
     * @param newBlastOutput BlastOutput Class
     * @param itaration Iteration class
     * @param params ParameterHolder
     * @throws DrawerException when the line count exceeds the maximum
     */
    public Drawer(BlastOutput newBlastOutput, Iteration itaration, ParameterHolder params)
            throws DrawerException {
        
        // Filled by addMarkerLink in the same order the HSP boxes are drawn; drawImage turns it
        // into the returned area array.
        areaList = new ArrayList();
        
        // The output path, prefix and suffix are joined with no separator, so the path must
        // already end with one; the src written in drawImage leaves the path out.
        imageFileName = new StringBuffer(String.valueOf(params.getOutputFilePath()))
                .append(params.getOutputFilePrefix()).append(params.getImageFileNameSuffix())
                .toString();
        
        this.blastOutput = newBlastOutput;

        // initialize
        this.viewLength = this.blastOutput.getQueryLength();

        // query area
        if (params.isAreaMode()) {
            
            // The clamp is written back into params, so drawQueryScale and any later reader of the
            // end position see the clamped value rather than the requested one.
            if (params.getAppointedQueryEndBp() > this.blastOutput.getQueryLength()) {
                
                params.setAppointedQueryEndBp(this.blastOutput.getQueryLength());
            }
            
            // The range is inclusive at both ends: start 101 and end 300 give a view length of 200
            // bases.
            this.viewLength = params.getAppointedQueryEndBp() - params.getAppointedQueryStartBp() + 1;
        }
    
        // view rate
        this.viewRate = makeViewRate(this.viewLength, params.getImageWidth(), QUERY_MAP_X);

        // View Stroke
        this.viewStroke = viewRate;
        // The stroke follows viewRate but is capped at one pixel, so a zoomed-in view with several
        // pixels per base keeps thin outlines, while a long query draws hairlines.
        if (this.viewRate > 1) {
            
            this.viewStroke = 1;
        }

        // Number of 16 px rows the hit map needs; this fixes the image height before anything is
        // drawn.
        int lineCount = 0;
        
        // Mode 1 takes its row count from the taxonomy count and its hit count from the last
        // iteration rather than from the passed iteration. getArrangement is not run here: the hits
        // of a group share one row, so each hit gets an element with no lane offsets.
        if (params.getMode() == ParameterHolder.MODE_GROUP) {
            
            // In group mode each taxonomy gets one row, however many hits or HSPs it has.
            lineCount = this.blastOutput.getTaxonomyCount();
            // The hit count comes from the last iteration, which is the one drawHit reads.
            this.maxHitNumber = this.blastOutput.getItetations()[this.blastOutput.getItetations().length - 1]
                .getHits().length;
            // Every element is left with the default lane offsets, so all HSPs of a hit are drawn
            // on the group's single row.
            for (int i = 0; i < this.maxHitNumber; i++) {
                this.hspArrays.add(new HspLineElement(itaration.getHits()[i].getHsps().length));
            }
            
        } else {
            
            // In other modes maxHitNumber bounds the loops of getArrangement and drawHit, and both
            // of them index the hits of the last iteration.
            this.maxHitNumber = itaration.getHits().length;
            
            // get line count
            lineCount = getArrangement(blastOutput, params);
        }
        
        // Printed to standard output on every construction.
        System.out.println("###### LINE COUNT ###### -- " + lineCount);

        // check to maximum line count
        if (lineCount > MAX_LINE_NUMBER) {
            
            // Thrown before the image is allocated; at 16 px per row the limit caps the hit map at
            // 88000 px.
            throw new DrawerException();
        }
        
        // For example, 12 rows give 12 × 16 = 192 px, and the image is then 45 + 192 + 30 = 267 px
        // tall.
        this.hitMapHeight = makeHitMapHeight(lineCount, HIT_ROW_HEIGHT);
        
        // image height
        int imageHeight = makeImageHeight(HIT_MAP_Y, this.hitMapHeight, IMAGE_BOTTOM_MARGIN);
        // The image type has no alpha channel, so the alpha composites used later only blend with
        // pixels already drawn.
        this.image = new BufferedImage(params.getImageWidth(), imageHeight, BufferedImage.TYPE_3BYTE_BGR);
        
        // This Graphics2D is kept in a field and shared by the drawing methods; drawImage disposes
        // it after writing the file.
        this.graphics = this.image.createGraphics();
        
        // white fill
        graphics.setColor(Color.white);
        // A new image starts black, so the whole canvas is painted white before any drawing.
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        // Black
        graphics.setColor(Color.black);
        
        // default background white
        graphics.setBackground(Color.white);
        
        // Antialiasing matters here because HSP edges fall on fractional pixel positions whenever
        // viewRate is not a whole number.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // This default stroke is also what drawHspMarker restores after drawing a thicker rim.
        graphics.setStroke(new BasicStroke(viewStroke, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    }
    
    /**
     * draw image
     * 
     * @param params ParameterHolder
     * @return ClickableIMage
     */
    public ClickableImage drawImage(ParameterHolder params) {
        
        // query scale
        drawQueryScale(graphics, params);
        
        // query bar
        drawQuery(graphics, params.getImageWidth());
        
        // drawing
        drawHit(graphics, this.blastOutput, params);
        
        // make image file
        BlastCommon.makeImageFile(this.image, imageFileName);
        
        // close graphics
        graphics.dispose();
        
        // if clickable map
        ClickableImage clickableImage = new ClickableImage();
        // By this point the image has been written and the graphics disposed, so the areas only
        // describe it. The map name is fixed, so the page using this result must refer to the map
        // by the same name.
        clickableImage.setMapName("detailViewMap");
        // Areas keep their insertion order, which is hit order and then HSP order within a hit.
        clickableImage.setAreas((Area[])this.areaList.toArray(new Area[0]));
        clickableImage.setSrc(new StringBuffer(String.valueOf(params.getOutputFilePrefix()))
            .append(params.getImageFileNameSuffix()).toString());
        clickableImage.setBorder("0");
        
        // The src is the prefix plus the suffix, without the output path, which suits an image
        // served next to the page.
        return clickableImage;
    }
    
    /**
     * drawing
     * 
     * @param graphics graphics class
     * @param blast BlastOutput class
     * @param params ParameterHolder
     */
    private void drawHit(Graphics2D graphics, BlastOutput blast, ParameterHolder params) {
        
        // Hitの高さ開始点
        int y = this.HIT_MAP_Y;
        
        // 1 marks a bold separator line; it is set on every tenth drawn row, starting with the
        // first.
        int lineFlag = 0;
        int i = 0;
        
        // Counts rows actually drawn (hits, or groups in group mode); it is used only to choose
        // bold separators.
        int lineCount = 0;
        
        // データがなかった場合
        if (blast.getItetations().length == 0) {
            
            // With no iterations, nothing is drawn, not even the closing bottom line.
            return;
        }

        // 最後のIteration
        Iteration iteration = blast.getItetations()[blast.getItetations().length - 1];

        // Hit数分回す
        for (i = 0; i < this.maxHitNumber; i++) {

            // line count
            if (lineCount % 10 == 0) {
            
                // Rows 0, 10, 20 and so on get a black line, and the rows between them get a grey
                // line.
                lineFlag = 1;
                
            } else {
                
                lineFlag = 0;
            }

            // ＨＳＰ数
            int hspCount = 0;

            // A maxHspNumber of 0 means no limit; otherwise only the first maxHspNumber HSPs of a
            // hit are drawn and linked.
            if (params.getMaxHspNumber() != 0
                    && (iteration.getHits()[i].getHsps().length) >= params.getMaxHspNumber()) {
                hspCount = params.getMaxHspNumber();

            } else {
                hspCount = iteration.getHits()[i].getHsps().length;
            }

            // HspMarker height(y to y)
            float hspY = y;

            // description work
            String definition = BlastCommon
                    .makeStringAdjust(new StringBuffer(String.valueOf(iteration.getHits()[i].getId())).append(
                            iteration.getHits()[i].getDefinition()).toString(),
                            50,
                            1);
            // The untruncated id and definition, used as the alt text of every area of this hit.
            String definitionFull = new StringBuffer(String.valueOf(iteration.getHits()[i].getId())).append(
                    iteration.getHits()[i].getDefinition()).toString();

            // hspArray
            HspLineElement hspLineElement = (HspLineElement)this.hspArrays.get(i);

            // In mode 1 a hit whose group differs from the previous hit's starts the next row, so y
            // moves there before its markers are drawn.
            if (params.getMode() == ParameterHolder.MODE_GROUP && i > 0 && !iteration.getHits()[i].getGroupId().equals(iteration.getHits()[i - 1].getGroupId())) {
                y += HIT_ROW_HEIGHT;
            }

            // HSP数分回す
            for (int j = 0; j < hspCount; j++) {

                // HSPを取得
                Hsp hsp = iteration.getHits()[i].getHsps()[j];

                // BPからscale X座標を求める
                int revisionX = 0;

                // In area mode the window starts at the appointed base, so every x position is
                // shifted left by that base's pixel offset.
                if (params.isAreaMode()) {

                    // For example, start 201 at 0.5 px/bp gives (int)100.5 = 100 px.
                    revisionX = (int)(params.getAppointedQueryStartBp() * viewRate);
                }

                // qFrom
                float dotFrom, dotTo;
                
                // FROM TO revision
                if (hsp.getQueryFrom() < hsp.getQueryTo()) {

                    // Query coordinates are converted to pixels from the left edge of the map, not
                    // from the image edge.
                    dotFrom = (hsp.getQueryFrom() * viewRate) - revisionX;
                    dotTo = (hsp.getQueryTo() * viewRate) - revisionX;
                } else {

                    // A reversed HSP (query from greater than query to) is swapped, so dotFrom is
                    // always the left end.
                    dotFrom = (hsp.getQueryTo() * viewRate) - revisionX;
                    dotTo = (hsp.getQueryFrom() * viewRate) - revisionX;
                }

                // Boxes that start before the visible window are pinned to the map's left edge and
                // keep only their visible width.
                float hspX = QUERY_MAP_X + dotFrom;

                // Boxes are only clipped on the left; drawHspMarker clips on the right.
                if (hspX < QUERY_MAP_X) {

                    hspX = QUERY_MAP_X;
                }
                // For example, query 101..300 at 0.5 px/bp with no area mode gives hspX = 350.5
                // and hspW = 99.5. If dotFrom was −20 and dotTo 30, hspX becomes 300 and hspW 30.
                float hspW = QUERY_MAP_X + dotTo - hspX;
                
                // Y座標
                hspY = y + hspLineElement.getHspArray()[j];

                // HSPMarker描く
                drawHspMarker(hspX, hspY, hspW, hsp.getScore(), hsp.getCompleteFlag(), params);

                // 不一致マーカー表示
                // 不一致箇所の開始bp取得
                int[] disagreementLocations = getDisagreementLocation(hsp, blastOutput
                        .getProgram());

                // Each mismatched query base gets a one-base-wide white cut through the marker.
                for (int k = 0; k < disagreementLocations.length; k++) {

                    // Without area mode the base is placed at QUERY_MAP_X + base × viewRate, the
                    // same scale the box uses.
                    float cancellX = QUERY_MAP_X + (disagreementLocations[k] * viewRate);

                    if (params.isAreaMode()) {

                        // In area mode the exact start base is subtracted, unlike revisionX, which
                        // truncates to whole pixels.
                        cancellX = QUERY_MAP_X
                                + ((disagreementLocations[k] - params.getAppointedQueryStartBp()) * viewRate);
                    }

                    // The cut is 9 px tall starting 4 px down, which sits inside the 10 px marker
                    // drawn from 3 px down, so a one-pixel edge of the box stays visible above and
                    // below it.
                    Rectangle2D rect2D = new Rectangle2D.Float(cancellX, hspY + 4f, viewRate, 9f);
                    graphics.setColor(HSP_NOT_ACCORD_COLOR);

                    graphics.fill(rect2D);

                    // The composite is reset to opaque after each cut, so later drawing is not
                    // faded.
                    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                }

                // リンク設定
                addMarkerLink(iteration.getHits()[i].getHitNumber(), hsp.getHspNumber(), Math
                        .round(hspX), Math.round(hspY), Math.round(hspW), definitionFull);

            }
            
            // Group mode labels rows by group instead of by hit, and y only moves when the group
            // changes, before the markers are drawn.
            if (params.getMode() == ParameterHolder.MODE_GROUP) {
                
                // Rows whose group changes are labelled "Group:" followed by the group id.
                String workDefinition = new StringBuffer("Group:").append(iteration.getHits()[i].getGroupId()).toString();
                // Only the hit that starts a row writes its label.
                definition = "";
                
                // Organism区切り
                if (i == 0) {
                    
                    // The first hit opens the first group row, so its separator and label are
                    // drawn at the starting y.
                    drawHitLine(graphics, y, lineFlag, params.getImageWidth());
                    definition = workDefinition;
                    
                    // lineCount here counts groups, so the bold separators fall on every tenth
                    // group.
                    lineCount++;
                }
                
                // The same test that advanced y before the markers; a repeated group id keeps the
                // label empty and draws no separator.
                if (i > 0 && !iteration.getHits()[i].getGroupId().equals(iteration.getHits()[i - 1].getGroupId())) {

                    // y was advanced before the markers, so the line marks the top of the new
                    // group's row.
                    drawHitLine(graphics, y, lineFlag, params.getImageWidth());
                    definition = workDefinition;
                    
                    lineCount++;
                }
                
                // Every hit calls drawDefinition; only a row-opening hit passes text. In brw mode
                // the swatch is white and one row tall.
                drawDefinition(graphics, definition, IMAGE_LEFT_MARGIN, y + HIT_ROW_HEIGHT,
                        Color.white, HIT_ROW_HEIGHT, hspLineElement.getOrganismName(), params);
             
            } else {
                
                // definition
                definition = BlastCommon.makeStringAdjust(new StringBuffer(
                        String.valueOf(iteration.getHits()[i].getId())).append("|").append(
                        iteration.getHits()[i].getDefinition()).toString(), 45,
                        1);

                // The swatch is the organism colour and spans all of this hit's lanes: 16 px times
                // the lane count from getArrangement.
                drawDefinition(graphics, definition, IMAGE_LEFT_MARGIN, y + HIT_ROW_HEIGHT,
                        hspLineElement.getLegendColor(), HIT_ROW_HEIGHT * hspLineElement.getHspLineHeight(), hspLineElement.getOrganismName(), params);

                // 横線引く
                drawHitLine(graphics, y, lineFlag, params.getImageWidth());

                // 次の開始位置　Y
                y += HIT_ROW_HEIGHT * hspLineElement.getHspLineHeight();

                // For example, a hit using 3 lanes moves y down 48 px, and the next separator is
                // drawn there.
                lineCount++;
            }
        }
        
        // Closes the map with a bold line at its computed bottom, whatever y reached.
        drawHitLine(graphics, HIT_MAP_Y + this.hitMapHeight, 1, params.getImageWidth());
    }
    
    /**
     * HSP配置
     * @param blast BlastOutputクラス
     * @param params ParameterHolder
     * @return total line count of all hits
     */
    private int getArrangement(BlastOutput blast, ParameterHolder params) {
        
        int i = 1;
        // The list is rebuilt here, so each hit's element lands at the index drawHit reads with
        // get(i).
        this.hspArrays = new ArrayList(); 
        // Sum of lanes over all hits; the constructor uses it as the row count.
        int totalCount = 0;
    
        // Lanes are computed for the last iteration, the same one drawHit draws.
        Iteration iteration = blast.getItetations()[blast.getItetations().length - 1];

        // 必要サイズ分の int[] 初期化して、[0]に basic list に入れる
        // Hit数分回す
        for (int hitNum = 0; hitNum < this.maxHitNumber; hitNum++) {
            
            int hspCount = iteration.getHits()[hitNum].getHsps().length;
            // 初期化
            int[] hspArray = new int[hspCount];
        
            int queryLength = blast.getQueryLength();
            // A lane is one occupancy array with one slot per query base; a slot set to 1 means
            // some HSP already covers that base in this lane.
            int[] queryArray = new int[queryLength];
        
            // Every hit starts with one empty lane, so a hit with no HSPs still takes one row.
            List queryList = new ArrayList();
            queryList.add(queryArray);
            
            // この中のすべてのＨＳＰ
            for (int hspNum = 0; hspNum < hspCount; hspNum++) {
                
                Hsp hsp = iteration.getHits()[hitNum].getHsps()[hspNum];
                
                int dotFrom, dotTo;
                
                // The interval is ordered so the scans below always run from the lower coordinate
                // to the higher one.
                if (hsp.getQueryFrom() < hsp.getQueryTo()) {
                    
                    dotFrom = hsp.getQueryFrom();
                    dotTo = hsp.getQueryTo();
                    
                } else {
                
                    dotFrom = hsp.getQueryTo();
                    dotTo = hsp.getQueryFrom();
                }
                  
                boolean notExist = true;
                boolean isNewArray = true;
                
                // Listにあるすべてのｑｕｅｒｙをチェック
                Iterator queryListIter = queryList.iterator();
                // Number of lanes rejected so far. When no lane fits, it equals the index of the
                // lane about to be created, which is why the new-lane branch below can use it as
                // the offset.
                int listNumber = 0;
                // First fit: lanes are tried in creation order and the HSP takes the first free
                // one. For example, HSPs 10–50, 40–80 and 60–90 go to lanes 0, 1 and 0, with
                // offsets 0, 16 and 0 px, giving two rows.
                while(queryListIter.hasNext()) {
                    
                    int[] temArray = (int[])queryListIter.next();
                
                    // ＨＳＰはこのクエリにあったのか。あて配列の中身を変更
                    notExist = true;
                    int wkFrom = dotFrom;
                    // The check covers bases dotFrom up to dotTo − 1, so the end base is not
                    // reserved: HSPs 10–50 and 50–90 can share a lane.
                    while (wkFrom < dotTo) {
                        
                        if (temArray[wkFrom] == 1) {
                    
                            notExist = false;
                            break;
                        }
                        
                        wkFrom++;
                    }
                
                    // Any covered base rejects the whole lane, and the next lane is tried.
                    if (notExist == false) {
                        
                        listNumber++;
                        continue;
                    }
                
                    // 該当のｑｕｅｒｙにＨＳＰ存在しないの場合
                
                    wkFrom = dotFrom;
                    // Marks the same half-open span, so later HSPs of this hit see it as taken in
                    // this lane.
                    while (wkFrom < dotTo) {
                        
                        temArray[wkFrom] = 1;
                        wkFrom++;
                    }
                    
                    notExist = false;
                    // Clearing isNewArray stops a new lane being created for an HSP that has
                    // already been placed.
                    isNewArray = false;
                    
                    // Y座標を保存
                    hspArray[hspNum] = listNumber * HIT_ROW_HEIGHT;
                    // The break also prevents the same HSP from reserving space in more than one
                    // lane.
                    break;
                
                }
                
                // ＨＳＰはこのクエリにも存在しない場合、新規配列登録
                if (isNewArray) {
                    
                    // A new lane starts already holding this HSP's span.
                    int[] addQueryArray = new int[queryLength];
                    
                    int wkFrom = dotFrom;
                    while (wkFrom < dotTo) {
                
                        addQueryArray[wkFrom] = 1;
                        wkFrom++;
                
                    }
                    // The list grows while no iterator is open: the while loop above has finished,
                    // either by break or by running out.
                    queryList.add(addQueryArray);
                    
                    // この時Y座標はHIT_ROW_HEIGHTで決められる、乗る数は配列数
                    hspArray[hspNum] = listNumber * HIT_ROW_HEIGHT;
                }
            } 
            
            // 配列数をＭＡＰ高さ（行数）に使う
            totalCount += queryList.size();
            
            // ＨＳＰドット位置と配列数を保存
            HspLineElement hspLineElement = new HspLineElement(hspCount);
            // The lane count becomes the hit's height in rows, and drawHit multiplies it by 16 px.
            hspLineElement.setHspLineHeight(queryList.size());
            // Offsets are in pixels (lane × 16), indexed like the hit's HSP array.
            hspLineElement.setHspArray(hspArray);
            String definition = iteration.getHits()[hitNum].getDefinition();
            // The organism is taken from the full definition, not the hit id.
            String organismName = getOrganismName(definition);
            hspLineElement.setOrganismName(organismName);
            // Registering the colour here also fills organismLegendArray, in the order organisms
            // first appear across the hits.
            hspLineElement.setLegendColor(getOrganismColor(organismName));
            this.hspArrays.add(hspLineElement);
        }
        
        return totalCount;
    }
    
    /**
     * definition末尾の[organism name]の内容を取る
     * 無い場合は""リターン
     *  
     * @param definition definition string
     * @return type organism name
     */
    private String getOrganismName(String definition) {
        
        // The greedy leading part makes the group start at the last '[' in the string, and the
        // string must end with ']'. For example, "kinase [Homo sapiens]" yields "[Homo sapiens]",
        // brackets included.
        Pattern p = Pattern.compile(".*(\\[.*\\]$)");
        Matcher m = p.matcher(definition);
        
        // matches() needs the whole definition to match, so a definition that does not end with
        // ']' gives "".
        if (m.matches()) {
            
            String organism = m.group(1);
                
            return organism;
        }
        
        // An empty result means no organism; getOrganismColor maps it to white and does not
        // register it.
        return "";
    }
    
    /**
     * get organism color
     * 
     * @param organismName organism name
     * @return type Color
     */
    private Color getOrganismColor(String organismName) {
        
        // −1 stays only for the empty name, which leads to the white fallback.
        int index = -1;
        
        if (organismName.length() > 0) {
            
            // The list holds each organism once, in first-seen order, and that order becomes the
            // organism legend.
            if (!organismLegendArray.contains(organismName)) {
                
                organismLegendArray.add(organismName);
            } 
                
            // Organisms seen earlier keep the index they had when first added.
            index = organismLegendArray.indexOf(organismName);
        }
        
        // Example: the first organism (index 0) gets ORGANISM_COLORS[1], and the seventh (index 6)
        // gets ORGANISM_COLORS[0].
        if (index >= 0) {
            
            // Adding 1 makes the first organism use ORGANISM_COLORS[1]; the colours repeat after
            // seven organisms, so the eighth shares the first one's colour. The legend in
            // drawLegendOrganismImage uses the same index so the two agree.
            return ORGANISM_COLORS[(index + 1) % ORGANISM_COLORS.length];
        }
        
        // Hits with no bracketed organism get a white swatch.
        return Color.white;
    }
    
    /**
     * Organism凡例画像生成
     * 
     * @param params ParameterHolder
     */
    public void drawLegendOrganismImage(ParameterHolder params) {
    
        // Estimated total width of a single legend line: 75 px for the heading, plus per entry a
        // 40 px swatch with a 5 px gap and about 7 px per character.
        int legendWidth = 75;
        
        for (int i = 0; i < organismLegendArray.size(); i ++) {
            
            String organismName = (String)organismLegendArray.get(i);
            
            legendWidth += 45 + (organismName.length() * 7);
        }
  
        // Number of legend lines: for example, an 800 px image and an estimated 1700 px give 1700
        // / 800 + 1 = 3.
        int height = (legendWidth / params.getImageWidth()) + 1;
        
        // Each line takes 22 px plus one pixel per extra line: 3 lines give (22 + 2) × 3 = 72 px.
        // Lines are drawn 17 px apart, so this leaves spare room below the last one.
        BufferedImage legendImage = new BufferedImage(params.getImageWidth(), (17 + 5 + (height - 1)) * height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D legendGraphics = legendImage.createGraphics();
        
        if (organismLegendArray.size() > 0) {
            
            // white fill
            legendGraphics.setColor(Color.white);
            // Only a non-empty legend gets the white fill and entries.
            legendGraphics.fillRect(0, 0, params.getImageWidth(), (17 + 5 + (height - 1)) * height);

            // Swatches are placed from the top at y; text uses its own baseline stringY, 10 px
            // lower, and both move 17 px per wrapped line.
            int x = 5;
            int y = 5;
            
            int stringY = 15;
            
            legendGraphics.setFont(HIT_DEFINITION_FONT);
            legendGraphics.setColor(Color.black);
            legendGraphics.drawString("Organisms: ", x, stringY);
            // Entries start at x = 75, the same indent that wrapped lines return to below.
            x += 70;
            
            for (int i =0; i < organismLegendArray.size(); i ++) {
                
                String organismName = (String)organismLegendArray.get(i);
                // Predicted right end of this entry; it uses the same width formula as the
                // estimate above.
                int wkLength = x + (45 + (organismName.length() * 7));
                
                // An entry that would pass the right edge moves to the next line at x = 75; an
                // entry wider than the whole image still overflows.
                if (wkLength > params.getImageWidth()) {
                    
                    x = 75;
                    y += 17;
                    
                    stringY += 17;
                }
                
                Rectangle2D rect = new Rectangle2D.Float(x, y, 40f, 12f);
                // Same index shift as getOrganismColor, so the legend colour matches the row
                // swatches for the same list position.
                legendGraphics.setColor(ORGANISM_COLORS[(i + 1) % ORGANISM_COLORS.length]);
                legendGraphics.fill(rect);
                legendGraphics.setColor(Color.black);
                legendGraphics.draw(rect);
                
                legendGraphics.setFont(HIT_DEFINITION_FONT);
                // The three characters after '[' are written inside the swatch, matching the
                // abbreviation drawDefinition writes on the rows.
                legendGraphics.drawString(organismName.substring(1, 4), x + 12, stringY);
                legendGraphics.drawString(organismName, x + 45, stringY);
                
                // Advances by the same width used for the wrap check.
                x += 45 + (organismName.length() * 7);
            }
        }
        
        // make image file
        BlastCommon.makeImageFile(legendImage, new StringBuffer(String.valueOf(params.getOutputFilePath())).append(
                params.getOutputFilePrefix()).append("LegendOrganism").append(
                params.getImageFileNameSuffix()).toString());

        // close graphics
        legendGraphics.dispose();
    }
    
    /**
     * HSP marker
     * 
     * @param x x座標
     * @param y　y座標
     * @param w　width pixel
     * @param score blast score
     * @param completeFlag complete identity flag
     * @param params  ParameterHolder
     */
    private void drawHspMarker(float x, float y, float w, double score, boolean completeFlag,
            ParameterHolder params) {

        // The caller's composite is saved and restored at the end, so faded markers do not leak
        // into later drawing.
        Composite defaultComposite = graphics.getComposite();

        // Clips the right side at the image edge; for example, x = 750 and w = 80 in an 800 px
        // image gives w = 50.
        if (w + x > params.getImageWidth()) {

            w = params.getImageWidth() - x;
        }

        // The box is 10 px tall, starting 3 px below the top of its 16 px lane.
        Rectangle2D rect2D = new Rectangle2D.Float(x, y + 3f, w, 10f);

        // Score bands: 200 and above, 40 up to 200, and below 40; LEGEND_COMMENT labels the same
        // three bands in the legend images.
        if (score >= 200) {

            graphics.setColor(HSP_COLORS[0]);

        } else if (score < 200 && score >= 40) {

            graphics.setColor(HSP_COLORS[1]);

        } else if (score < 40) {

            graphics.setColor(HSP_COLORS[2]);
        }

        // With the colour option, every band uses the user's colour and the band only sets the
        // opacity: 1.0, 0.6 or 0.2.
        if (params.isColorOptionFlag()) {
            
            graphics.setColor(params.getHspMarkerColor());

            if (score >= 200) {

                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        HSP_ALPHA_COMPOSITE[0]));

            } else if (score < 200 && score >= 40) {

                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        HSP_ALPHA_COMPOSITE[1]));

            } else if (score < 40) {

                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        HSP_ALPHA_COMPOSITE[2]));
            }
        }
        
        // フラグをチェック
        if (params.isCompleteIdentityMode()) {

            graphics.setColor(COMPLETE_COLOR);
        }
        
        graphics.fill(rect2D);
        // Back to opaque before the rim, so rims are always drawn at full strength.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        
        // Without the rim flag, no outline is drawn at all, even for completely identical HSPs.
        if (params.isMarkerRimFlag()) {
            
            // A completely identical HSP gets a highlight rim three times the normal stroke. In
            // complete identity mode every box is already filled with that colour, so the thick
            // rim is skipped there.
            if (completeFlag && !params.isCompleteIdentityMode()) {
            
                graphics.setStroke(new BasicStroke(viewStroke * 3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
                graphics.setColor(COMPLETE_COLOR);
            }
            
            // Other rims use whatever colour is current, which is the fill colour chosen above.
            graphics.draw(rect2D);
            // Restores the normal stroke after a possible thick rim.
            graphics.setStroke(new BasicStroke(viewStroke, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        }

        graphics.setComposite(defaultComposite);
    }
    
    /**
     * link 設定
     * 
     * @param hitNumber Hit Number
     * @param hspNumber HSP Number
     * @param x x座標
     * @param y y座標
     * @param w width pixel (0 becomes 2)
     * @param definition Marker description (Hit + Definition)
     */
    private void addMarkerLink(int hitNumber, int hspNumber, int x, int y, int w, String definition) {
        
        // A box narrower than half a pixel rounds to width 0; widening it to 2 keeps the area
        // clickable.
        if (w == 0) {
            w = 2;
        }
        
        Area area = new Area();
        // The area is a full 16 px row tall, taller than the 10 px box, so the whole lane is
        // clickable.
        area.setCoords(x, y, w, HIT_ROW_HEIGHT);
        // For example, hit 3 and HSP 2 give the anchor "3_2".
        area.setAnchor(new StringBuffer().append(hitNumber).append("_").append(hspNumber).toString());
        area.setAlt(definition);
        
        this.areaList.add(area);
    }
    
    /**
     * ＨＳＰ凡例画像生成
     * 
     * @param params  ParameterHolder
     */
    public void drawLegendImage(ParameterHolder params) {
        
        if (params.isBrw()) {
 
            BufferedImage legendImage = new BufferedImage(500, HIT_ROW_HEIGHT + 4, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D legendGraphics = legendImage.createGraphics();
            
            // white fill
            legendGraphics.setColor(Color.white);
            legendGraphics.fillRect(0, 0, 500, HIT_ROW_HEIGHT + 4);
            
            int x = 5;
            
            legendGraphics.setFont(HIT_DEFINITION_FONT);
            legendGraphics.setColor(Color.black);
            legendGraphics.drawString("Score: ", x, 15);
            // The swatches start at x = 45 and sit 100 px apart, so the complete-identity sample
            // lands at x = 345.
            x += 40;
            
            // sample rect
            for (int i = 0; i < HSP_COLORS.length; i++) {
    
                Rectangle2D rect = new Rectangle2D.Float(x, 4f, 40f, 12f);
    
                // The legend mirrors drawHspMarker: the user's colour at each band's opacity, or
                // the fixed band colours.
                if (params.isColorOptionFlag()) {
                   
                    // set user color
                    legendGraphics.setColor(params.getHspMarkerColor());
                    legendGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        HSP_ALPHA_COMPOSITE[i]));
                    legendGraphics.fill(rect);
                    // Opacity is restored before the black outline, so every outline is solid.
                    legendGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                    legendGraphics.setColor(Color.black);
                    
                } else {
                
                    legendGraphics.setColor(HSP_COLORS[i]);
                    legendGraphics.fill(rect);
                    legendGraphics.setColor(Color.black);
                }
                
                legendGraphics.draw(rect);
                // Labels go 5 px right of each 40 px swatch, on a fixed baseline at y = 15.
                legendGraphics.drawString(LEGEND_COMMENT[i], x + 45, 15);
                
                x += 100;
            }
    
            // sample Rect
            Rectangle2D rectComplete = new Rectangle2D.Float(x, 4f, 40f, 12f);
            legendGraphics.setColor(COMPLETE_COLOR);
            // Only an outline is drawn for complete identity, matching the rim drawHspMarker adds
            // to such HSPs.
            legendGraphics.draw(rectComplete);
            legendGraphics.setColor(Color.black);
            legendGraphics.drawString("complete identity", x + 45, 15);
            
            // make image file
            BlastCommon.makeImageFile(legendImage, new StringBuffer(String.valueOf(params.getOutputFilePath())).append(
                    params.getOutputFilePrefix()).append("Legend").append(
                    params.getImageFileNameSuffix()).toString());
            
            // close graphics
            legendGraphics.dispose();
            
        } else {
        
            // 17 + 2 + 17 × 3 = 70 px high: three band rows and the complete-identity row, each 17
            // px apart.
            BufferedImage legendImage = new BufferedImage(200, 17 + 2 + 17 * 3, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D legendGraphics = legendImage.createGraphics();
            
            // white fill
            legendGraphics.setColor(Color.white);
            legendGraphics.fillRect(0, 0, 200, 17 + 2 + 17 * 3);
    
            // Each row's swatch sits 1 px below y, and its text baseline is 10 px below y.
            int y = 1;
            
            legendGraphics.setFont(HIT_DEFINITION_FONT);
            
            // sample rect
            for (int i = 0; i < HSP_COLORS.length; i++) {
    
                Rectangle2D rect = new Rectangle2D.Float(10f, y + 1, 40f, 12f);
                
                if (params.isColorOptionFlag()) {
                    
                    // set user color
                    legendGraphics.setColor(params.getHspMarkerColor());
                    legendGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                            HSP_ALPHA_COMPOSITE[i]));
                    legendGraphics.fill(rect);
                    legendGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                    legendGraphics.setColor(Color.black);
                        
                } else {
                
                    legendGraphics.setColor(HSP_COLORS[i]);
                    legendGraphics.fill(rect);
                    legendGraphics.setColor(Color.black);
                }
                
                legendGraphics.draw(rect);
                
                // Labels start at x = 55, 5 px right of the swatch that ends at 50.
                legendGraphics.drawString(LEGEND_COMMENT[i], 55, y + 10);
    
                // After the loop, y = 52, which places the complete-identity row last.
                y += 17;
            }
    
            // sample Rect
            legendGraphics.drawString("complete identity", 55, y + 10);
            Rectangle2D rectComplete = new Rectangle2D.Float(10f, y + 1, 40f, 12f);
            legendGraphics.setColor(COMPLETE_COLOR);
            legendGraphics.draw(rectComplete);
            
            // make image file
            BlastCommon.makeImageFile(legendImage, new StringBuffer(String.valueOf(params.getOutputFilePath())).append(
                    params.getOutputFilePrefix()).append("Legend").append(
                    params.getImageFileNameSuffix()).toString());
            
            // close graphics
            legendGraphics.dispose();
        }
    }
    
    /**
     * Query 画像生成
     * 
     * @param graphics Graphics2D
     * @param imageWidth image width
     */
    private void drawQuery(Graphics2D graphics, int imageWidth) {
        
        int x = QUERY_MAP_X;
        int y = this.QUERY_MAP_Y;
        // The bar spans from the map's left edge to the right edge of the image, whatever range is
        // shown.
        int w = imageWidth - this.QUERY_MAP_X;

        int h = QUERY_MAP_HEIGHT;
        
        graphics.setColor(QUERY_MARKER_COLOR);
        graphics.fillRect(x, y, w, h);
        // 枠線
        graphics.setColor(Color.black);
        // The outline is drawn over the fill with the current view stroke.
        graphics.drawRect(x, y, w, h);
    }
    
    /**
     * Draw Scale
     * 
     * @param graphics Graphics2D
     * @param params ParameterHolder
     */
    private void drawQueryScale(Graphics2D graphics, ParameterHolder params) {
    
        // Labelled tick interval from makeFigureRate; for example, a 1500 bp view in an image
        // under 2000 px gives 1000.
        int numberFigure = makeFigureRate(this.viewLength, params.getImageWidth());
        // Minor ticks fall at a tenth of the labelled interval: 100 bp in that example.
        int lineFigure = numberFigure / 10;

        // Keeps the step positive when the labelled interval is below 10, so the loop below always
        // advances.
        if (lineFigure == 0) {

            lineFigure = 1;
        }
        
        // Labels sit 5 px above the query bar.
        int stringY = QUERY_MAP_Y - 5;
        graphics.setFont(this.QUERY_SCALE_FONT);

        // 一番目の縦
        drawScaleLine(graphics, QUERY_MAP_X, 2, QUERY_MAP_Y, HIT_MAP_Y, hitMapHeight);
        
        // 始点を表示
        int startScale = 0;
        // Without area mode the right-hand label is the query length.
        int endScale = this.viewLength;
        
        // 範囲指定の場合は指定範囲を表示
        if (params.isAreaMode()) {

            // In area mode the left and right labels show the appointed range; the end value may
            // have been clamped in the constructor.
            startScale = params.getAppointedQueryStartBp();
            endScale = params.getAppointedQueryEndBp();
        }

        graphics.drawString(BlastCommon.makeScaleLabel(startScale), QUERY_MAP_X, stringY);
       
        // 最後以外の縦
        for (int i = lineFigure; i < this.viewLength; i += lineFigure) {

            // X座標(スケール開始線座標 + i が * viewrate)
            int lineX = QUERY_MAP_X + (int)(i * this.viewRate);

            // With the 1500 bp example: a bold labelled line at 1000, a mid-grey line at 500, and
            // light ticks at the other hundreds. When numberFigure is 1, every i takes this
            // branch, so the division by numberFigure / 2 = 0 below is never reached.
            if (i % numberFigure == 0) {

                int midScale = i;
                
                // 絶対位置修正 - 1。
                if (params.isAreaMode()) {

                    // In area mode the label is shifted so that i counts from the appointed start:
                    // start 101 and i = 100 give the label 200.
                    midScale += params.getAppointedQueryStartBp() - 1;
                }

                // Label の半分の長さを得まする。
                int halfLength = getStringHalfLength(graphics, BlastCommon
                        .makeScaleLabel(midScale));

                drawScaleLine(graphics, lineX, 2, QUERY_MAP_Y, HIT_MAP_Y, hitMapHeight);

                // Label centered
                graphics.drawString(BlastCommon.makeScaleLabel(midScale), lineX - halfLength, stringY);

            } else if (i % (numberFigure / 2) == 0) {

                // 短い方が縦
                drawScaleLine(graphics, lineX, 1, QUERY_MAP_Y, HIT_MAP_Y, hitMapHeight);

            } else {

                // 更に短い方が縦
                drawScaleLine(graphics, lineX, 0, QUERY_MAP_Y, HIT_MAP_Y, hitMapHeight);
            }
        }

        // 最後の縦　-1下げてイメージの幅を越えないようにします
        drawScaleLine(graphics, params.getImageWidth() - 1, 2, QUERY_MAP_Y, HIT_MAP_Y, hitMapHeight);

        // 端の表示
        String endScaleString = Integer.toString(endScale);
        // The end label is right-aligned to the image edge and raised 10 px above the other
        // labels, so it does not collide with a nearby tick label.
        graphics.drawString(endScaleString, params.getImageWidth() - getStringLength(graphics, endScaleString), stringY - 10);
    }

    
    /**
     * draw definition
     * 
     * @param graphics Graphics2D
     * @param definition definition string
     * @param x x座標
     * @param y y座標 (row bottom)
     * @param color legend color
     * @param height legend height
     * @param organismName organism name
     * @param params ParameterHolder
     */
    private void drawDefinition(Graphics2D graphics, String definition, int x, int y, Color color, float height, String organismName, ParameterHolder params) {

        // definition row vertical adjust position
        
        if (params.isBrw()) {
        
            // y is the bottom of the first row, so the swatch starts at the top of that row and
            // runs down by height, covering all of the hit's lanes.
            Rectangle2D rect = new Rectangle2D.Float(0, y - HIT_ROW_HEIGHT, 23f, height);
            graphics.setColor(color);
            graphics.fill(rect);
            graphics.setColor(Color.black);
            graphics.draw(rect);
            
            graphics.setFont(HIT_DEFINITION_FONT);
            // The first three letters inside the brackets, when the definition names an organism.
            if (organismName != null && organismName.length() >= 4) {
                // The abbreviation starts 3 px in, inside the 23 px swatch.
                graphics.drawString(organismName.substring(1, 4), 3, y - 2);
            }
            
            graphics.setColor(Color.black);
            // The text baseline is 2 px above the row bottom, starting at the left margin passed
            // in.
            graphics.drawString(definition, x , y - 2);
            
        } else {
        
            graphics.setColor(Color.black);
            graphics.setFont(HIT_DEFINITION_FONT);
            // Outside brw mode only the text is drawn, with no organism swatch.
            graphics.drawString(definition, x , y - 2);
        }
        
    }
    
    /**
     * 目盛り縦線
     * 
     * @param graphics
     *            Graphics2D
     * @param x
     * @param index line type (0: slim, 1: normal, other: bold)
     * @param queryMapY
     * @param hitMapY
     * @param hitMapHeight
     */
    private void drawScaleLine(Graphics2D graphics, int x, int index, int queryMapY,
            int hitMapY, int hitMapHeight) {

        // 薄いグレー
        Color scaleSlimLineColor = new Color(150, 150, 150);

        // 普通のライン
        Color scaleLineColor = new Color(100, 100, 100);

        // 濃い目線
        Color scaleBoldLineColor = new Color(0, 0, 0);

        int startY = queryMapY;
        // Every line ends at the bottom of the hit map.
        int endY = hitMapY + hitMapHeight;

        if (index == 0) {

            graphics.setColor(scaleSlimLineColor);

        } else if (index == 1) {

            graphics.setColor(scaleLineColor);

        } else {
            graphics.setColor(scaleBoldLineColor);

            // Bold lines start 4 px higher, so they stick up above the query bar, next to their
            // labels.
            startY -= 4;
        }

        // 始点横縦線から
        graphics.drawLine(x, startY, x, endY);
    }
    
    /**
     * hit line
     * 
     * @param graphics
     * @param y
     * @param flag 0: normal line, other: bold line
     * @param imageWidth
     */
    private void drawHitLine(Graphics2D graphics, int y, int flag, int imageWidth) {

        // グレー
        Color hitLineColor = new Color(100, 100, 100);
        // 濃い目線
        Color hitBoldLineColor = new Color(0, 0, 0);

        int x, w;

        x = 0;
        w = imageWidth;

        // drawHit passes 1 for every tenth row and for the closing line, and 0 for the rest.
        if (flag == 0) {

            graphics.setColor(hitLineColor);

        } else {

            graphics.setColor(hitBoldLineColor);
        }
        // The line spans the whole image width, including the text area on the left.
        graphics.drawLine(x, y, x + w, y);
    }
    
    /**
     * hit画像の全高さ
     * 
     * @param lineCount
     *            line count
     * @param hitRowHeight
     *            row height
     * @return
     */
    private int makeHitMapHeight(int lineCount, int hitRowHeight) {

        // One 16 px row per lane or group line; 0 rows give an empty hit map.
        int wkHitMapHeight = (lineCount) * hitRowHeight;

        return wkHitMapHeight;
    }
    
    /**
     * 画像高さを調整
     * 
     * @param hitMapY
     *            hit map Y
     * @param hitMapHeight
     *            hit map height
     * @param imageBottomMargin
     * @return image height
     */
    private int makeImageHeight(int hitMapY, int hitMapHeight, int imageBottomMargin) {

        // The total height includes everything above the hit map (HIT_MAP_Y = 45) plus the bottom
        // margin.
        int wkImageHight = hitMapY + hitMapHeight + imageBottomMargin;

        return wkImageHight;
    }

    
    /**
     * View Rateを調整
     * 
     * @param length
     *            width pixel
     * @param imageWidth
     *            image with
     * @param startX
     *            start X pixel
     * @return image with rate
     */
    private float makeViewRate(int length, int imageWidth, int startX) {

        // The float division makes a zero length give infinity rather than an exception.
        float wkViewRate = (float)(imageWidth - startX) / length;

        return wkViewRate;
    }

    /**
     * 文字列の幅を取得
     * 
     * @param graphics
     *            Graphics2D
     * @param string
     *            文字列
     * @return 文字列の半分の長さを返す
     */
    private int getStringHalfLength(Graphics2D graphics, String string) {

        // Measured with the current font, so the caller must set the scale font first; integer
        // division rounds down.
        int length = graphics.getFontMetrics(graphics.getFont()).stringWidth(string) / 2;
        return length;
    }

    
    /**
     * 文字列の幅を取得
     * 
     * @param graphics
     *            Graphics2D
     * @param string
     *            文字列
     * @return 文字列の長さを返す
     */
    private int getStringLength(Graphics2D graphics, String string) {

        // Full width in the current font; drawQueryScale uses it to right-align the end label.
        int length = graphics.getFontMetrics(graphics.getFont()).stringWidth(string);
        return length;
    }
    

    /**
     * @param length
     *            クエリーの長さ
     * @param imageWidth
     * @return scale number interval
     */
    private int makeFigureRate(int length, int imageWidth) {

        String lengthStr = String.valueOf(length);

        int scaleRatio = 1;

        if (imageWidth >= 2000) {

            scaleRatio = 2;
        }

        // 10 to the power (number of digits − 1), or (digits − 2) for images 2000 px or wider:
        // 1500 gives 1000, or 100 on a wide image.
        int figure = (int)Math.pow(10, lengthStr.length() - scaleRatio);

        // A one-digit view at 2000 px or more would give 0; labels then fall on every base.
        if (figure == 0) {

            figure = 1;
        }

        return figure;
    }
    
    /**
     * Query Hspの不一致開始座標を取得
     * HSPGapも処理に入る // gapを含んで処理される値を、修正
     * 
     * @param hsp Hspクラス
     * @param program blast program
     * @return 不一致座標
     */
    private int[] getDisagreementLocation(Hsp hsp, String program) {

        // Column indices of every space in the midline, in ascending order; each one marks an
        // alignment column where the two sequences do not match.
        int[] wkDisagreementLocations = getStringLocations(hsp.getMidLine(), " ", program, hsp);

        // An HSP with no such columns draws no white cuts.
        if (wkDisagreementLocations.length == 0) {

            return new int[0];
        }

        // Gap columns in the query line. They are not query bases, so each gap passed before a
        // mismatch moves that mismatch's query position back by one.
        int[] gapLocations = getStringLocations(hsp.getQuerySequence(), "-", program, hsp);

        // Gapがなくて、Gapの補正がいらないとき
        if (gapLocations.length == 0) {
            
            // Fast path without gaps: each column maps straight to query positions.
            List wkList = new ArrayList();
            
            for (int i = 0; i < wkDisagreementLocations.length; i++) {

                int wkDisagreementLocation = wkDisagreementLocations[i];

                // For the two programs with a translated query, one column is one codon, so each
                // column becomes three consecutive bases.
                if (program.equals("blastx") || program.equals("tblastx")) {

                    // Plus frame counts forward from the start: start 100 and column 2 give bases
                    // 106, 107 and 108.
                    if (hsp.getQueryFrame() > 0) {

                        // 　＋フレームの場合、Startから3塩基
                        wkList.add(new Integer(wkDisagreementLocation * 3 + hsp.getQueryStartBp()));
                        wkList.add(new Integer(wkDisagreementLocation * 3 + hsp.getQueryStartBp() + 1));
                        wkList.add(new Integer(wkDisagreementLocation * 3 + hsp.getQueryStartBp() + 2));

                    } else {

                        // 　−フレームの場合、Endから3塩基
                        wkList.add(new Integer(hsp.getQueryEndBp() - wkDisagreementLocation * 3 - 2));
                        // Minus frame counts back from the end: end 300 and column 2 give bases
                        // 294, 295 and 296.
                        wkList.add(new Integer(hsp.getQueryEndBp() - wkDisagreementLocation * 3 - 1));
                        wkList.add(new Integer(hsp.getQueryEndBp() - wkDisagreementLocation * 3));
                    }

                } else {

                    // Other programs use one base per column: start 100 and column 4 give base
                    // 104.
                    wkList.add(new Integer(wkDisagreementLocation + hsp.getQueryStartBp()));
                }
            }

            // int data types array
            int[] disagreementLocations = new int[wkList.size()];
            
            for (int i = 0; i < disagreementLocations.length; i++) {

                Integer integer = (Integer)wkList.get(i);

                disagreementLocations[i] = integer.intValue();
            }
            
            return disagreementLocations;
        }
        
        List wkList = new ArrayList();
        
        // gapIndex points to the next gap not yet passed and never goes beyond the last gap, so
        // the comparisons below stay within the array.
        int gapIndex = 0;
        // gapCount grows only when a mismatch column is itself a query gap, so the shift counts
        // gaps that the midline also marks with a space.
        int gapCount = 0;
        
        // 不一致箇所とGap箇所を処理巡回開始
        for (int disagreementIndex = 0; disagreementIndex < wkDisagreementLocations.length; disagreementIndex++) {
            
            int wkDisagreementLocation = wkDisagreementLocations[disagreementIndex];
            
            // 不一致対象と一番近いギャップ対象とを比較
            if (wkDisagreementLocation == gapLocations[gapIndex]) {
                
                // A mismatch on a gap column gives no position, because there is no query base to
                // cut; it only adds to the shift.
                if (gapIndex + 1 < gapLocations.length) {
                
                    gapIndex++;
                }
                
                // Example: query "AC-GA", midline spaces at 2 and 4, start 100. Column 2 is a gap,
                // so gapCount becomes 1. Column 4 then maps to 4 + 100 − 1 = 103, the final A.
                gapCount++;
                                
            // 不一致先とGap座標が一致しなくて、gapの座標より大きい場合
            } else if (wkDisagreementLocation > gapLocations[gapIndex]) {
                
                // 次のGapまで進める
                while (gapIndex + 1 != gapLocations.length && wkDisagreementLocation > gapLocations[gapIndex]) {
                    
                    // Advances to the first gap at or beyond this mismatch, stopping at the last
                    // gap.
                    if (gapIndex + 1 < gapLocations.length) {
                        
                        gapIndex++;
                    }
                }
                
                // 不一致先とgap座標が一致する場合、Gap数を増やす
                if (wkDisagreementLocation == gapLocations[gapIndex]) {
                    
                    // After the walk, a mismatch on that gap is counted as a gap, exactly like the
                    // first branch.
                    if (gapIndex + 1 < gapLocations.length) {
                
                        gapIndex++;
                    }
                    
                    gapCount++;
                    
                } else {
                    
                    // Past every gap seen so far: the same mapping as the fast path, moved back by
                    // gapCount columns (three bases each when translated).
                    if (program.equals("blastx") || program.equals("tblastx")) {

                        if (hsp.getQueryFrame() > 0) {

                            // 　＋フレームの場合、Startから3塩基
                            wkList.add(new Integer(wkDisagreementLocation * 3
                                    + hsp.getQueryStartBp() - (gapCount * 3)));
                            wkList.add(new Integer(wkDisagreementLocation * 3
                                    + hsp.getQueryStartBp() - (gapCount * 3) + 1));
                            wkList.add(new Integer(wkDisagreementLocation * 3
                                    + hsp.getQueryStartBp() - (gapCount * 3) + 2));

                        } else {

                            // 　−フレームの場合、Endから3塩基
                            wkList.add(new Integer(hsp.getQueryEndBp() - (wkDisagreementLocation * 3)
                                    + (gapCount * 3) - 2));
                            wkList.add(new Integer(hsp.getQueryEndBp() - (wkDisagreementLocation * 3)
                                    + (gapCount * 3) - 1));
                            wkList.add(new Integer(hsp.getQueryEndBp() - (wkDisagreementLocation * 3)
                                    + (gapCount * 3)));
                        }
                    } else {

                        // Example: column 7 after two counted gaps with start 100 gives 100 + 7 −
                        // 2 = 105.
                        wkList.add(new Integer(wkDisagreementLocation + hsp.getQueryStartBp()
                            - gapCount));
                    }
                }
            } else {

                // ＧＡＰまだ出现してないの場合
                if (program.equals("blastx") || program.equals("tblastx")) {

                    // Mismatch before the current gap: only the gaps already counted shift it.
                    if (hsp.getQueryFrame() > 0) {

                        // 　Startから3塩基
                        wkList.add(new Integer(wkDisagreementLocation * 3 + hsp.getQueryStartBp()
                                - (gapCount * 3)));
                        wkList.add(new Integer(wkDisagreementLocation * 3 + hsp.getQueryStartBp()
                                - (gapCount * 3) + 1));
                        wkList.add(new Integer(wkDisagreementLocation * 3 + hsp.getQueryStartBp()
                                - (gapCount * 3) + 2));

                    } else {

                        // 　−フレームの場合、Endから3塩基
                        wkList.add(new Integer(hsp.getQueryEndBp() - (wkDisagreementLocation * 3)
                                + (gapCount * 3) - 2));
                        wkList.add(new Integer(hsp.getQueryEndBp() - (wkDisagreementLocation * 3)
                                + (gapCount * 3) - 1));
                        wkList.add(new Integer(hsp.getQueryEndBp() - (wkDisagreementLocation * 3)
                                + (gapCount * 3)));
                    }

                } else {

                    // Same shift as the branch above for untranslated programs.
                    wkList.add(new Integer(wkDisagreementLocation + hsp.getQueryStartBp()
                            - gapCount));
                }
            }
            
        }
            
        // 値を取り出して
        // int data types array
        int[] disagreementLocations = new int[wkList.size()];
        
        for (int i = 0; i < disagreementLocations.length; i++) {

            Integer integer = (Integer)wkList.get(i);

            disagreementLocations[i] = integer.intValue();
        }
        
        // Positions come out in column order; a translated minus-frame HSP yields them in
        // descending codon order.
        return disagreementLocations;
    }
    
    /**
     * 特定文字の座標を取得
     * - 逆方向の場合は配列を反転してから検索する
     * 
     * @param seq 処理対象文字列
     * @param marker 処理文字
     * @param program blast program
     * @param hsp Hspクラス
     * @return 特定文字の座標
     */
    private int[] getStringLocations(String seq, String marker, String program, Hsp hsp) {

        int[] retArray = (int[])null;
        List wkList = new ArrayList();
        
        // Forward by default; reversing changes the meaning of every returned index, and
        // getDisagreementLocation applies the same rule to both the midline and the query line.
        boolean queryDirectionFw = true;
        
        // For blastn and blastp with a negative query frame the string is reversed, so indices
        // count from its far end. A blastn hit on the minus strand keeps the query forward, so
        // its indices count from the query start.
        if (program.equals("blastn") && hsp.getQueryFrame() < 0) {
            
            queryDirectionFw = false;
        }

        if (program.equals("blastp") && hsp.getQueryFrame() < 0) {
            
            queryDirectionFw = false;
        }
        
        StringBuffer sb = new StringBuffer(seq);
        
        // if reverse direction, sequence reverse
        if (!queryDirectionFw) {
            
            // Reverses a copy; the caller's string is not changed.
            seq = sb.reverse().toString();
        }
        
        int currentIndex = 0;
        int gapLoc;
        
        while (true) {
            
            // indexOf from just after the previous hit collects every occurrence in ascending
            // order: "A-C--" with "-" gives 1, 3 and 4.
            gapLoc = seq.indexOf(marker, currentIndex);
            
            if (gapLoc < 0) {
                
                break;
           
            } else {
                
                // Moving one past the match also finds occurrences that sit next to each other.
                currentIndex = (gapLoc + 1);
                
                wkList.add(new Integer(gapLoc));
            }
        }
        
        // An empty list gives an empty array, which both callers test with length == 0.
        retArray = new int[wkList.size()];
        
        for (int i = 0; i < retArray.length; i++) {

            Integer integer = (Integer)wkList.get(i);

            retArray[i] = integer.intValue();
        }
        
        return retArray;
    }
}
