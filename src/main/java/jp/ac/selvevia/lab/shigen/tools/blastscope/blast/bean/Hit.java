/*
 * Represents one BLAST hit: identifying and display fields such as definition, accession, group,
 * feature type, gene name and location, plus an ordered array of Hsp alignments, with a compareTo
 * that lets arrays of hits be sorted by one of several keys. The key is the static sortID shared
 * by every Hit, so setSortID must be called before Arrays.sort or Collections.sort, and it governs
 * every sort that follows until changed. Keys 1, 2, 4 and 8 read hsps[0], so each compared hit
 * needs at least one Hsp; key 8 also sets Hsp's own shared sort key and reorders the hsps arrays
 * it reads.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class Hit implements Comparable
{
    private int hitNumber;
    /**
     * String fields start as empty strings, so compareStr on definition, groupId or featureType
     * meets null only if a setter stored one.
     */
    private String id = "";
    private String definition = "";
    private String accession = "";
    private int length;
    /**
     * Starts as an empty array rather than null, so addHsp can copy it on the first call.
     */
    private Hsp[] hsps = new Hsp[0];
    /**
     * The top* values are kept as the text they were set with; nothing here parses them.
     */
    private String topEvalue;
    private String topBitScore;
    private String topQueryFrom;
    private String topQueryTo;
    private String groupId = "";
    private String featureType = "";
    private boolean ncbiSeqFlag;
    private String giNumber = "";
    private String linkParameter = "";
    private int pecId = 0;
    /**
     * Static, so one value controls compareTo for every Hit; the default 0 orders by hitNumber
     * ascending.
     */
    private static int sortID = 0;
    private String geneName = "";
    private String location = "";
    private int bacteriaId;
    /**
     * Set separately and not derived from hsps.length, so the two can differ.
     */
    private int totalHspCount = 0;

    public void addHsp(Hsp hsp)
    {
        // Rebuilds the array with one more slot: existing Hsps are copied in order and the new one
        // goes last, e.g. a hit with 2 Hsps ends with 3, the added one at index 2; duplicates are
        // not checked.
        Collection hspCol = new ArrayList();
        for (int i = 0; i < hsps.length; i++)
        {
            hspCol.add(hsps[i]);
        }
        hspCol.add(hsp);
        hsps = new Hsp[hspCol.size()];
        hsps = (Hsp[]) hspCol.toArray(new Hsp[0]);
    }

    public int getHitNumber()
    {
        return hitNumber;
    }

    public String getDefinition()
    {
        return definition;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getFeatureType()
    {
        return featureType;
    }

    public String getGiNumber()
    {
        return giNumber;
    }

    public int getPecId()
    {
        return pecId;
    }

    public int getLength()
    {
        return length;
    }

    public void setHitNumber(int newHitNumber)
    {
        hitNumber = newHitNumber;
    }

    public void setDefinition(String newDefinition)
    {
        definition = newDefinition;
    }

    public void setGroupId(String groupID)
    {
        groupId = groupID;
    }

    public void setFeatureType(String newFeatureType)
    {
        featureType = newFeatureType;
    }

    public void setGiNumber(String newNcbiID)
    {
        giNumber = newNcbiID;
    }

    public void setPecId(int newPecID)
    {
        pecId = newPecID;
    }

    public void setLength(int newLength)
    {
        length = newLength;
    }

    /**
     * Writes the shared key; compareTo handles 0 to 5, 7 and 8.
     */
    public static void setSortID(int newSortID)
    {
        sortID = newSortID;
    }

    public String getTopEvalue()
    {
        return topEvalue;
    }

    public void setTopEvalue(String topEvalue)
    {
        this.topEvalue = topEvalue;
    }

    public String getTopBitScore()
    {
        return topBitScore;
    }

    public String getTopQueryFrom()
    {
        return topQueryFrom;
    }

    public String getTopQueryTo()
    {
        return topQueryTo;
    }

    public void setTopBitScore(String topBitScore)
    {
        this.topBitScore = topBitScore;
    }

    public void setTopQueryFrom(String topQueryFrom)
    {
        this.topQueryFrom = topQueryFrom;
    }

    public void setTopQueryTo(String topQueryTo)
    {
        this.topQueryTo = topQueryTo;
    }

    public String getAccession()
    {
        return accession;
    }

    public String getId()
    {
        return id;
    }

    public void setAccession(String accession)
    {
        this.accession = accession;
    }

    public void setId(String id)
    {
        this.id = id;
    }
    
    public Hsp[] getHsps()
    {
        return hsps;
    }

    public void setHsps(Hsp[] hsps)
    {
        this.hsps = hsps;
    }

    public boolean isNcbiSeqFlag()
    {
        return ncbiSeqFlag;
    }
    
    public void setNcbiSeqFlag(boolean ncbiSeqFlag)
    {
        this.ncbiSeqFlag = ncbiSeqFlag;
    }

    public String getLinkParameter()
    {
        return linkParameter;
    }
    
    public void setLinkParameter(final String linkParameter)
    {
        this.linkParameter = linkParameter;        
    }

    public int compareTo(Object sHit)
    {
        // Keys not handled below leave r at 0, so every pair compares equal and a stable sort
        // keeps the input order.
        int r = 0;

        if (sortID == 0)
        {
            r = compareInt(hitNumber, ((Hit) sHit).hitNumber, 0);
        }
        else if (sortID == 1)
        {
            // Descending by the first Hsp's bit score, parsed from its text; a bit score that is
            // not a float string makes Float.valueOf throw NumberFormatException.
            r = compareFloat(Float.valueOf(hsps[0].getBitScore()).floatValue(), Float.valueOf(((Hit) sHit).hsps[0].getBitScore()).floatValue(), 1);
        }
        else if (sortID == 2)
        {
            // Ascending by the lower query coordinate of each hit's first Hsp.
            r = compareInt(hsps[0].getQueryStartBp(), ((Hit) sHit).hsps[0].getQueryStartBp(), 0);
        }
        else if (sortID == 3)
        {
            r = compareStr(definition, ((Hit) sHit).definition);
        }
        else if (sortID == 4)
        {
            // Descending by the first Hsp's alignment length, so the longest alignment comes
            // first.
            r = compareInt(hsps[0].getAlignLength(), ((Hit) sHit).hsps[0].getAlignLength(), 1);
        }
        else if (sortID == 5)
        {
            // Both ids non-empty and all digits compare as numbers, so "9" sorts before "10";
            // otherwise a case-insensitive string compare is used, where "10" would precede "9". A
            // digit string beyond the int range makes parseInt throw NumberFormatException.
            if (StringUtils.isNumeric(this.groupId)
                    && StringUtils.isNumeric(((Hit) sHit).groupId) && !StringUtils.isEmpty(this.groupId) && !StringUtils.isEmpty(((Hit) sHit).groupId))
                 r = compareInt(Integer.parseInt(this.groupId), Integer.parseInt(((Hit) sHit).groupId), 0);
            else 
                r = compareStr(groupId, ((Hit) sHit).groupId);
        }
        else if (sortID == 7)
        {
            r = compareStr(featureType, ((Hit) sHit).featureType);
        }
        else if (sortID == 8)
        {
            // Sets the shared Hsp sort key and reorders both hits' arrays in place, ascending by
            // bit score, so each hsps[0] becomes that hit's lowest score.
            Hsp.setSortId(8);
            Arrays.sort(hsps);
            Arrays.sort(((Hit) sHit).hsps);
            r = compareFloat(Float.valueOf(hsps[0].getBitScore()).floatValue(), Float.valueOf(((Hit) sHit).hsps[0].getBitScore()).floatValue(), 0);
        }

        return r;
    }

    /*
     * @param a
     * @param b
     * @param order 0:asc 1:desc
     * @return
     */
    private int compareInt(int a, int b, int order)
    {
        // Returns -1, 0 or 1 for a below, equal to or above b, then flips the sign when order is
        // 1, e.g. compareInt(3, 5, 1) gives -1 then 1, so larger values sort first.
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
        // Same scheme for floats; if either value is NaN both tests fail, so rank ends at -1
        // whichever side holds the NaN.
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

    private int compareStr(String a, String b)
    {
        // Case-insensitive, so "abc" and "ABC" tie; a null a throws NullPointerException.
        return a.compareToIgnoreCase(b);
    }

    public String getGeneName()
    {
        return geneName;
    }

    public void setGeneName(String geneName)
    {
        this.geneName = geneName;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public int getBacteriaId()
    {
        return bacteriaId;
    }

    public void setBacteriaId(int bacteriaId)
    {
        this.bacteriaId = bacteriaId;
    }

    public int getTotalHspCount()
    {
        return totalHspCount;
    }

    public void setTotalHspCount(final int totalHspCount)
    {
        this.totalHspCount = totalHspCount;
    }

}
