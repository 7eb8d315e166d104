/*
 * Turns a bl2seq plain-text report into a BlastOutput holding one iteration with one hit and its
 * HSPs. parseBl2seqData opens the file named in ParameterHolder and passes a single BufferedReader
 * through parseHeader, parseHsp and parseFooter in turn, so each helper consumes the lines it
 * reads and the next one resumes where it stopped. parseHeader must run first because it creates
 * the hit that later code addresses as iteration 0, hit 0. Each Score line starts one parseHsp
 * call. A later line matching the table-start pattern hands the rest of the file to parseFooter,
 * which supplies the program name used to orient the HSPs.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;

import org.apache.oro.text.regex.MalformedPatternException;

/**
 * Stateless; every method is static and receives its reader and shared patterns from the caller.
 */
public class Bl2seqTextDataParser {

  /**
   * After parseHeader, it scans the remaining lines, turning each Score line into an HSP and
   * handing the footer to parseFooter. Once the reader is closed, it orients each kept HSP and
   * attaches them all to hit 0 of iteration 0. Malformed blocks surface as
   * Bl2seqTextDataParserException or NumberFormatException. A missing file throws from the
   * FileInputStream constructor before the try block, so there is nothing to close.
   */
  public static BlastOutput parseBl2seqData(ParameterHolder ph)
      throws IOException, MalformedPatternException,
      Bl2seqTextDataParserException {

    // Matches a whole line of three numbers, each preceded by spaces and followed by trailing
    // spaces; it ends the header and starts the footer.
    Pattern tableStartPattern = Pattern
        .compile(" +[0-9\\.]+ +[0-9\\.]+ +[0-9\\.]+ +");
    BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(ph.getInputFileName())));

    // Counts every Score line parsed, including HSPs later dropped by the length filter. With 5
    // HSPs of which 2 are too short, the total count is 5 but the array holds 3.
    int hspNum = 0;
    List hspList = new ArrayList();

    BlastOutput bl2seqData = new BlastOutput();

    try {
      // ****************************************************
      // Parse Header information
      // ****************************************************
      bl2seqData = parseHeader(reader, bl2seqData, tableStartPattern);

      //先頭サマリ行のパターンを定義
      Pattern summaryLinePattern = null;
      // Groups are 1 the bit score, 2 the integer raw score in parentheses, and 3 the expect
      // value. matches() needs the whole line, so a line with more text after the Expect value is
      // not taken as an HSP start.
      summaryLinePattern = Pattern
          .compile("^ Score = +([0-9\\.]+) +bits +\\(([0-9]+)\\), +Expect += +([0-9e\\-\\.]+)");

      // readLine's null result is never checked; the loop relies on ready() returning false to
      // stop.
      while (reader.ready()) {
        String nextLine = reader.readLine();
        Matcher summaryLineMatcher = null;
        Matcher footerStartMatcher = null;
        summaryLineMatcher = summaryLinePattern.matcher(nextLine);
        footerStartMatcher = tableStartPattern.matcher(nextLine);

        if (summaryLineMatcher.matches()) {//hspが始まったとき
          // ****************************************************
          // パースを開始
          // ****************************************************
          hspNum++;
          // parseHsp consumes the rest of this HSP's block, so the next readLine here resumes
          // after it.
          Hsp hsp = parseHsp(reader, nextLine, summaryLinePattern, hspNum);
          // The filter runs after parsing, so a dropped HSP's lines are still consumed and its
          // number is still used up.
          if (ph.getMinimalAlinmentLength() != 0//alignment lengthが設定値より短いものは除く
              && ph.getMinimalAlinmentLength() > hsp.getAlignLength()) {
            continue;
          }

          // ****************************************************
          // 一つのHspをデータリストに格納
          // ****************************************************
          hspList.add(hsp);

        } else if (footerStartMatcher.matches()) {
          // ****************************************************
          // footerを解析
          // ****************************************************
          bl2seqData = parseFooter(reader, bl2seqData);
        }
      }
    } finally {
      // Runs even when a parse exception escapes, so the file is closed before the exception
      // propagates.
      reader.close();
    }

    //hspの向きを設定
    Hsp[] hsps = (Hsp[]) hspList.toArray(new Hsp[0]);
    for (int i = 0; i < hsps.length; i++) {
      // The program name is the one parseFooter took from the Matrix line, so orientation depends
      // on the footer having been reached.
      hsps[i].decideDirection(bl2seqData.getProgram(),ph.isBl2seqFlag());
    }
        
    // Relies on parseHeader having installed exactly one iteration holding one hit.
    bl2seqData.getItetations()[0].getHits()[0].setTotalHspCount(hspNum);

    bl2seqData.getItetations()[0].getHits()[0].setHsps(hsps);
    return bl2seqData;
  }

  /**
   * Collects the query and hit definitions and lengths, then wraps them in a new Iteration holding
   * one Hit numbered 1 and stores it on bl2seqData. The line that ends the loop is consumed here,
   * so the caller's loop never sees it.
   */
  private static BlastOutput parseHeader(BufferedReader reader,
      BlastOutput bl2seqData, Pattern tableStartPattern) throws IOException {
    //Queryの特定行のパターンを定義
    Pattern queryDefParsePattern = Pattern.compile("^Query= *(.*)");
    // Commas are allowed in the query length, so "(1,234 letters)" is parsed as 1234.
    Pattern queryLengthParsePattern = Pattern.compile("^ +\\(([0-9,]+) +letters\\)");
    
    //hitの特定行のパターンを定義
    Pattern hitDefParsePattern = Pattern.compile("^>(.*)");
    // Unlike the query length, the hit length must be plain digits, because a comma keeps the
    // whole line from matching.
    Pattern hitLengthParsePattern = Pattern.compile("^ +Length = ([0-9]+)");
    
    String queryDef = "";
    int queryLength = 0;
    String hitDef = "";
    int hitLength = 0;
    // 0 ignores unmatched lines, 1 appends them to the query definition and 2 to the hit
    // definition. The query length line resets it to 0, while the hit setting lasts until the loop
    // breaks.
    int catchFlag = 0;
    while (reader.ready()) {
      String nextLine = reader.readLine();
      Matcher queryDefParsingMatcher = queryDefParsePattern
      .matcher(nextLine);
      Matcher queryLengthParsingMatcher = queryLengthParsePattern
      .matcher(nextLine);
      Matcher hitDefParsingMatcher = hitDefParsePattern
      .matcher(nextLine);
      Matcher hitLengthParsingMatcher = hitLengthParsePattern
      .matcher(nextLine);
      Matcher footerStartMatcher = tableStartPattern
          .matcher(nextLine);
      if (queryDefParsingMatcher.matches()) {
        // queryの説明文の取得
        queryDef = queryDef + queryDefParsingMatcher.group(1);
        catchFlag = 1;
      } else if (queryLengthParsingMatcher.matches()) {
        // queryの長さの取得
        String temp = queryLengthParsingMatcher.group(1);
        queryLength = Integer.parseInt(temp.replaceAll(",", ""));
        catchFlag = 0;
      } else if (hitDefParsingMatcher.matches()) {
        // hitの説明文の取得
        hitDef = hitDef + hitDefParsingMatcher.group(1);
        catchFlag = 2;
      } else if (hitLengthParsingMatcher.matches()) {
        // hitの長さの取得
        hitLength = Integer.parseInt(hitLengthParsingMatcher.group(1));
        // Ends the header; the Score lines that follow are left for the caller.
        break;
      } else if (footerStartMatcher.matches()) {   
        // Reached when the report has no hit Length line; the hit length then stays 0 until
        // parseFooter fills it.
        break;
      } else if (nextLine.length() > 0) {
        // 説明文が複数行に渡っているとき用の処理
        if (catchFlag == 1 ) {
          // Query continuations are joined with one space, so "Query= abc" followed by "def" gives
          // "abc def".
          queryDef = queryDef + " " + nextLine;
        } else if (catchFlag == 2) {
          // Hit continuations get no added separator, but their runs of spaces collapse to one, so
          // ">abc" followed by "    def" gives "abc def".
          hitDef = hitDef
              + nextLine.replaceAll(" +", " ");
        }

      }
    }
    
    Hit hitObj = new Hit();
    hitObj.setHitNumber(1);
    hitObj.setDefinition(hitDef);
    hitObj.setLength(hitLength);
    Iteration iteObj = new Iteration();
    Hit[] hits = { hitObj };
    iteObj.setHits(hits);
    Iteration[] iterations = { iteObj };
    bl2seqData.setItetations(iterations);
    bl2seqData.setQueryDef(queryDef);
    bl2seqData.setQueryLength(queryLength);
    return bl2seqData;
  }

  /**
   * hspブロックを解析してHsp-Objectへ格納
   * @param reader
   * @param firstNextLine 一行目は呼び出し元ですでに読み込まれているので、それをpassする
   * @param summaryLinePattern 先頭サマリ行のパターン
   * @param hspNum hspの番号
   * @return 解析したHsp
   * @throws IOException
   * @throws Bl2seqTextDataParserException
   */
  private static Hsp parseHsp(BufferedReader reader, String firstNextLine,
      Pattern summaryLinePattern, int hspNum)
      throws Bl2seqTextDataParserException, IOException {
    // ****************************************************
    // 解析のために必要なマッチャを定義
    // ****************************************************
    Matcher summaryLineMatcher = null;
    Matcher secondLineMatcher = null;
    Matcher gapsLineMatcher = null;
    Matcher seq1Matcher = null;
    Matcher seq2Matcher = null;
    Matcher midLineMatcher = null;
    Matcher blankLineMatcher = null;
    Matcher endLineMatcher = null;//ブロック終了の判定用
    Matcher useLessLineMatcher = null;//読み飛ばし

    int end1;
    int end2;
    int temp;

    // ****************************************************
    // ローカル変数
    // ****************************************************
    int hitNum;
    String score = new String();
    String bitScore = new String();
    double doubleScore = 0.0;
    String eValue = new String();
    int pos1to1 = 0;
    int pos1to2 = 0;
    int pos2to1 = 0;
    int pos2to2 = 0;
    int sameCount = 0;
    int gapCount = 0;
    int alignmentLength = 0;
    int hspScoreDensity = 0;
    String qSeq = new String();
    String sSeq = new String();
    String midLine = new String();
    StringBuffer qSeqbuff = new StringBuffer();
    StringBuffer sSeqbuff = new StringBuffer();
    StringBuffer midLinebuff = new StringBuffer();
    String nextLine = "";
    hitNum = 0;
    Hsp hspObj = null;

    // ****************************************************
    // 各hspのパターンを解析するためのパターンを定義
    // ****************************************************
    Pattern secondLinePattern = Pattern
        .compile("^ Identities = ([0-9]+)/([0-9]+) \\([0-9]+%\\)(.*)");
    Pattern gapLinePattern = Pattern
        .compile("^, Gaps = ([0-9]+)/[0-9]+.*");
    // Group 1 is the whole "Query: n   " prefix, whose length later tells where the sequence
    // starts in the middle line.
    Pattern seqLinePattern1 = Pattern
        .compile("^(Query: +([0-9]+) +)([A-Za-z\\-]+) +([0-9]+)");
    Pattern seqLinePattern2 = Pattern
    .compile("^Sbjct: +([0-9]+) +([A-Za-z\\-]+) +([0-9]+)");

    // The whole middle line must consist of spaces, bars, uppercase letters or '+', otherwise
    // parsing aborts.
    Pattern midLinePattern = Pattern.compile("^ +[\\|A-Z+ ]+");
    Pattern blankLinePattern = Pattern.compile("^ +");
    //ブロックの終わりの判定に使う（Lambda,の行）
    Pattern endLinePattern = Pattern.compile("^Lambda +K +H");
    // Strand lines are skipped and do not change the blank-line count.
    Pattern useLessLinePattern = Pattern.compile("^ +Strand = Plus /.+");


    // ****************************************************
    // スコアブロックの解析
    // ****************************************************
    summaryLineMatcher = summaryLinePattern.matcher(firstNextLine);
    if (summaryLineMatcher.matches()) {
      bitScore = summaryLineMatcher.group(1);

      // The raw score is parsed as a double and round-tripped through a string, so "(123)" ends as
      // 123.0 in doubleScore, while the bit score keeps the matched text.
      double tempScore = Double.parseDouble(summaryLineMatcher.group(2));
      score = String.valueOf(tempScore);
      doubleScore = Double.valueOf(score).doubleValue();

      String tempEvalue = summaryLineMatcher.group(3);
      eValue = tempEvalue;
    } else {
      // Thrown without a message when the first line is not a Score line.
      throw new Bl2seqTextDataParserException();
    }
    //
    // ****************************************************
    // ギャップブロックの解析(一行のみ）
    // ****************************************************
    nextLine = reader.readLine();
    // If this line is not an Identities line, it is still consumed, and the identity, length and
    // gap counts stay 0.
    secondLineMatcher = secondLinePattern.matcher(nextLine);

    if (secondLineMatcher.matches()) {

      temp = Integer.parseInt(secondLineMatcher.group(1));
      sameCount += temp;
      // The alignment length is the denominator. " Identities = 90/100 (90%), Gaps = 2/100 (2%)"
      // gives sameCount 90, alignmentLength 100 and gapCount 2.
      alignmentLength += Integer.parseInt(secondLineMatcher.group(2));

      String gapLine = secondLineMatcher.group(3);
      // Text after the percentage must be empty or a Gaps clause; anything else throws.
      if (gapLine.length() != 0) {
        gapsLineMatcher = gapLinePattern.matcher(gapLine);
        if (gapsLineMatcher.matches()) {

          gapCount += Integer.parseInt(gapsLineMatcher.group(1));
        } else {
          throw new Bl2seqTextDataParserException(
              "Can not parse description of \"Gaps\"");
        }
      }
    }

    // ****************************************************
    // 配列ブロックの解析
    // ****************************************************

    String tempPatternFrom = "";
    String tempPatternTo2 = "";
    String tempPos2to1 = "";
    String tempPos2to2 = "";

    // ****************************************************
    // 空白行が連続した回数をカウントするフラグ
    // 3行連続で空白行が出現したとき（=hspが終わったとき）読み込みを終了
    // ****************************************************
    int blankLineCounter = 0;

    // Stops after three consecutive empty lines, at a Lambda K H line (which is consumed), or when
    // the reader has nothing ready.
    while (reader.ready() && blankLineCounter < 3) {
      nextLine = reader.readLine();
      seq1Matcher = seqLinePattern1.matcher(nextLine);
      useLessLineMatcher = useLessLinePattern.matcher(nextLine);
      blankLineMatcher = blankLinePattern.matcher(nextLine);
      endLineMatcher = endLinePattern.matcher(nextLine);

      if (seq1Matcher.matches()) {//Queryの行にマッチ＝３行セットが始まった
        // queryの始まり
        // 空白行の連続カウントをリセット
        blankLineCounter = 0;
        // Start positions come from the first Query and Sbjct lines and end positions from the
        // last, so a block spread over several triplets covers its whole range.
        if (tempPatternFrom.length() == 0) {
          tempPatternFrom = seq1Matcher.group(2);
        }
        tempPatternTo2 = seq1Matcher.group(4);

        qSeqbuff.append(seq1Matcher.group(3));
        // 中間行
        nextLine = reader.readLine();
        midLineMatcher = midLinePattern.matcher(nextLine);
        if (midLineMatcher.matches()) {

          // Cuts the middle line at the Query prefix's width so it lines up with the sequence. For
          // "Query: 1   ACGT 4", the prefix is 11 characters and the middle line is read from
          // index 11.
          midLine = nextLine.substring(seq1Matcher.group(1).length(),
              nextLine.length());

          midLinebuff.append(midLine);

          nextLine = reader.readLine();
          seq2Matcher = seqLinePattern2.matcher(nextLine);

          if (seq2Matcher.matches()) {
            if (tempPos2to1.length() == 0) {
              tempPos2to1 = seq2Matcher.group(1);
              tempPos2to2 = seq2Matcher.group(3);
            } else {
              tempPos2to2 = seq2Matcher.group(3);
            }
            sSeqbuff.append(seq2Matcher.group(2));

          } else {
            throw new Bl2seqTextDataParserException(
                "Can not parse Sbjct line");
          }
        } else {
          throw new Bl2seqTextDataParserException("Can not parse midline");

        }
      }

      else {
        // Only truly empty lines count toward the three. Whitespace-only lines are skipped by the
        // next branch and do not reset the count.
        if (nextLine.length() == 0) {
          blankLineCounter++;
        } else if (blankLineMatcher.matches() || useLessLineMatcher.matches()) {
          // 空白行が来た場合は読み飛ばし
          continue;
        } else if (endLineMatcher.matches()) {
          // ****************************************************
          // 空白行、ブロックの終わりの判定用
          // ****************************************************
          break;
        } else {
          // Any other line aborts the parse, and the message carries the offending line.
          throw new Bl2seqTextDataParserException("Can not Parse :\n"
              + nextLine);
        }
      }
    }
    // pos1 holds the query range and pos2 the subject range. An HSP with no Query/Sbjct triplet
    // leaves these strings empty, so parseInt throws NumberFormatException.
    end1 = Integer.parseInt(tempPos2to1);
    end2 = Integer.parseInt(tempPos2to2);
    pos2to1 = end1;
    pos2to2 = end2;
    pos1to1 = Integer.parseInt(tempPatternFrom);
    pos1to2 = Integer.parseInt(tempPatternTo2);
    
    qSeq = qSeqbuff.toString();
    midLine = midLinebuff.toString();
    sSeq = sSeqbuff.toString();
    
    
    // Values not read from the text, including the hit number and score density, are passed as 0.
    hspObj = new Hsp(hspNum, hitNum, bitScore, doubleScore, eValue,
        pos1to1, pos1to2, pos2to1, pos2to2,0 , 0, 0,
        0, sameCount, 0, gapCount, alignmentLength,
        hspScoreDensity, qSeq, sSeq, midLine);

    return hspObj;
  }

  /**
   * Reads until the reader is exhausted. The Matrix line's lowercase first word becomes the
   * program name. From that line on, each line, including it, is appended with a newline to the
   * statistics text, so earlier footer lines are not kept.
   */
  private static BlastOutput parseFooter(BufferedReader reader,
      BlastOutput bl2seqData) throws IOException {

    Pattern matrixParsePattern = Pattern.compile("^Matrix: +([a-z]+) .+");
    Pattern lengthOfDbPattern = Pattern.compile("^length of database: +([0-9,]+)");

    StringBuffer temp;
    boolean catchFlag = false;



    temp = new StringBuffer();

    while (reader.ready()) {
      String nextLine = reader.readLine();
      Matcher matrixParsingMatcher = matrixParsePattern
          .matcher(nextLine);
      Matcher lengthOfDbParsingMatcher = lengthOfDbPattern
        .matcher(nextLine);
      
      
      if (matrixParsingMatcher.matches()) {
        bl2seqData.setProgram(matrixParsingMatcher.group(1));
        catchFlag = true;
      } else if (lengthOfDbParsingMatcher.matches()) {
        int hitLength;
        String temp2 = lengthOfDbParsingMatcher.group(1);
        // "length of database: 5,386" gives 5386, which becomes the hit length only when the
        // header left it at 0.
        hitLength = Integer.parseInt(temp2.replaceAll(",", ""));
        if (bl2seqData.getItetations()[0].getHits()[0].getLength() == 0) {
          bl2seqData.getItetations()[0].getHits()[0]
              .setLength(hitLength);
        }
      } 
      // Checked for every line after the branches, so the Matrix line itself is the first line
      // collected.
      if (catchFlag) {
        temp
            .append(nextLine
                + "\n");
      }
    }
    
    bl2seqData.setBl2seqStatics(temp.toString());
    

    return bl2seqData;
  }
}
