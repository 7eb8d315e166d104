/*
 * Carries one iteration of a BLAST report, namely its number, its Hit array, an optional message
 * and the search statistics, each stored and returned unchanged by paired accessors.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean;

public class Iteration
{
    private int iterationNumber;
    /**
     * Null until setHits; the stored array is the caller's own, so sorting it with Hit's compareTo
     * reorders what getHits returns.
     */
    private Hit[] hits;
    /**
     * Null unless a message was set, so readers must allow for null.
     */
    private String message;
    private int statisticsDbNum;
    /**
     * Stored as text, unlike the numeric statistics beside it, and returned exactly as set.
     */
    private String statisticsDbLength;
    private int statisticsHspLength;
    /**
     * Effective space, kappa, lambda and entropy are floats and default to 0 when the report
     * supplied none.
     */
    private float statisticsEffSpace;
    private float statisticsKappa;
    private float statisticsLambda;
    private float statisticsEntropy;
    /**
     * Set on its own and not tied to hits.length, so the two may differ; it defaults to 0.
     */
    private int totalHitCount;

    public Hit[] getHits()
    {
        return hits;
    }

    public int getIterationNumber()
    {
        return iterationNumber;
    }

    public void setHits(Hit[] hits)
    {
        this.hits = hits;
    }

    public void setIterationNumber(int iterationNumber)
    {
        this.iterationNumber = iterationNumber;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getStatisticsDbLength()
    {
        return statisticsDbLength;
    }

    public int getStatisticsDbNum()
    {
        return statisticsDbNum;
    }

    public float getStatisticsEffSpace()
    {
        return statisticsEffSpace;
    }

    public float getStatisticsEntropy()
    {
        return statisticsEntropy;
    }

    public int getStatisticsHspLength()
    {
        return statisticsHspLength;
    }

    public float getStatisticsLambda()
    {
        return statisticsLambda;
    }
    
    public float getStatisticsKappa()
    {
        return statisticsKappa;
    }

    public void setStatisticsDbLength(String statisticsDbLength)
    {
        this.statisticsDbLength = statisticsDbLength;
    }

    public void setStatisticsDbNum(int statisticsDbNum)
    {
        this.statisticsDbNum = statisticsDbNum;
    }

    public void setStatisticsEffSpace(float statisticsEffSpace)
    {
        this.statisticsEffSpace = statisticsEffSpace;
    }

    public void setStatisticsEntropy(float statisticsEntropy)
    {
        this.statisticsEntropy = statisticsEntropy;
    }

    public void setStatisticsHspLength(int statisticsHspLength)
    {
        this.statisticsHspLength = statisticsHspLength;
    }

    public void setStatisticsLambda(float statisticsLambda)
    {
        this.statisticsLambda = statisticsLambda;
    }
    
    public void setStatisticsKappa(float statisticsKappa)
    {
        this.statisticsKappa = statisticsKappa;
    }

    public int getTotalHitCount()
    {
        return totalHitCount;
    }

    public void setTotalHitCount(int totalHitCount)
    {
        this.totalHitCount = totalHitCount;
    }
}
