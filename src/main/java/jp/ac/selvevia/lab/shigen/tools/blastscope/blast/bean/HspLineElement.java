/*
 * Holds drawing data for one line of Hsp marks: an int array sized at construction, a line height
 * starting at 0, an AWT legend color and an organism name, all read and replaced through accessors
 * with no checks.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean;

import java.awt.Color;

public class HspLineElement
{
    private int hspLineHeight = 0;
    private int[] hspArray;
    private Color legendColor;
    private String organismName;

    /**
     * The array starts zero-filled at the given length; a negative length throws
     * NegativeArraySizeException, and setHspArray may later swap in an array of another length.
     */
    public HspLineElement(int length)
    {
        hspArray = new int[length];
    }

    public int[] getHspArray()
    {
        return hspArray;
    }

    public void setHspArray(int[] hspArray)
    {
        this.hspArray = hspArray;
    }

    public int getHspLineHeight()
    {
        return hspLineHeight;
    }

    public void setHspLineHeight(int hspLineHeight)
    {
        this.hspLineHeight = hspLineHeight;
    }

    public Color getLegendColor()
    {
        return legendColor;
    }

    public void setLegendColor(Color legendColor)
    {
        this.legendColor = legendColor;
    }

    public String getOrganismName()
    {
        return organismName;
    }

    public void setOrganismName(String organismName)
    {
        this.organismName = organismName;
    }
}
