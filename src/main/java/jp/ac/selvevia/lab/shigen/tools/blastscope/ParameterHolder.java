/*
 * Holds, as one mutable object, the settings the BLAST result analysis reads: input and output
 * names, the run mode, link templates, image options and hit filters. Apart from the output prefix
 * and the alignment HTML name, each field is read and written through a plain getter and setter.
 * The prefix getter derives the name from the input file while download mode is on. The alignment
 * HTML name is built from that prefix. Bl2seqTextDataParser reads the input file name, the minimal
 * alignment length and the bl2seq flag from here, so these must be set before parsing. No method
 * here validates or range-checks a value.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.awt.Color;
import java.io.File;

/**
 * ブラストの結果分析のために必要な変数や定数を保持しておくクラス
 */
public class ParameterHolder {
  /**
   * Mutually exclusive values for the single mode field; setMode stores any int and never checks
   * it against these five.
   */
  public static final int MODE_NORMAL = 0;
  public static final int MODE_GROUP = 1;
  public static final int MODE_2SEQ = 2;
  public static final int MODE_2GBK = 3;
  public static final int MODE_DATAFILE = 4;
  
  /**
   * Display labels for six sort orders, each naming a field and its direction; sortId is a
   * separate int that this class never compares with these labels.
   */
  public static final String[] SORT_ELEMENT = {"hitNumber (ascending)",
      "bitScore (descending)", "queryFrom (ascending)", "definition (ascending)",
      "alignmentLength (descending)",
      "group discriminating string (ascending)" };

  /**
   * Defaults to MODE_NORMAL (0).
   */
  private int mode = MODE_NORMAL;

  /**
   * Null until set; getOutputFilePrefix dereferences it while isDownload is true, so it must be
   * set before the prefix or the alignment HTML name is requested in that mode.
   */
  private String inputFileName = null;

  /**
   * Returned by getOutputFilePrefix only after setDownload(false); while download mode is on, a
   * value set here is ignored.
   */
  private String outputFilePrefix = "";

  private String outputFilePath = "";

  private boolean isBrw = false;

  /**
   * The four link flags are independent switches; nothing in this class makes them exclusive.
   */
  private boolean linkToNcbiFlag = false;

  private boolean linkToDdbjFlag = false;

  private boolean linkToBRWFlag = false;

  private boolean linkToResourceFlag = false;

  private String linkUrl = "";

  /**
   * The link templates carry the token {$param}; this class stores them verbatim and never
   * substitutes that token.
   */
  private String ncbiLinkUrl = "http://www.ncbi.nlm.nih.gov/entrez/viewer.fcgi?db=nucest&id={$param}";

  private String ddbjLinkUrl = "http://xml.selvevia.ac.jp/rest/Invoke?service=GetEntry&method=getDDBJEntry&accession={$param}";

  private String brwLinkUrl = "http://resourcedb.nbrp.jp/searchAction.do?searchString={$param}";

  /**
   * Defaults to true, which makes getOutputFilePrefix derive the prefix from the input file name
   * instead of outputFilePrefix.
   */
  private boolean isDownload = true;

  private String imageFileNameSuffix = ".png";

  private int sortId = 0;

  private int imageWidth = 1000;

  /**
   * Off by default; the appointed start and end positions below are plain ints defaulting to 0,
   * and their order and range are not checked here.
   */
  private boolean areaMode = false;

  private int appointedQueryStartBp = 0;

  private int appointedQueryEndBp = 0;

  private boolean colorOptionFlag = false;

  /**
   * Has no initializer, so it is null until setHspMarkerColor is called.
   */
  private Color hspMarkerColor;

  private boolean markerRimFlag = true;

  private boolean completeIdentityMode = false;

  private int maxHitNumber = 0;

  private int maxHspNumber = 0;

  /**
   * Passed with the program name to Hsp.decideDirection for every HSP that Bl2seqTextDataParser
   * keeps.
   */
  private boolean bl2seqFlag = false;

  /**
   * In Bl2seqTextDataParser, 0 turns the length filter off, and any other value drops HSPs whose
   * alignment length, the denominator of the Identities line, is smaller. With 50, an HSP reported
   * as 40/45 is dropped and one reported as 50/60 is kept.
   */
  private int minimalAlinmentLength = 0;

  private int verticalShift = 0;

  private int verticalScale = 200;

  private String queryGeneInformationFile = null;

  private String targetGeneInformationFile = null;

  private String queryGbkFile = null;

  private String targetGbkFile = null;

  private String blastArg = null;

  /**
   * Has no initializer, so it starts false.
   */
  private boolean adjustGenomeMarkerHeight;
  
  private boolean tblastxFlag = false;
  
