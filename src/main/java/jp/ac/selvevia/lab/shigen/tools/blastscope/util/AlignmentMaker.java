/*
 * Builds the HTML block for one BLAST hit inside a pre element: a header line with the hit's ID
 * and definition, a length line, optional [RESOURCE], [BRW], [NCBI] and [DDBJ] links, then each
 * HSP's summary and sequence alignment. makeAlign drives the work. It calls definitionFormatter to
 * wrap long definitions and escapeHtml on text placed in markup. It also calls getNcbiId to pick
 * an accession-like token, which it stores back on the Hit as its link parameter. The settings in
 * params decide which links appear and supply their URL templates, each of which takes the
 * parameter in place of the literal {$param}.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;

public class AlignmentMaker {
  /**
   * Supplies the mode, the link flags and the URL templates read in makeAlign.
   */
  ParameterHolder params;
  String program;
  
  public AlignmentMaker(ParameterHolder params, String program) {
    this.params = params;
    this.program = program;
  }

  /**
   * Hit のヘッダ、各種リンク、HSP ごとのアラインメントを HTML として作成する
   * @param hit
   * @param program
   * @return
   */
  public String makeAlign(Hit hit, String program) {
    StringBuffer wkAlign = new StringBuffer(20000);
    String definition = definitionFormatter(hit.getDefinition()); // 100 文字を越える場合は折り返す
    String htmlDefinition = escapeHtml(definition);
    String htmlId = escapeHtml(hit.getId());
      
    // Outside two-sequence mode the block opens with an anchor named after the hit number plus
    // "_1" (hit 3 gives 3_1); the closing tag is appended at the end of the method.
    if(params.getMode() !=ParameterHolder.MODE_2SEQ){ wkAlign.append(new StringBuffer("<a name=\"").append(hit.getHitNumber()).append("_1\">").toString());}
    wkAlign.append("<pre>");
    // With a gi number the ID itself becomes the text of an NCBI link; makeNcbiLink returns only
    // the opening tag, so the ID text and the closing tag follow here.
    if (hit.getGiNumber().length() != 0) {
      wkAlign.append(new StringBuffer(">").
                      append(BlastCommon.makeNcbiLink(hit, program)).
                      append(htmlId).
                      append("</a>").
                      append("|").
                      append(htmlDefinition).append("\n").toString());
    }
    else if(params.getLinkUrl().length() > 0){
      // Without a gi number, a configured template is cut at the literal {$param}: A{$param}B
      // gives prefix A and suffix B, and the escaped link parameter goes between them; a template
      // ending in {$param} splits into one piece, so the suffix stays empty.
      String[] splitedLinkUrl = params.getLinkUrl().split("\\{\\$param\\}");
      String linkUrlPrefix = splitedLinkUrl[0];
      String linkUrlSuffix = "";
      if(splitedLinkUrl.length > 1){
        linkUrlSuffix = splitedLinkUrl[1];
      }
      wkAlign.append(new StringBuffer("><a href=\"")
                .append(linkUrlPrefix)
                .append(escapeHtml(hit.getLinkParameter()))
                .append(linkUrlSuffix)
                .append("\" target=\"_blank\">")
                .append(htmlDefinition)
                .append("</a>")
                .append("\n")
                .toString());
    }
    else {
      // With neither a gi number nor a template, the ID and definition are written as plain text.
      wkAlign.append(new StringBuffer(">")
               .append(htmlId)
               .append("|")
               .append(htmlDefinition)
               .append("\n")
               .toString());
    }
    wkAlign.append(new StringBuffer("           Length = ")
                .append(hit.getLength())
                .append("\n")
                .toString());

    // リソースへのリンクを入れる
    if(params.isLinkToResourceFlag()){
      OracleUtilis oracleUtilis = new OracleUtilis();
      String[] linkParameter = hit.getId().split("\\|");
      // Overwrites the hit's link parameter with the first ID segment (split on |) or definition
      // word that is two capital letters followed by six digits, or with an empty string; each
      // later link block recomputes the same value.
      hit.setLinkParameter(getNcbiId(linkParameter, definition));
      String resourceLinkUrl = oracleUtilis.getLinkByAcc(hit.getLinkParameter());
      // The resource link is added only when a non-empty URL comes back.
      if (resourceLinkUrl.length() > 0){
        wkAlign.append(new StringBuffer(" <a href=\"")
                  .append(resourceLinkUrl)
                  .append("\" target=\"_blank\">[RESOURCE]</a>")
                  .toString());
      }
    }
    
    // ブラウザでのリンク
    if(params.isLinkToBRWFlag() && params.getBrwLinkUrl().length() > 0){
      String[] splitedLinkUrl = params.getBrwLinkUrl().split("\\{\\$param\\}");
      String linkUrlPrefix = splitedLinkUrl[0];
      String linkUrlSuffix = "";
      String[] linkParameter = hit.getId().split("\\|");
      hit.setLinkParameter(getNcbiId(linkParameter,definition));
      if(splitedLinkUrl.length > 1){
        linkUrlSuffix = splitedLinkUrl[1];
      }
      // Skipped when getNcbiId found no accession-like token, since the link would have no
      // parameter.
      if(hit.getLinkParameter().length() > 0){
        wkAlign.append(new StringBuffer(" <a href=\"")
                  .append(linkUrlPrefix)
                  .append(hit.getLinkParameter())
                  .append(linkUrlSuffix)
                  .append("\" target=\"_blank\">[BRW]</a>")
                  .toString());
      }
    }
    
    // NCBIへのリンク
    if(params.isLinkToNcbiFlag()){
      // リンク URL の指定がなく gi 番号がある場合
      if(params.getNcbiLinkUrl().length() == 0 && hit.getGiNumber().length() > 0){
        // With no template, this link is built from the gi number, so a hit without one gets no
        // NCBI link at all.
        wkAlign.append(new StringBuffer("  ")
                  .append(BlastCommon.makeNcbiLink(hit, program))
                  .append("[ NCBI ]</a>")
                  .toString());
      }
      // リンク URL が指定されている場合
      else if(params.getNcbiLinkUrl().length() > 0){
        // A configured template takes precedence over the gi-based link and is filled the same way
        // as the BRW link.
        String[] splitedLinkUrl = params.getNcbiLinkUrl().split("\\{\\$param\\}");
        String linkUrlPrefix = splitedLinkUrl[0];
        String linkUrlSuffix = "";
        String[] linkParameter = hit.getId().split("\\|");
        hit.setLinkParameter(getNcbiId(linkParameter,definition));
        if(splitedLinkUrl.length > 1){
          linkUrlSuffix = splitedLinkUrl[1];
        }
        if(hit.getLinkParameter().length() > 0){
          wkAlign.append(new StringBuffer(" <a href=\"")
                    .append(linkUrlPrefix)
                    .append(hit.getLinkParameter())
                    .append(linkUrlSuffix)
                    .append("\" target=\"_blank\">[NCBI]</a>")
                    .toString());
        }
      }
    }
    
    // DDBJへのリンク
    if(params.isLinkToDdbjFlag() && params.getDdbjLinkUrl().length() > 0){
      String[] splitedLinkUrl = params.getDdbjLinkUrl().split("\\{\\$param\\}");
      String linkUrlPrefix = splitedLinkUrl[0];
      String linkUrlSuffix = "";
      String[] linkParameter = hit.getId().split("\\|");
      hit.setLinkParameter(getNcbiId(linkParameter,definition));
      if(splitedLinkUrl.length > 1){
        linkUrlSuffix = splitedLinkUrl[1];
      }
      if(hit.getLinkParameter().length() > 0){
        wkAlign.append(new StringBuffer(" <a href=\"")
                  .append(linkUrlPrefix)
                  .append(hit.getLinkParameter())
                  .append(linkUrlSuffix)
                  .append("\" target=\"_blank\">[DDBJ]</a>")
                  .toString());
        }
    }
    // Ends the link line when the BRW, NCBI or DDBJ flag is set; a resource link on its own gets
    // only the newline below.
    if(params.isLinkToBRWFlag() || params.isLinkToNcbiFlag() || params.isLinkToDdbjFlag()){ wkAlign.append("\n"); }
    wkAlign.append("\n");
    
    System.out.println(hit.getDefinition());
    // Each HSP contributes its summary from getAlignment followed by its alignment from
    // SeqAlignmentMaker, in array order; an empty HSP array leaves only the header.
    for (int i = 0; i != hit.getHsps().length; i++) {
      wkAlign.append(hit.getHsps()[i].getAlignment(params, program));
      SeqAlignmentMaker seqAlignmentMaker = new SeqAlignmentMaker(hit.getHsps()[i], params.isBl2seqFlag(), program);
      wkAlign.append(seqAlignmentMaker.makeSeqAlignment());
    }

    wkAlign.append("</pre>");
    wkAlign.append("</a>");
      
    return wkAlign.toString();

  }

  /**
   * 定義文字列のフォーマットを整える
   * 100 文字を越える場合、単語の区切りで改行を挿入する
   * @param definition 定義文字列(Hit#definition)
   * @return フォーマットを整えられた定義文字列
   */
  private String definitionFormatter(String definition) {
    String wkDefinition = definition;
    String retDefinition = "";
    if(wkDefinition.length() > 100){
      Pattern p = Pattern.compile("(\\S+)(\\s.*)");
      Pattern p2 = Pattern.compile("\\S+"); 
      // Each pass keeps the next 100 characters, then finishes the word that straddles column 100
      // before breaking the line. Example: for 130 characters whose first space past column 100 is
      // at index 105, characters 100 to 104 and a newline are added, and the remaining 25
      // characters from that space fit, are appended and end the loop.
      while(wkDefinition.length() > 100){
        retDefinition += wkDefinition.substring(0, 100);
        String tmpString = wkDefinition.substring(100);
        Matcher m = p.matcher(tmpString);
        Matcher m2 = p2.matcher(tmpString);
        if(m.matches()){
          retDefinition += m.group(1) + "\n";
          wkDefinition = m.group(2);
          // Only a remainder of 100 characters or fewer is appended here; a longer one is handled
          // by the next pass.
          if(wkDefinition.length() <= 100){
            retDefinition += wkDefinition;
          }
        } else if(m2.matches()){
          retDefinition += tmpString;
          break;
        } else {
          // Reached when the remainder starts with whitespace or otherwise fits neither pattern;
          // it is then placed on a new line as is.
          retDefinition += "\n" + tmpString;
          break;
        }
      }
    }
    else {
      retDefinition = wkDefinition;
    }
    
    return retDefinition;
  }
  
  private static String escapeHtml(String text) {
    // Null becomes an empty string, so a missing ID or parameter prints as nothing.
    if (text == null) {
      return "";
    }
    // Replaces the five characters that are special in HTML text and attribute values with entity
    // references; every other character is copied unchanged.
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private String getNcbiId(String[] hitIdList, String definition) {
    // matches() requires the whole token to fit, so AB123456 is returned but AB123456.1 or
    // xAB123456 is not.
    Pattern p = Pattern.compile("[A-Z]{2}[0-9]{6}");
    for(int i=0; i<hitIdList.length; i++){
      String str = hitIdList[i];
      Matcher m = p.matcher(str);
      if(m.matches()){
        return m.group(0);
      }
    }
    // ID segments are tried before definition words split on single spaces, and the first match
    // wins; with no match the result is an empty string.
    String[] defList = definition.split(" ");
    for(int i=0; i<defList.length; i++){
      String str = defList[i];
      Matcher m = p.matcher(str);
      if(m.matches()){
        return m.group(0);
      }
    }
    return "";
  }
}
