/*
 * Holds one high-scoring segment pair from a BLAST report and renders its summary lines. The
 * constructor copies the raw report values and derives identityRate, completeFlag and the ordered
 * query span from queryStartBp to queryEndBp. decideDirection later marks reversed alignments
 * according to the BLAST program, and getAlignment writes the Score, Identities and Frame or
 * Strand lines as text with an optional HTML anchor. compareTo orders Hsps by the static sortId,
 * which Hit.compareTo sets to 8, so one key applies to every Hsp until it is changed.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean;

import java.text.DecimalFormat;

import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;

public class Hsp implements Comparable
{
    private int hspNumber;
    private int hitNumber;
    /**
     * Kept as the report's text; sorting parses it with Float.valueOf each time it compares.
     */
    private String bitScore;
    private int score;
    private String eValue;
    private int queryFrom;
    private int queryTo;
    private int hitFrom;
    private int hitTo;
    private int patternFrom;
    private int patternTo;
    private int queryFrame;
    private int hitFrame;
    private int identity;
    private int positive;
    private int gaps;
    private int alignLength;
    private int density;
    private String querySequence;
    private String hitSequence;
    private String midLine;
    private float identityRate;
    private int queryStartBp;
    private int queryEndBp;
    /**
     * Static and shared by all Hsp objects; under its default 0 compareTo calls every pair equal.
     */
    private static int sortId;
    private boolean completeFlag;
    /**
     * Stays 0 until decideDirection sets 1 for a reversed alignment.
     */
    private int direction; // 逆向き判断
    
    public Hsp(int hspNumber, int hitNumber, String bitScore, double score,
        String eValue, int queryFrom, int queryTo, int hitFrom, int hitTo,
        int patternFrom, int patternTo, int queryFrame, int hitFrame,
        int identity, int positive, int gaps, int alignLength, int density,
        String querySequence, String hitSequence, String midLine)
    {
        this.hspNumber = hspNumber;
        this.hitNumber = hitNumber;
        this.bitScore = bitScore;
        // The cast truncates toward zero, e.g. 45.9 becomes 45.
        this.score = (int) score;
        this.eValue = eValue;
        this.queryFrom = queryFrom;
        this.queryTo = queryTo;
        this.hitFrom = hitFrom;
        this.hitTo = hitTo;
        this.patternFrom = patternFrom;
        this.patternTo = patternTo;
        this.queryFrame = queryFrame;
        this.hitFrame = hitFrame;
        this.identity = identity;
        this.positive = positive;
        this.gaps = gaps;
        this.alignLength = alignLength;
        this.density = density;
        this.querySequence = querySequence;
        this.hitSequence = hitSequence;
        this.midLine = midLine;
        
        // Float division, e.g. 45 identities over 50 columns gives 0.9; an alignLength of 0 yields
        // NaN or Infinity instead of throwing.
        identityRate = (float) identity / alignLength;
        
        // e.g. 120 identities over 120 columns; otherwise the flag keeps its default false.
        if (identity == alignLength)
            completeFlag = true;

        /*
         * queryFrom < queryToとは限らない したがって小さいほうを開始位置、大きいほうを終了位置とする
         */
        if (queryFrom <= queryTo)
        {
            this.queryStartBp = queryFrom;
            this.queryEndBp = queryTo;
        }
        else
        {
            // e.g. queryFrom 300 and queryTo 101 give start 101 and end 300.
            this.queryStartBp = queryTo;
            this.queryEndBp = queryFrom;
        }
    }

    /**
     * Changes the key for every Hsp at once, including sorts run later from Hit.compareTo.
     */
    public static void setSortId(int newSortID)
    {
        sortId = newSortID;
    }

    public int compareTo(Object sHsp)
    {
        // Only one sortId test can match; keys other than 8, 9 and 10 leave r at 0, and all three
        // keys sort ascending.
        int r = 0;

        if (sortId == 8)
            r = compareFloat(Float.valueOf(getBitScore()).floatValue(),
                    Float.valueOf(((Hsp) sHsp).getBitScore()).floatValue(), 0);

        if (sortId == 9)
            r = compareInt(getQueryStartBp(), ((Hsp) sHsp).getQueryStartBp(), 0);

        if (sortId == 10)
            r = compareInt(getHitFrom(), ((Hsp) sHsp).getHitFrom(), 0);

        return r;
    }

    private int compareInt(int a, int b, int order)
    {
        // Gives -1, 0 or 1 and flips the sign when order is 1; compareTo only passes 0.
        int rank = 0;
        if (a > b)
            rank = 1;
        else if (a == b)
            rank = 0;
        else
            rank = -1;

        // 昇順降順判定
        if (order == 1)
            rank = rank * -1;

        return rank;
    }

    private int compareFloat(float a, float b, int order)
    {
        // Gives -1, 0 or 1 and flips the sign when order is 1; a NaN on either side ends at -1.
        int rank = 0;

        if (a > b)
            rank = 1;
        else if (a == b)
            rank = 0;
        else
            rank = -1;

        // 昇順降順判定
        if (order == 1)
            rank = rank * -1;

        return rank;
    }

    /** Getter methods */
    public int getHspNumber()
    {
        return hspNumber;
    }

    public int getHitNumber()
    {
        return hitNumber;
    }

    public String getBitScore()
    {
        return bitScore;
    }

    public String getEValue()
    {
        return eValue;
    }

    public int getQueryFrom()
    {
        return queryFrom;
    }

    public int getQueryTo()
    {
        return queryTo;
    }

    public int getHitFrom()
    {
        return hitFrom;
    }

    public int getHitTo()
    {
        return hitTo;
    }

    public int getPatternFrom()
    {
        return patternFrom;
    }

    public int getPatternTo()
    {
        return patternTo;
    }

    public int getQueryFrame()
    {
        return queryFrame;
    }

    public int getHitFrame()
    {
        return hitFrame;
    }

    public int getIdentity()
    {
        return identity;
    }

    public int getPositive()
    {
        return positive;
    }

    public int getGaps()
    {
        return gaps;
    }

    public int getAlignLength()
    {
        return alignLength;
    }

    public int getDensity()
    {
        return density;
    }

    public String getMidLine()
    {
        return midLine;
    }

    public float getIdentityRate()
    {
        return identityRate;
    }

    public boolean getCompleteFlag()
    {
        return completeFlag;
    }

    public int getScore()
    {
        return score;
    }

    public String getHitSequence()
    {
        return hitSequence;
    }

    public String getQuerySequence()
    {
        return querySequence;
    }

    public int getQueryEndBp()
    {
        return queryEndBp;
    }

    public int getQueryStartBp()
    {
        return queryStartBp;
    }

    public int getDirection()
    {
        return direction;
    }

    /**
     * Only ever sets direction to 1 and never resets it, so an Hsp stays marked once reversed;
     * programs other than the four named leave it at 0. program must be non-null, since equals is
     * called on it.
     */
    public void decideDirection(String program, boolean isBl2seq)
    {
        if (program.equals("blastn"))
        {
            // BLAST XML and bl2seq report a blastn query on the plus strand and reverse the hit's
            // ends, so the hit coordinates decide either way.
            if (hitFrom > hitTo)
            {
                // 逆向き
                direction = 1;
            }
        }
        else if (program.equals("blastx"))
        {
            // blastx translates the query, so a negative query frame marks the query's reverse
            // strand.
            if (queryFrame < 0)
            {
                // 逆向き
                direction = 1;
            }
        }
        else if (program.equals("tblastn"))
        {
            // tblastn translates the hit, so a negative hit frame marks the hit's reverse strand.
            if (hitFrame < 0)
            {
                // 逆向き
                direction = 1;
            }
        }
        else if (program.equals("tblastx"))
        {
            // Reversed only when the frames have opposite signs, e.g. +2 and -1; -2 and -1 count
            // as forward, and a frame of 0 on either side never marks it.
            if ((queryFrame > 0 && hitFrame < 0)
                    || (queryFrame < 0 && hitFrame > 0))
            {
                // 逆向き
                direction = 1;
            }
        }
    }

    /**
     * Returns lines meant to sit inside a pre element: an optional anchor, the Score and Expect
     * line, the identity statistics, then a frame or strand line, ending with a blank line. params
     * must be non-null, as its mode is read on every call.
     */
    public String getAlignment(ParameterHolder params, String program)
    {
        StringBuffer wkAlign = new StringBuffer();
        DecimalFormat rateFormatter = new DecimalFormat("0.00%");
        DecimalFormat cutFormatter = new DecimalFormat("0");

        // From the second Hsp of a hit on, or for every Hsp in two-sequence mode, closes the
        // enclosing pre element, adds an anchor named hitNumber_hspNumber such as 3_2, and reopens
        // pre so the alignment can be addressed by that name.
        if (hspNumber > 1 || params.getMode() == ParameterHolder.MODE_2SEQ)
        {
            wkAlign.append(new StringBuffer("</pre><a name=\"")
                    .append(hitNumber).append("_").append(hspNumber)
                    .append("\"><pre>").toString());
        }
        // The integer pattern prints score with no decimals, e.g. Score = 52.4 bits (125),
        wkAlign.append(new StringBuffer(" Score = ").append(bitScore)
                .append(" bits (").append(cutFormatter.format(score))
                .append("),").toString());
        wkAlign.append(new StringBuffer(" Expect = ").append(eValue)
                .append("\n").toString());
        // The percent pattern multiplies by 100 and keeps two decimals, e.g. 45/50 prints as
        // (90.00%).
        wkAlign.append(new StringBuffer(" Identities = ").append(identity)
                .append("/").append(alignLength).append(" (")
                .append(rateFormatter.format(identityRate)).append(")")
                .toString());

        // blastn output omits Positives; other programs show positive over alignLength in the same
        // form.
        if (!program.equals("blastn"))
        {
            float positiveRate = (float) positive / alignLength;
            wkAlign.append(new StringBuffer(", Positives = ")
                    .append(positive).append("/").append(alignLength).append(" (")
                    .append(rateFormatter.format(positiveRate)).append(")")
                    .toString());
        }

        // Gaps appear only when nonzero, e.g. 3 gaps over 50 columns print as 3/50 (6.00%).
        if (getGaps() > 0)
        {
            float gapRate = (float) getGaps() / alignLength;
            wkAlign.append(new StringBuffer(", Gaps = ").append(getGaps())
                    .append("/").append(alignLength).append(" (")
                    .append(rateFormatter.format(gapRate)).append(")")
                    .toString());
        }
        wkAlign.append("\n");

        if (program.equals("blastx") || program.equals("tblastn")
                || program.equals("tblastx"))
        {
            // Positive frames get an explicit +, negative ones already print their minus sign and
            // 0 prints bare; blastx shows the query frame, tblastn the hit frame, and tblastx both
            // as e.g. +2 / -1.
            StringBuffer frame = new StringBuffer(20);
            if (program.equals("blastx"))
            {
                if (this.queryFrame > 0) 
                {
                    frame.append("+");
                    frame.append(this.queryFrame);
                } else
                {
                    frame.append(this.queryFrame);
                }
            } else if (program.equals("tblastn")) 
            {
                if (this.hitFrame > 0)
                {
                    frame.append("+");
                    frame.append(this.hitFrame);
                } else
                {
                    frame.append(this.hitFrame);
                }
            } else
            {
                if (this.queryFrame > 0) 
                {
                    frame.append("+");
                    frame.append(this.queryFrame);
                } else
                {
                    frame.append(this.queryFrame);                }
                frame.append(" / ");
                if (this.hitFrame > 0)
                {
                    frame.append("+");
                    frame.append(this.hitFrame);
                } else
                {
                    frame.append(this.hitFrame);
                }
            }
            wkAlign.append(new StringBuffer(" Frame = ").append(frame)
                    .toString());
        }
        else if (program.equals("blastn"))
        {
            wkAlign.append(" Strand = ");
            // Only a strictly increasing range counts as Plus, so equal from and to print Minus.
            if (this.queryFrom < this.queryTo)
            {
                wkAlign.append("Plus");
            }
            else
            {
                wkAlign.append("Minus");
            }
            wkAlign.append(" / ");
            if (this.hitFrom < this.hitTo)
            {
                wkAlign.append("Plus");
            }
            else
            {
                wkAlign.append("Minus");
            }
        }
        // Programs outside these four get no frame or strand text, only the closing blank line.
        wkAlign.append("\n\n");

        return wkAlign.toString();
    }

    /**
     * Only the two sequences can change after construction; the derived rate, flag and span stay
     * as computed from the constructor's values.
     */
    public void setHitSequence(String hitSequence)
    {
        this.hitSequence = hitSequence;
    }
    
    public void setQuerySequence(String querySequence)
    {
        this.querySequence = querySequence;
    }

}