  /**
   * By default a comma-separated list of six column names; it is stored as given and not split
   * here.
   */
  private String dataFileContents = "Hit_num,Hit_def,Hit_len,Hsp_num,Hsp_score,Hsp_evalue";
  
  /**
   * The Java string is a backslash followed by a vertical bar, which as a regular expression
   * matches one literal vertical bar.
   */
  private String dataFileDefinitionSeparator = "\\|";
  
  private boolean allIterationDataFlag = false;

  public boolean isCompleteIdentityMode() {
    return completeIdentityMode;
  }

  public boolean isColorOptionFlag() {
    return colorOptionFlag;
  }

  public void setColorOptionFlag(boolean colorOptionFlag) {
    this.colorOptionFlag = colorOptionFlag;
  }

  public void setCompleteIdentityMode(boolean completeIdentityMode) {
    this.completeIdentityMode = completeIdentityMode;
  }

  public void setImageWidth(int imageWidth) {
    this.imageWidth = imageWidth;
  }

  public void setInputFileName(String inputFileName) {
    this.inputFileName = inputFileName;
  }

  public void setMarkerRimFlag(boolean markerRimFlag) {
    this.markerRimFlag = markerRimFlag;
  }

  public void setSortId(int sortId) {
    this.sortId = sortId;
  }

  public int getImageWidth() {
    return imageWidth;
  }

  public String getInputFileName() {
    return inputFileName;
  }

  public boolean isMarkerRimFlag() {
    return markerRimFlag;
  }

  public int getSortId() {
    return sortId;
  }

  public boolean isAreaMode() {
    return areaMode;
  }

  public void setAreaMode(boolean areaMode) {
    this.areaMode = areaMode;
  }

  public String getOutputFilePrefix() {
    if (isDownload) {
      // The separator is prefixed with a backslash so the regex takes it literally, and the last
      // part is the bare file name. With '/' as separator, "/data/run/result.xml" ends in
      // "result.xml", giving the prefix "result". A name with no separator is kept whole.
      String[] temp = this.inputFileName.split("\\" + File.separator.trim());
      // Only a literal ".xml" at the end of the name is removed.
      return temp[temp.length-1].replaceAll("\\.xml$", "");
    } else {
      // Reached only after setDownload(false); the stored prefix defaults to the empty string.
      return outputFilePrefix;
    }
  }

  public void setOutputFilePrefix(String outputFilePrefix) {
    this.outputFilePrefix = outputFilePrefix;
  }

  public Color getHspMarkerColor() {
    return hspMarkerColor;
  }

  public int getAppointedQueryEndBp() {
    return appointedQueryEndBp;
  }

  public int getAppointedQueryStartBp() {
    return appointedQueryStartBp;
  }

  public void setAppointedQueryEndBp(int appointedQueryEndBp) {
    this.appointedQueryEndBp = appointedQueryEndBp;
  }

  public void setAppointedQueryStartBp(int appointedQueryStartBp) {
    this.appointedQueryStartBp = appointedQueryStartBp;
  }

  public String getDataFileContents() {
    return dataFileContents;
  }

  public String getDataFileDefinitionSeparator() {
    return dataFileDefinitionSeparator;
  }

  public int getMaxHitNumber() {
    return maxHitNumber;
  }

  public int getMaxHspNumber() {
    return maxHspNumber;
  }

  public void setDataFileContents(String dataFileContents) {
    this.dataFileContents = dataFileContents;
  }

  public void setDataFileDefinitionSeparator(String dataFileDefinitionSeparator) {
    this.dataFileDefinitionSeparator = dataFileDefinitionSeparator;
  }

  public void setMaxHitNumber(int maxHitNumber) {
    this.maxHitNumber = maxHitNumber;
  }

  public void setMaxHspNumber(int maxHspNumber) {
    this.maxHspNumber = maxHspNumber;
  }

  public int getMinimalAlinmentLength() {
    return minimalAlinmentLength;
  }

  public void setMinimalAlinmentLength(int minimalAlinmentLength) {
    this.minimalAlinmentLength = minimalAlinmentLength;
  }

  public int getVerticalShift() {
    return verticalShift;
  }

  public void setVerticalShift(int verticalShift) {
    this.verticalShift = verticalShift;
  }

  public int getVerticalScale() {
    return verticalScale;
  }

  public void setVerticalScale(int verticalScale) {
    this.verticalScale = verticalScale;
  }

  public String getQueryGeneInformationFile() {
    return queryGeneInformationFile;
  }

  public String getTargetGeneInformationFile() {
    return targetGeneInformationFile;
  }

  public void setQueryGeneInformationFile(String queryGeneInformationFile) {
    this.queryGeneInformationFile = queryGeneInformationFile;
  }

