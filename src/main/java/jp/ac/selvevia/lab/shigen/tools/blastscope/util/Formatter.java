/*
 * Static string helpers for display, HTML cells, sequence wrapping, fixed-width text and query
 * building. Null-like input ("-", empty or null) is mapped to "", "&nbsp;" or back to "-". The
 * sentinel -9999 becomes a non-breaking space. Several helpers build on others:
 * setHtmlStringFormat on setStringFormat, makeSearchQuery on modifySearchValue,
 * makeReferenceIdLink on changeInt, and removeHtmlTags and permutationNewLineCode on the regex
 * replacement in permutation. No state is kept between calls apart from the "-" marker and the
 * search-character list.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.SymbolList;

/**
 *  String formatting helpers for display, HTML output and search queries.<br>
 */
public class Formatter{
    /**
     * Marker that isNullString and setStringFormat treat like null; checkString maps null and ""
     * to this same text.
     */
    private static String NULL_STRING = "-";
    /**
     * Each entry is a regex compiled by modifySearchValue; every "&", "(", ")", "[", "]" or double
     * quote in a search value is replaced by "?".
     */
    private static final String[] badSearchValues = {"\\&", "\\(", "\\)", "\\[", "\\]", "\"",};

    /**
     * Null is tested first, so equals is never called on null; true for null, "-" or "", and false
     * for whitespace such as " ".
     */
    public static boolean isNullString(String string){
        if (string == null || string.equals(NULL_STRING) || string.equals("")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 	Set a "&lt;br&gt;" after every sixty characters of the sequence.<br>
     * @param	wkSequence	a sequence.<br>
     * @return	sequence with a line break every sixty characters.<br>
     */	
    public static String setSequenceFormat(String wkSequence){
		String resultSequence = "";
		// Copies one character per step, with i running from 1 to the length, and appends "<br>"
		// after every 60th character: 61 characters give one "<br>" after the 60th, and 120
		// characters end with "<br>". Empty input returns "".
		for (int i = 1; i != wkSequence.length() + 1; i++) {
		    resultSequence = resultSequence + wkSequence.substring(i - 1, i);
		    if (i % 60 == 0) {
		        resultSequence = resultSequence + "<br>";
            }
        }
        return resultSequence;
    }

    /**
     *  Set a newline symbol after every sixty characters of the sequence.<br>
     * @param	wkSequence	a sequence.<br>
     * @return	sequence with a newline every sixty characters.<br>
     */	
    public static String setFASTAFormat(String wkSequence){
        String resultSequence = "";
		// Same walk as setSequenceFormat with "\n" as the break, so a 120-character sequence ends
		// with a newline.
		for (int i = 1; i != wkSequence.length() + 1; i++) {
		    resultSequence = resultSequence + wkSequence.substring(i - 1, i);
		    if (i % 60 == 0) {
		        resultSequence = resultSequence + "\n";
		    }
        }
        return resultSequence;
    }

    /**
     *  It sets for display whether starting value is null or not.<br>
     * @param	wkString	a string.<br>
     * @return	the string is "". If a case that starting value is null or "-".<br>
     */	
    public static String setStringFormat(String wkString){
        String resultString = "";
        // Null and "-" both become ""; any other text, including " ", is returned as given.
        if (wkString == null){
            resultString = "";
        } else if (wkString.equals(NULL_STRING)) {
            resultString = "";
        } else {
            resultString = wkString;
        }
        return resultString;
    }

    /**
     *  Returns the value if it is negative, otherwise 0.<br>
     * @param	wkInt	a integer.<br>
     * @return	the negative value or 0.<br>
     */	
    public static int setIntFormat(int wkInt){
        // Keeps only negative values: -3 stays -3, while 0 and 5 both give 0.
        int resultInt = 0;
        if (wkInt < 0){
            resultInt = wkInt;
        }
        return resultInt;
    }

    /**
     *  It sets for display whether starting value is null or not in HTML format.<br>
     * @param	wkString	a string(type is String).<br>
     * @return	wkString	a returning string.<br>
     */
    public static String setHtmlStringFormat(String wkString){
        String resultString = "";
        // Delegates to setStringFormat, so null, "-" and "" all end up as "&nbsp;".
        String workString = setStringFormat(wkString);
        if (workString.equals("")){
            resultString = "&nbsp;";
        } else {
            resultString = workString;
        }
        return resultString;
    }

    /**
     *  It sets for display whether starting value is -9999 or not in HTML format.<br>
     * @param	wkInt	a value(type is int).<br>
     * @return	wkString	a returning string.<br>
     */	
    public static String setHtmlFormat(int wkInt){
        String resultString = "";
        // Only exactly -9999 renders as "&nbsp;"; every other value, including 0, goes through
        // String.valueOf.
        if (wkInt == -9999){
            resultString = "&nbsp;";
        } else {
            resultString = String.valueOf(wkInt);
        }
        return resultString;
    }

    /**
     *  It sets for display whether starting value is -9999 or not in HTML format.<br>
     * @param	wkFloat	a value(type is float).<br>
     * @return	wkString	a returning string.<br>
     */	
    public static String setHtmlFormat(float wkFloat){
        String resultString = "";
        // -9999 is exactly representable as a float, so -9999.0f matches while -9999.5f prints as
        // a number; String.valueOf switches to exponent form for small magnitudes, e.g. "1.0E-5".
        if (wkFloat == -9999){
            resultString = "&nbsp;";
        } else {
            resultString = String.valueOf(wkFloat);
        }
        return resultString;
    }

    /**
     *  It sets for display whether starting value is -9999 or not in HTML format.<br>
     * @param	wkDouble	a value(type is double).<br>
     * @return	wkString	a returning string.<br>
     */	
    public static String setHtmlFormat(double wkDouble){
        String resultString = "";
        // Same exact comparison on a double; -9999.0 matches and -9999.001 does not.
        if (wkDouble == -9999){
            resultString = "&nbsp;";
        } else {
            resultString = String.valueOf(wkDouble);
        }
        return resultString;
    }

    /**
     *  URL-encodes the string as UTF-8
     */
    public static String setStringEncoding(String originString) {
        String returnString = "";
        try {
            // Spaces become "+" and reserved characters are percent-encoded: "a b&c" gives
            // "a+b%26c". Any exception yields the literal "error".
            returnString = URLEncoder.encode(originString,"UTF-8");
        } catch (Exception exc) {
            returnString = "error";
        }
        return returnString;
    }
    /**
     *	obtain direction ward
     */
    public static String getDirectionWard(int index){
        String word = "";
        // Only index 0 gives "5'"; every other value, negatives included, gives "3'".
        if (index == 0){
            word = "5'";
        } else {
            word = "3'";
        }
        return word;
    }

    public static String setHtmlLink(String link, String linkTargetString, String target){
        String returnString = "";
        // Link, text and target are inserted as given, without escaping: ("x.html", "X", "_blank")
        // gives <a href="x.html" target="_blank">X</a>.
        returnString = "<a href=\"" + link + "\"";
        // A null or empty target leaves out the target attribute.
        if (target != null && !target.equals("")){
            returnString = returnString + " target=\"" + target + "\"";
        }
        returnString = returnString + ">" + linkTargetString + "</a>";
        return returnString;
    }


    /**
     * re-decode ISO-8859-1 bytes as Shift_JIS Japanese
     * @param inString
     * @return String
     */    
    public static String changeUtf8ToSjis(String inString){
        String returnString = "";
        try{
	    // Each char is turned back into its ISO-8859-1 byte, and the resulting bytes are decoded
	    // as Shift_JIS. This recovers Japanese text whose Shift_JIS bytes had been read one byte
	    // per char. Chars above U+00FF turn into "?" bytes first.
	    returnString = new String(inString.getBytes("8859_1"),"Shift_JIS");
        } catch (UnsupportedEncodingException ex) {
            returnString = "-";
        }
        return returnString;
    }    

    /**
     * check referenceID is integer, char or ""
     * @param baseReferenceID
     * @return boolean
     */
    public static boolean checkReferenceID(String baseReferenceID){
	// True only if the whole string parses as an int: "12" and "-3" pass, while "12a", "", null
	// and values beyond int range fail.
	boolean boolReferenceID = true;
        try{
            Integer.parseInt(baseReferenceID);
            boolReferenceID = true;
        } catch (Exception e) {
            boolReferenceID = false;
	}
        return boolReferenceID;
    }    

    /**
     * The replacement text follows Matcher.replaceAll rules, so "$" and "\" in it are special; the
     * pattern is compiled anew on every call.
     */
    public static String permutation(String target, String before, String after) {
        // replace every match of the regex "before" with "after"
        Pattern p = Pattern.compile(before);
        Matcher m = p.matcher(target);
        return m.replaceAll(after);    
    }

    public static String permutationNewLineCode(String htmlString){
        // Matches line feeds only, so "a\r\nb" becomes "a\r<br>b".
        String returnString = Formatter.permutation(htmlString, "\\n", "<br>");
        return returnString;
    }

    public static String removeHtmlTags(String htmlString){
        // Strips only tags made of optional non-word characters followed by word characters, such
        // as "<b>", "<br>" or "</td>". "<br/>" and tags with attributes, such as <a href="x">, do
        // not match and stay.
        String returnString = Formatter.permutation(htmlString, "<\\W*\\w*>","");
        return returnString;
    }

    /**
     * change leading integer part of string to integer 
     * @param in
     * @return integer
     */    
    public static int changeInt(String in) {
        int out = 0;
        int workInt = 0;
        String workData = "";
        int work = in.length();
        // Reads characters from the left until the first one that is not a digit: "007x" gives 7,
        // while "abc" and "-5" give 0, because a lone "-" does not parse.
        for(int i = 0; i != work; i++){
            try {
                workInt = Integer.parseInt(in.substring(i, i + 1));
                workData = workData + String.valueOf(workInt);
            } catch (Exception se){
                break;
            }
        }
        // With no leading digits the result is 0 rather than a parse error; a digit run beyond int
        // range still makes the parse below throw NumberFormatException.
        if (workData.equals("")){
            workData = "0";
	}
        out = Integer.parseInt(workData);
        return out;
    }

    /**
     * A string shorter than max is returned unchanged; any string of length max or more is cut to
     * max-2 characters plus "..". ("abcdef", 5) and ("abcde", 5) both give "abc..". If the string
     * reaches max, max must be at least 2.
     */
    public static String makeStringAdjust(String string, int max){
        int stringLength = string.length();
        String result = "";
        if (stringLength < max){
    	    result = string;
        } else if (stringLength >= max){
            result = string.substring(0, max - 2) + "..";
        }
        return result;
    }

    /**
     * A string of exactly max length is returned unchanged, and a longer one is truncated like the
     * two-argument form. A shorter one is padded with spaces to exactly max: align 0 centres, 1
     * pads on the right and 2 pads on the left. Any other align value returns the short string
     * unpadded.
     */
    public static String makeStringAdjust(String string, int max, int align){
        int stringLength = string.length();
        String result = "";
        if (stringLength == max){
    	    result = string;
        } else if (stringLength > max){
            result = 
		string.substring(0, max - 2) + "..";
        } else {
            int gapCount = max - string.length();
            String leftString = "";
            String rightString = "";
            if (align == 0){
            // center
                if (gapCount % 2 == 1){
                    rightString = rightString + " ";
                }
                while (true){
                    if ((rightString.length() + 
			 leftString.length()) == gapCount){
                        break;
                    } else {
                        rightString = rightString + " ";
                        leftString = leftString + " ";
                    }
		}
            } else if (align == 1){
            // left
                while (true){
                    if (rightString.length() == gapCount){
                        break;
                    } else {
                        rightString = rightString + " ";
                    }
		}
            } else if (align == 2){
            // right
                while (true){
                    if (leftString.length() == gapCount){
                        break;
                    } else {
                        leftString = leftString + " ";
                    }
		}
            }
            result = leftString + string + rightString;
        }
        return result;
    }

    public static String setMark(String baseString, String mark, int max){
        // Returns only the filler, mark repeated (max minus the length of baseString) times:
        // ("abc", "*", 6) gives "***". A count of zero or less gives "".
        int count = max - baseString.length();
        String returnString = "";
        for(int i = 0; i < count; i++){
            returnString = returnString + mark;
        }
        return returnString;
    }

    /**
     * Inverse of setStringFormat: null and "" become "-", and any other value, "-" included, comes
     * back as given.
     */
    public static String checkString(String checkString){
	String retCheckString = "";
        if (checkString == null){
            retCheckString = "-";
        } else if(checkString.equals("")){
            retCheckString = "-";
        } else {
            retCheckString = checkString;
        }
        return retCheckString;
    }

    public static String modifySearchValue(String value){
        // Trims first, then replaces each listed character with "?": " (a&b) " gives "?a?b?". Null
        // input throws.
        String retValue = value.trim();
        for(int i = 0; i < badSearchValues.length; i++){
            Pattern p = Pattern.compile(badSearchValues[i]);
            Matcher m = p.matcher(retValue);
                retValue = m.replaceAll("?");
        }
        return retValue;
    }             
    
    public static String makeSearchQuery(String target, String value){
        // ("name", "abc") gives (name.strRep ~~"&i*abc*"), with the value cleaned by
        // modifySearchValue first.
        String searchQuery = "(" + target + ".strRep ~~\"&i*" + modifySearchValue(value) + "*\")";
        return searchQuery;
    }
    
    public static String makeSearchQuery(String target, int value){
        String sign = " == ";
        String searchQuery = "";
        // A leading '!', '>' or '<' picks the operator and is dropped from the field name:
        // (">len", 5) gives "(len > 5)". An empty target throws.
        if(target.substring(0,1).equals("!")){
            sign = " != ";
            target = target.substring(1);
        } else if(target.substring(0,1).equals(">")){
            sign = " > ";
            target = target.substring(1);
        } else if(target.substring(0,1).equals("<")){
            sign = " < ";
            target = target.substring(1);
        }
        // Only the first character is checked for an operator, so ("!>len", 5) gives "(>len !=
        // 5)".
        searchQuery = "(" + target + sign + value + ")";
        return searchQuery;
    }
    
    public static String makeSearchQuery(String target, int value, String evaluation){
        String searchQuery = "";
    	// Calls equals on evaluation, so null throws. ("len", 5, "ge") gives "(len >= 5)", and an
    	// unrecognised code returns "".
    	if(evaluation.equals("eq") || evaluation.equals("")){
    	    searchQuery = "(" + target + " == " + value + ")";
    	} else if(evaluation.equals("ne")){
    	    searchQuery = "(" + target + " != " + value + ")";
    	} else if(evaluation.equals("ge")){
    	    searchQuery = "(" + target + " >= " + value + ")";
    	} else if(evaluation.equals("le")){
    	    searchQuery = "(" + target + " <= " + value + ")";
    	} else if(evaluation.equals("gt")){
    	    searchQuery = "(" + target + " > " + value + ")";
    	} else if(evaluation.equals("lt")){
    	    searchQuery = "(" + target + " < " + value + ")";
    	}
        return searchQuery;
    }
    
    /**
     * Scans for "{...}" groups. Each comma-separated token inside a group is trimmed, and if
     * changeInt gives a nonzero leading number, the token is wrapped in a link to linkURL plus
     * that number. ("see {12, x3}", "ref?id=") gives see {<a href="ref?id=12">12</a>,x3}; spaces
     * after commas are dropped, and StringTokenizer skips empty tokens.
     */
    public static String makeReferenceIdLink(String baseString, String linkURL){
        String retStr = "";
        String[] linkStr = new String[3];
        String baseStr = baseString;
	
        linkStr[0] = "<a href=\"" + linkURL;
        linkStr[1] = "\">";
        linkStr[2] = "</a>";
        while(baseStr.length() > 0){
            int sIndex = baseStr.indexOf("{");
            int eIndex = baseStr.indexOf("}");
            // With no "{" or no "}" left, the remaining text is copied verbatim and the scan ends.
            if(sIndex == -1 || eIndex == -1){
                retStr = retStr + baseStr;
                break;
            } else {
                // When "}" comes before "{", the text before that "{" is copied and scanning
                // resumes just after it.
                if(sIndex < eIndex){
                    String refID = baseStr.substring(sIndex + 1, eIndex);
                    StringTokenizer token = new StringTokenizer(refID, ",");
                    retStr = retStr + baseStr.substring(0, sIndex);
                    retStr = retStr + "{";
                    while(token.hasMoreTokens()) {
                        String wkToken = token.nextToken();
                        wkToken = wkToken.trim();
                        int workRefID = changeInt(wkToken);
                        if(workRefID != 0){
                            retStr = retStr + linkStr[0] + workRefID + linkStr[1] + wkToken + linkStr[2];
                        } else {
                            retStr = retStr + wkToken;
                        }
                        if(token.hasMoreTokens()){
                            retStr = retStr + ",";
                        }
                    }
                    retStr = retStr + "}";
                    baseStr = baseStr.substring(eIndex + 1);                        
                } else {
                    retStr = retStr + baseStr.substring(0, sIndex);
                    baseStr = baseStr.substring(sIndex + 1);
                }
            }
            
        }
        return retStr;
    }            
    
    /**
     * Returns its argument unchanged.
     */
    public static String formatTopEValue(String eValue){
        return eValue;
    }        

	/**
	 * Builds a BioJava DNA sequence, takes the reverse complement in upper case, then reverses the
	 * string again. The net result is the complement in the original order: "AACG" becomes "CGTT",
	 * then "TTGC".
	 */
	public static String formatToReverse(String sequence){
        try {
            Sequence dna = DNATools.createDNASequence(sequence,"dna");
            SymbolList r_dna = DNATools.reverseComplement(dna);
            StringBuffer str = new StringBuffer(r_dna.seqString().toUpperCase());
            return str.reverse().toString();
        } catch(IllegalSymbolException e) {
            e.printStackTrace();
        } catch(IllegalAlphabetException e2) {
            e2.printStackTrace();
        }

        // Reached only after a caught exception, such as a non-DNA symbol; the input is returned
        // unchanged.
        return sequence;
	}
}
