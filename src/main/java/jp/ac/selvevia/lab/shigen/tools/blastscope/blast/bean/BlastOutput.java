/*
 * Holds one parsed BLAST report as plain mutable state: the program and database names, the
 * query's id, definition, length and sequence, the search parameters, an array of Iteration
 * objects that in turn carry Hit and Hsp data, and an attached ClickableImage. Every field is
 * stored and read only through its paired accessor, with no validation and no derived values, so a
 * reader sees exactly what the filler stored. Fields left unset keep the Java defaults: null for
 * references, 0 for numbers.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean;

import jp.ac.selvevia.lab.shigen.html.bean.ClickableImage;

import org.biojava.bio.symbol.SymbolList;

public class BlastOutput
{
    /**
     * Text fields such as program, version and db stay null until their setters run, so a reader
     * that formats them must allow for null.
     */
    private String program;
    private String version;
    private String refersion;
    private String db;
    /**
     * Numeric query fields default to 0, which a reader cannot tell apart from a stored 0.
     */
    private int queryId;
    private String queryDef;
    private int queryLength;
    /**
     * Kept as a BioJava SymbolList rather than text; getQuerySequence hands back the stored
     * reference itself, not a copy.
     */
    private SymbolList querySequence;
    private String parametersMatrix;
    /**
     * Expect and include thresholds are held as float, so a stored value carries float precision
     * rather than the exact text the report gave.
     */
    private float parametersExpect;
    private float parametersInclude;
    /**
     * Match, mismatch and gap scores are plain ints that default to 0 until set.
     */
    private int parametersScMatch;
    private int parametersScMismatch;
    private int parametersGapOpen;
    private int parametersGapExtend;
    private String parametersFillter;
    private String parametersPattern;
    private String parametersEntrezQuery;
    private int taxonomyCount;
    /**
     * Held as one String and returned exactly as stored.
     */
    private String bl2seqStatics;
    /**
     * Stays null until setItetations is called, so a reader must check it before looping over the
     * iterations.
     */
    private Iteration[] itetations;
    private ClickableImage clickableImage;
    
    public int getQueryId()
    {
        return queryId;
    }

    public int getQueryLength()
    {
        return queryLength;
    }

    public int getTaxonomyCount()
    {
        return taxonomyCount;
    }

    public void setQueryId(int newQueryID)
    {
        queryId = newQueryID;
    }

    public void setQueryLength(int newQueryLength)
    {
        queryLength = newQueryLength;
    }

    public void setTaxonomyCount(int newTaxonomyCount)
    {
        taxonomyCount = newTaxonomyCount;
    }

    public String getDb()
    {
        return db;
    }

    public Iteration[] getItetations()
    {
        return itetations;
    }

    public String getParametersFillter()
    {
        return parametersFillter;
    }

    public String getParametersMatrix()
    {
        return parametersMatrix;
    }
    
    public String getProgram()
    {
        return program;
    }

    public String getQueryDef()
    {
        return queryDef;
    }

    public String getRefersion()
    {
        return refersion;
    }

    public String getVersion()
    {
        return version;
    }

    public void setDb(String db)
    {
        this.db = db;
    }

    /**
     * Stores the caller's array reference, so later writes into that array's slots show through
     * getItetations.
     */
    public void setItetations(Iteration[] iterations)
    {
        itetations = iterations;
    }

    public void setParametersFillter(String parametersFillter)
    {
        this.parametersFillter = parametersFillter;
    }

    public void setParametersMatrix(String parametersMatrix)
    {
        this.parametersMatrix = parametersMatrix;
    }

    public void setProgram(String program)
    {
        this.program = program;
    }

    public void setQueryDef(String queryDef)
    {
        this.queryDef = queryDef;
    }

    public void setRefersion(String refersion)
    {
        this.refersion = refersion;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public SymbolList getQuerySequence()
    {
        return querySequence;
    }

    /**
     * Stores the given reference unchanged; replacing it does not touch any earlier holder of the
     * old sequence.
     */
    public void setQuerySequence(SymbolList symbolList)
    {
        querySequence = symbolList;
    }

    public String getParametersEntrezQuery()
    {
        return parametersEntrezQuery;
    }

    public int getParametersGapExtend()
    {
        return parametersGapExtend;
    }
    
    public int getParametersGapOpen()
    {
        return parametersGapOpen;
    }

    public String getParametersPattern()
    {
        return parametersPattern;
    }

    public int getParametersScMatch()
    {
        return parametersScMatch;
    }
    
    public int getParametersScMismatch()
    {
        return parametersScMismatch;
    }

    public void setParametersEntrezQuery(final String parametersEntrezQuery)
    {
        this.parametersEntrezQuery = parametersEntrezQuery;
    }

    public void setParametersGapExtend(final int parametersGapExtend)
    {
        this.parametersGapExtend = parametersGapExtend;
    }

    public void setParametersGapOpen(final int parametersGapOpen)
    {
        this.parametersGapOpen = parametersGapOpen;
    }

    public void setParametersPattern(final String parametersPattern)
    {
        this.parametersPattern = parametersPattern;
    }

    public void setParametersScMatch(final int parametersScMatch)
    {
        this.parametersScMatch = parametersScMatch;
    }

    public void setParametersScMismatch(final int parametersScMismatch)
    {
        this.parametersScMismatch = parametersScMismatch;
    }
    
    public float getParametersExpect()
    {
        return parametersExpect;
    }

    public float getParametersInclude()
    {
        return parametersInclude;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this prefix.
     */
    public void setParametersExpect(final float parameterExpect)
    {
        parametersExpect = parameterExpect;
    }

    public void setParametersInclude(final float parametersInclude)
    {
        this.parametersInclude = parametersInclude;
    }

    public ClickableImage getClickableImage()
    {
        return clickableImage;
    }

    /**
     * Keeps the caller's ClickableImage reference as is; passing null clears it.
     */
    public void setClickableImage(ClickableImage image)
    {
        this.clickableImage = image;
    }

    public String getBl2seqStatics()
    {
        return bl2seqStatics;
    }

    public void setBl2seqStatics(String bl2seqStatics)
    {
        this.bl2seqStatics = bl2seqStatics;
    }
}
