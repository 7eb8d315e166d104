/*
 * Left-pads the number with spaces to the digit count of the genome length: scale 500 with genome
 * length 120000 gives "   500". A scale with as many digits or more comes back unpadded.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.util;

public class StringUtils {
	/**
	 * 表示に不自然がでないようにmapの数字にスペースを追加して返す
	 * そのため、ゲノム長を使用する
	 * */
	public static String adjustScaleString(int scale, int genomeLength){
		String retString = Integer.toString(scale);
		int strLength = retString.length();
		int genomeStrLength = Integer.toString(genomeLength).length();
		int gap = genomeStrLength - strLength;
		
		StringBuffer spaces = new StringBuffer();
		while(spaces.length() < gap){
			spaces.append(" ");
		}
		retString = spaces.toString() + retString;
		return retString;
	}
}
