/*
 * Checked exception thrown by Bl2seqTextDataParser when a report line cannot be parsed, with or
 * without a message.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast;

/**
 * Bl2seqTextDataParser関連のエラークラス
 */
public class Bl2seqTextDataParserException extends Exception {

  public Bl2seqTextDataParserException() {
    super();
  }

  public Bl2seqTextDataParserException(String message) {
    super(message);
  }

}
