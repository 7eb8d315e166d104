/*
 * Static helpers for the report and its images: writing a whole image, or horizontal strips of it,
 * to files; formatting scale labels and fixed-width text; building the opening tag of an NCBI
 * entry link; splitting slash-separated paths into directory and base name; and naming image maps.
 * The methods hold no state and do not call one another.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.List;

import jp.ac.selvevia.lab.shigen.html.bean.ClickableImage;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class BlastCommon {

	/**
	 * Base name for image maps; getImageMapName2Seq appends an underscore and the sub-image
	 * number, so 3 gives detailViewMap_3.
	 */
	private final static String HTML_IMAGE_MAP_NAME = "detailViewMap";
	
	/**
	 * imageFile 作成
	 */
	public static void makeImageFile(BufferedImage image, String fileName) {

		try {
			// Any failure while writing is printed and not rethrown, so callers get no signal that
			// the file is missing.
			Jimi.putImage(image, fileName);
		}
		catch(Exception e) {
		  System.out.println("  imageFileMake() Exception : " + e);
			e.printStackTrace();
		}
	}
	

	/**
	 * Create splited image files
	 * @param image
	 * @param clickableImageList
	 * @param wkSubimageHeight
	 * @param imageWidth
	 * @param fileOutputDir
	 */
	public static void makeSubimageFile(BufferedImage image, 
			 		List clickableImageList,
			 		int wkSubimageHeight,
			 		int imageWidth,
			 		String fileOutputDir) {
		
		// loop start. 分割画像の生成を行う。
		for (int i=0; i<clickableImageList.size(); i++) {
			
			// Strip i starts at i times the strip height, and the last strip is cut short at the
			// image bottom. Example: a 250-pixel image with 100-pixel strips and three entries
			// gives strips at y 0, 100 and 200, the last 50 pixels high.
			int subimageY = i * wkSubimageHeight;
			int subimageHeight = wkSubimageHeight;
			// The list must not hold more entries than there are strips, or the clipped height is
			// zero or negative and getSubimage throws.
			if (image.getHeight() < subimageY + subimageHeight) {
				subimageHeight = image.getHeight() - subimageY;
			}
			// 分割画像を作る。
			BufferedImage subimage = image.getSubimage(0, 
									(i * wkSubimageHeight),
									imageWidth, 
									subimageHeight);
			try {
				// The path is fileOutputDir joined directly to the entry's src, so the directory
				// needs its trailing slash, as getFileDir returns it; each entry must be a
				// ClickableImage or the cast fails.
				Jimi.putImage(subimage, fileOutputDir + ((ClickableImage)clickableImageList.get(i)).getSrc());
			}
			catch(JimiException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Scale 用の文字列を作成
	 * @param baseInt
	 * @return
	 */
	public static String makeScaleLabel(int baseInt) {
		
		// The pattern shows up to three decimals and drops trailing zeros: 1500 gives 1.5K,
		// 2500000 gives 2.5M and 1234567 gives 1.235M, while 999 or any negative value is printed
		// as is.
		DecimalFormat form = new DecimalFormat("0.###");
		String returnString;
		if (baseInt >= 1000000000) {
			returnString = String.valueOf(form.format(baseInt /1000000000f)) + "G";
		}
		else if (baseInt >= 1000000) {
			returnString = String.valueOf(form.format(baseInt /1000000f)) + "M";
		}
		else if (baseInt >= 1000) {
			returnString = String.valueOf(form.format(baseInt /1000f)) + "K";			
		}
		else {
			returnString = String.valueOf(baseInt);
		}
		
		return returnString;
	}
	
	/**
	 * 対象の文字列を max 文字に調整する。
	 * align で中央寄せ(0)、左寄せ(1)、右寄せ(2)を指定する。
	 * @param string
	 * @param max
	 * @param align
	 * @return
	 */
	public static String makeStringAdjust(String string,
		 								int max,
		 								int align) {
		int stringLength = string.length();
		String result = "";
		if (stringLength == max) {
			result = string;	
		}
		else if (stringLength > max) {
			// An over-long string is cut to max - 2 characters plus two dots, so the result stays
			// max characters wide; this needs max of at least 2.
			result = string.substring(0, max -2) + "..";
		}
		else {
			int gapCount = max - string.length();
			String leftString = "";
			String rightString = "";
		  	// Centring puts the odd space, if any, on the right, then adds spaces in pairs; abc
		  	// with max 8 has a gap of 5 and becomes two spaces, abc, three spaces.
		  	if (align == 0) {
		  		//中央寄せ
		  		if (gapCount % 2 == 1) {
		  			rightString += " ";
		  		}
		  		while(true) {
		  			if ((rightString.length() + leftString.length()) != gapCount) {
		  				rightString += " ";
		  				leftString += " ";
		  			}
		  			else {
		  				break;
		  			}
		  		}
		  	}
		  	else if (align == 1) {
		  		//左寄せ
		  		while(true) {
		  			if (rightString.length() != gapCount) {
		  				rightString += " ";
		  			}
		  			else {
		  				break;
		  			}
		  		}
		  	}
		  	else if (align == 2) {
		  		//右寄せ
		  		while(true) {
		  			if (leftString.length() != gapCount) {
		  				leftString += " ";
		  			}
		  			else {
		  				break;
		  			}
		  		}
		  	}
		  	// An align value other than 0, 1 or 2 leaves both sides empty, so a short string comes
		  	// back unpadded.
		  	result = leftString + string + rightString;
		}
		return result;
	}
	
  /**
   * ID に対してNCBIへのリンクを作成するメソッド
   * gi number にリンクする。
   * @param hit Hit Object
   * @param program  BLAST strategy
   * @return NCBI 詳細情報へのリンク
   */
  public static String makeNcbiLink(Hit hit, String program) {
    String seqType = "nucleotide";
    // Only the exact values blastx and blastp select the protein database; every other program
    // value uses nucleotide.
    if(program.equals("blastx") || program.equals("blastp")) {
      seqType = "protein";        
    }
    // Only the opening anchor tag is returned, linking by gi number with the accession as search
    // term; the caller adds the link text and the closing tag.
    String retString = new StringBuffer("<a href=\"")
           .append("http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=")
           .append(seqType)
           .append("&list_uids=")
           .append(hit.getGiNumber())
           .append("&dopt=GenBank&term=")
           .append(hit.getAccession())
           .append("&qty=1\" target=\"_blank\">")
           .toString();
    return retString;
  }
  
  /**
   * UNIX(Linux) を想定したファイル名から拡張子を除いたファイル前部分を返す。
   * @param filePath (full path)
   * @return file name prefix.
   */
	public static String getFileNamePrefix(String filePath){
		String fileName = "";
		String prefix = "";
		PatternCompiler compiler = new Perl5Compiler();
		PatternMatcher matcher = new Perl5Matcher();
		Pattern pathPattern = null;
		Pattern filePattern = null;
		
		try {
			// Greedy groups split at the last slash, then the file name at its last dot:
			// /data/run/result.xml gives result.xml and then result, and a.b.c gives a.b. A name
			// with no dot, or one such as .bashrc whose only dot comes first, is returned whole.
			pathPattern = compiler.compile("(.+)\\/([^\\/]+)");
			filePattern = compiler.compile("(.+)\\.(.+)");
		} catch (MalformedPatternException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// The path pattern needs at least one character before the last slash, so /x does not
		// split and the whole string is treated as the file name.
		if(matcher.matches(filePath, pathPattern)) {
			MatchResult result = matcher.getMatch();
			fileName = result.group(2);
		}
		else {
			fileName = filePath;
		}
		
		if(matcher.matches(fileName, filePattern)) {
			MatchResult result = matcher.getMatch();
			prefix = result.group(1);
		}
		else {
			prefix = fileName;
		}
		
		return prefix;
	}
	
	/**
	 * UNIX(Linux) を想定したファイル名の直前のディレクトリを返す
	 * @param filePath (full path)
	 * @return
	 */
	public static String getFileDir(String filePath){
		String dir = "";
		PatternCompiler compiler = new Perl5Compiler();
		PatternMatcher matcher = new Perl5Matcher();
		Pattern pathPattern = null;
		
		try {
			// Keeps everything up to and including the last slash, so /data/run/result.xml gives
			// /data/run/. A path with no slash, one ending in a slash, or one whose only slash is
			// its first character yields an empty string.
			pathPattern = compiler.compile("(.+\\/)[^\\/]+");
		} catch (MalformedPatternException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		if(matcher.matches(filePath, pathPattern)) {
			MatchResult result = matcher.getMatch();
			dir = result.group(1);
		}
		
		return dir;
	}
	
	/**
	 * sub-image ごとの imageMap 名を返す
	 * @param subimageNumber
	 * @return
	 */
	public static String getImageMapName2Seq(int subimageNumber){
		return HTML_IMAGE_MAP_NAME + "_" + subimageNumber;
	}
	
}