  public void setTargetGeneInformationFile(String targetGeneInformationFile) {
    this.targetGeneInformationFile = targetGeneInformationFile;
  }

  public boolean isAllIterationDataFlag() {
    return allIterationDataFlag;
  }

  public void setAllIterationDataFlag(boolean allIterationDataFlag) {
    this.allIterationDataFlag = allIterationDataFlag;
  }
  
  public void setHspMarkerColor(Color hspMarkerColor) {
    this.hspMarkerColor = hspMarkerColor;
  }

  public String getLinkUrl() {
    return linkUrl;
  }

  public void setLinkUrl(String linkUrl) {
    this.linkUrl = linkUrl;
  }

  public String getImageFileNameSuffix() {
    return imageFileNameSuffix;
  }

  public void setImageFileNameSuffix(String imageFileNameSuffix) {
    this.imageFileNameSuffix = imageFileNameSuffix;
  }

  public String getQueryGbkFile() {
    return queryGbkFile;
  }

  public String getTargetGbkFile() {
    return targetGbkFile;
  }

  public void setQueryGbkFile(String queryGbkFile) {
    this.queryGbkFile = queryGbkFile;
  }

  public void setTargetGbkFile(String targetGbkFile) {
    this.targetGbkFile = targetGbkFile;
  }

  public String getBlastArg() {
    return blastArg;
  }

  public void setBlastArg(String blastArg) {
    this.blastArg = blastArg;
  }

  public boolean isAdjustGenomeMarkerHeight() {
    return adjustGenomeMarkerHeight;
  }

  public void setAdjustGenomeMarkerHeight(boolean adjustGenomeMarkerHeight) {
    this.adjustGenomeMarkerHeight = adjustGenomeMarkerHeight;
  }


  public int getMode() {
    return mode;
  }


  /**
   * No check against the MODE_ constants is made.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }


  public String getOutputFilePath() {
    return outputFilePath;
  }

  public void setOutputFilePath(String outputFilePath) {
    this.outputFilePath = outputFilePath;
  }

  public boolean isTblastxFlag() {
    return tblastxFlag;
  }
  
  public void setTblastxFlag(boolean tblastxFlag) {
    this.tblastxFlag = tblastxFlag;
  }
  
  public boolean isBl2seqFlag() {
    return bl2seqFlag;
  }

  public void setBl2seqFlag(boolean bl2seqFlag) {
    this.bl2seqFlag = bl2seqFlag;
  }
  
  /**
   * Built from getOutputFilePrefix(), so in download mode it follows the input file name like the
   * other outputs.
   */
  public String getAlignmentHtmlFileName() {
    // In download mode, an input named "result.xml" yields "result_align.html".
    return getOutputFilePrefix() + "_align.html";
  }
  
  public boolean isLinkToDdbjFlag() {
    return linkToDdbjFlag;
  }

  public boolean isLinkToNcbiFlag() {
    return linkToNcbiFlag;
  }

  public void setLinkToDdbjFlag(boolean linkToDdbjFlag) {
    this.linkToDdbjFlag = linkToDdbjFlag;
  }

  public void setLinkToNcbiFlag(boolean linkToNcbiFlag) {
    this.linkToNcbiFlag = linkToNcbiFlag;
  }

  public String getDdbjLinkUrl() {
    return ddbjLinkUrl;
  }

  public String getNcbiLinkUrl() {
    return ncbiLinkUrl;
  }

  public void setDdbjLinkUrl(String ddbjLinkUrl) {
    this.ddbjLinkUrl = ddbjLinkUrl;
  }

  public void setNcbiLinkUrl(String ncbiLinkUrl) {
    this.ncbiLinkUrl = ncbiLinkUrl;
  }
  
  

  public String getBrwLinkUrl() {
    return brwLinkUrl;
  }

  public void setBrwLinkUrl(String brwLinkUrl) {
    this.brwLinkUrl = brwLinkUrl;
  }

  public boolean isLinkToBRWFlag() {
    return linkToBRWFlag;
  }

  public void setLinkToBRWFlag(boolean linkToBRWFlag) {
    this.linkToBRWFlag = linkToBRWFlag;
  }

  public boolean isLinkToResourceFlag() {
    return linkToResourceFlag;
  }

  public void setLinkToResourceFlag(boolean linkToResourceFlag) {
    this.linkToResourceFlag = linkToResourceFlag;
  }

  public boolean isBrw() {
    return isBrw;
  }

  public void setBrw(boolean isBrw) {
    this.isBrw = isBrw;
  }

  public boolean isDownload() {
    return isDownload;
  }

  public void setDownload(boolean isDownload) {
    this.isDownload = isDownload;
  }
  
}
