/*
 * Renders one HSP as BLAST-style text in 60-column blocks of query, midline and subject rows. Each
 * sequence row is framed by its start and end coordinates, right-aligned to the digit width of the
 * largest HSP bound. The constructor sets, from the program name and frames, whether each side is
 * translated (three bases per residue) and runs forward. makeSeqAlignment then walks the aligned
 * strings block by block: each block's end comes from its start, length and gaps, and the next
 * block starts one step past that end.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.util;

import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;

public class SeqAlignmentMaker {

    /**
     * Block width, also used by getGapCount and culcEndNumber to limit how much of the remaining
     * sequence a block covers.
     */
    private static final int LINE_LENGTH = 60;
    private static final String QUERY_TITLE = "Query: ";
    /**
     * Seven spaces, as wide as "Query: " and "Sbjct: ", so the midline stays under the sequences.
     */
    private static final String MIDLINE_TITLE = "       ";
    private static final String HIT_TITLE = "Sbjct: ";

    private static final String BLASTX = "blastx";
    private static final String T_BLASTN = "tblastn";
    private static final String T_BLASTX = "tblastx";

    private String program = "";

    private Hsp hsp;
    /**
     * When true, the HSP coordinates are used as given, and a hit range with from greater than to
     * marks the hit as reversed.
     */
    private boolean is2seq;
    /**
     * Program names compare case-sensitively. An unknown name leaves both sides forward and
     * untranslated, and blastn reverses only the hit, on a negative hit frame.
     */
    public SeqAlignmentMaker(Hsp hsp, boolean is2seq, String program) {
        this.hsp = hsp;
        this.is2seq = is2seq;
        this.program = program;

		// set queryTranslated and directionWard
		if (program.equals("blastn")) {
			if (hsp.getHitFrame() < 0) {
				hitDirectionFw = false;
			}
		}
		if (program.equals("blastx")) {
			queryTranslated = true;
			if (hsp.getQueryFrame() < 0) {
				queryDirectionFw = false;
			}
		}
		if (program.equals("blastp")) {
			if (hsp.getHitFrame() < 0) {
				hitDirectionFw = false;
			}
			if (hsp.getQueryFrame() < 0) {
				queryDirectionFw = false;
			}
		}
		if (program.equals("tblastn")) {
			hitTranslated = true;
			if (hsp.getHitFrame() < 0) {
				hitDirectionFw = false;
			}
		}
		if (program.equals("tblastx")) {
			queryTranslated = true;
			hitTranslated = true;
			if (hsp.getQueryFrame() < 0) {
				queryDirectionFw = false;
			}
			if (hsp.getHitFrame() < 0) {
				hitDirectionFw = false;
			}
        }
		// for bl2seq
		if((this.is2seq) && (this.hsp.getHitFrom() > this.hsp.getHitTo())){
            hitDirectionFw = false;
		}
    }

	/**
	 * Field initialisers run before the constructor body whatever their position in the source, so
	 * the constructor's settings are not overwritten.
	 */
	private boolean queryTranslated = false;
	private boolean hitTranslated = false;
	
	private boolean queryDirectionFw = true;	// forward:true,reverse:false
	private boolean hitDirectionFw = true;	// forward:true,reverse:false
	
    public StringBuffer makeSeqAlignment() {

        // Writes the direction flags and hit range to standard output on every call.
        System.out.println("------------------------------");
        System.out.println("queryDirectionFw : " + queryDirectionFw);
        System.out.println("hitDirectionFw : " + hitDirectionFw);
        System.out.println("Subject : " + hsp.getHitFrom() + "\t" + hsp.getHitTo());

        int lineQueryStart = hsp.getQueryFrom();
        int lineQueryEnd = hsp.getQueryTo();
        // Start and end swap only for blastx and tblastx; for other programs a reverse query keeps
        // from as the start.
        if (!queryDirectionFw){
            if (program.equals("blastx") || program.equals("tblastx")) {
                lineQueryStart = hsp.getQueryTo();
                lineQueryEnd = hsp.getQueryFrom();
            }
        }
        int lineHitStart = hsp.getHitFrom();
        int lineHitEnd = hsp.getHitTo();
        if (!hitDirectionFw){
            // The hit swaps only for blastx, tblastn and tblastx; a reverse blastn hit keeps from
            // as the start.
            if (program.equals("blastx") || program.equals("tblastn") || program.equals("tblastx")) {
                lineHitStart = hsp.getHitTo();
                lineHitEnd = hsp.getHitFrom();
            }
        }
		// Pairwise output overrides any swap above and uses from and to exactly as stored.
		if(this.is2seq){
			lineQueryStart = hsp.getQueryFrom();
			lineQueryEnd = hsp.getQueryTo();
			lineHitStart = hsp.getHitFrom();
			lineHitEnd = hsp.getHitTo();
		}
		
        String querySeq = hsp.getQuerySequence();
        String wkMidLine = hsp.getMidLine();
        String hitSeq = hsp.getHitSequence();

        // Bounds 1, 300, 5000 and 4700 give a width of 4, so "87" is printed as "  87".
        int lengthOfMaxNumber = 
        	getMaxFromToNumberLength(hsp.getQueryFrom(), hsp.getQueryTo(), hsp.getHitFrom(), hsp.getHitTo());
        StringBuffer wkAlign = new StringBuffer();
        while (querySeq.length() > 0 && hitSeq.length() > 0 && wkMidLine.length() > 0) {
            int queryGap = getGapCount(querySeq);
            int hitGap = getGapCount(hitSeq);
            String querySeqLine = querySeq;
            String midlineLine = wkMidLine;
            String hitSeqLine = hitSeq;
            // Only the query length is checked, and all three strings are cut at the same column,
            // so the midline and hit must be at least as long as the query.
            if (querySeq.length() > LINE_LENGTH) {
                querySeqLine = querySeq.substring(0, LINE_LENGTH);
                midlineLine = wkMidLine.substring(0, LINE_LENGTH);
                hitSeqLine = hitSeq.substring(0, LINE_LENGTH);
            }
			// The whole remaining sequence is passed in; culcEndNumber itself limits it to one
			// block.
			lineQueryEnd = culcEndNumber(lineQueryStart, queryGap, querySeq, queryTranslated, queryDirectionFw, is2seq);
			lineHitEnd = culcEndNumber(lineHitStart, hitGap, hitSeq, hitTranslated, hitDirectionFw, is2seq);
            wkAlign.append(QUERY_TITLE);
            wkAlign.append(Formatter.makeStringAdjust(String.valueOf(lineQueryStart), lengthOfMaxNumber, 2));
            wkAlign.append(" ");
            wkAlign.append(querySeqLine);
            wkAlign.append(" ");
            wkAlign.append(Formatter.makeStringAdjust(String.valueOf(lineQueryEnd), lengthOfMaxNumber, 2));
            wkAlign.append("\n");
            wkAlign.append(MIDLINE_TITLE);
            // An empty string left-aligned to the number width gives that many spaces, keeping the
            // midline under the residues.
            wkAlign.append(Formatter.makeStringAdjust("", lengthOfMaxNumber, 1));
            wkAlign.append(" "); 
            wkAlign.append(midlineLine);
            wkAlign.append("\n");
            wkAlign.append(HIT_TITLE);
            wkAlign.append(Formatter.makeStringAdjust(String.valueOf(lineHitStart), lengthOfMaxNumber, 2));
            wkAlign.append(" "); 
            wkAlign.append(hitSeqLine);
            wkAlign.append(" "); 
            wkAlign.append(Formatter.makeStringAdjust(String.valueOf(lineHitEnd), lengthOfMaxNumber, 2));
            wkAlign.append("\n");

            // With exactly 60 characters left, this branch empties the strings and the loop ends
            // after one more blank line.
            if (querySeq.length() >= LINE_LENGTH) {
                lineQueryStart = culcStartNumber(lineQueryEnd, queryDirectionFw);
                lineHitStart = culcStartNumber(lineHitEnd, hitDirectionFw);
                querySeq = querySeq.substring(LINE_LENGTH, querySeq.length());
                wkMidLine = wkMidLine.substring(LINE_LENGTH, wkMidLine.length());
                hitSeq = hitSeq.substring(LINE_LENGTH, hitSeq.length());
                wkAlign.append("\n");
            } else {
                querySeq = "";
                wkMidLine = "";
                hitSeq = "";
            }
        }
        wkAlign.append("\n");
        return wkAlign;
    }

    /**
     * Gaps occupy columns but consume no coordinates, so only the '-' characters in the first 60
     * columns are counted.
     */
    private static int getGapCount(String seq) {
        String targetSeq;
        if (seq.length() > LINE_LENGTH) {
            targetSeq = seq.substring(0, LINE_LENGTH);
        } else {
            targetSeq = seq;
        }
        int gapCount = 0;
        for (int i = 0; i < targetSeq.length(); i++) {
            if (targetSeq.charAt(i) == '-') {
                gapCount++;
            }
        }
        return gapCount;
    }

    /**
     * Forward, untranslated, starting at 100 with 60 columns and 2 gaps: 100+60-2-1 = 157.
     * Translated forward from 1 with no gaps: 1+180-1 = 180. Reverse, untranslated, from 500 with
     * no gaps: 500-60+1 = 441. Pairwise input always counts one position per column.
     */
    private int culcEndNumber(int lineStartNum, int gapCount, String lineSeq, 
    	boolean translated, boolean isForward, boolean bl2seqFlag) {
        int lineLength = LINE_LENGTH;
        if (lineSeq.length() < LINE_LENGTH) {
            lineLength = lineSeq.length();
        }
        int lineQueryEnd = 0;
		if(bl2seqFlag){
			if(isForward){
				lineQueryEnd = lineStartNum + lineLength - gapCount - 1;
			} else {
				lineQueryEnd = lineStartNum - lineLength + gapCount + 1;
			}
		} else {
	    	if (translated) {
	    		if(isForward){
	        		lineQueryEnd = lineStartNum + lineLength * 3 - gapCount * 3 - 1;
	    		} else {
	    			lineQueryEnd = lineStartNum - lineLength * 3 + gapCount * 3 + 1;
	    		}
	    	} else {
	    		if(isForward){
	    			lineQueryEnd = lineStartNum + lineLength - gapCount - 1;
	    		} else {
	    			lineQueryEnd = lineStartNum - lineLength + gapCount + 1;
	    		}
	        }
        }
        return lineQueryEnd;
    }

    /**
     * The next block starts one step past the previous end: end+1 going forward, end-1 going in
     * reverse.
     */
    private int culcStartNumber(int lineStartNum, boolean isForward) {
        int lineQueryStart = 0;
        if (isForward) {
        	lineQueryStart = lineStartNum + 1;
        } else {
        	lineQueryStart = lineStartNum - 1;
        }
        return lineQueryStart;
    }

    private int getMaxFromToNumberLength(int queryFrom, int queryTo, int hitFrom, int hitTo) {
        int maxNumber = queryFrom;
        if (maxNumber < queryTo) {
            maxNumber = queryTo;
        }
        if (maxNumber < hitFrom) {
            maxNumber = hitFrom;
        }
        if (maxNumber < hitTo) {
            maxNumber = hitTo;
        }
        int numberLength = String.valueOf(maxNumber).length();
        return numberLength;
    }
}
