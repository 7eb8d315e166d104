/*
 * Builds HTML fragments for the BlastScope result page: a preformatted summary of the BLAST run
 * and the opening of the hit table. makeBasicDataDiscription reads the last iteration of the
 * parsed output together with the user parameters, while makeTableHedder takes no input. The
 * header leaves its table open, so the caller adds the hit rows and the closing tag.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;

public class HtmlMaker {


	public static String makeBasicDataDiscription(BlastOutput blastOutput, ParameterHolder params) {
		StringBuffer strBuff = new StringBuffer();
		// Only the last iteration is read, so in multi-iteration output the statistics and the
		// bl2seq subject come from the final round; at least one iteration must exist.
		Iteration iteration = blastOutput.getItetations()[blastOutput.getItetations().length - 1];

		strBuff.append("<pre>\n");
		// In bl2seq mode the two compared sequences are shown instead of a database, and the
		// second one is taken from the first hit, so that iteration must have a hit.
		if (params.isBl2seqFlag()) {
			strBuff.append(blastOutput.getProgram() + "\n\n");
			// A null definition is escaped to null, which string concatenation prints as the text
			// null.
			strBuff.append("Sequence 1 : " + escapeHtml(blastOutput.getQueryDef()) + "\n");
			strBuff.append("          (" + blastOutput.getQueryLength() + "letters)\n");
			strBuff.append("Sequence 2 : " + escapeHtml(iteration.getHits()[0].getDefinition()) + "\n");
			strBuff.append("          (" + iteration.getHits()[0].getLength() + "letters)\n");
		} else {
			strBuff.append(blastOutput.getVersion() + "\n\n");
			strBuff.append("Query = " + escapeHtml(blastOutput.getQueryDef()) + "\n");
			strBuff.append("          (" + blastOutput.getQueryLength() + "letters)\n");
			strBuff.append("Database : " + escapeHtml(blastOutput.getDb()) + "\n");
			strBuff.append("            " + iteration.getStatisticsDbNum() + " sequences; " +
					iteration.getStatisticsDbLength() + " total letters\n\n");
		}
		// The parameter block is built separately and appended only if at least one setting is
		// active, so a run with no active settings gets no empty heading.
		boolean viewBlastscopeParamsFlag = false;
		StringBuffer bsParamsBuff = new StringBuffer();
		bsParamsBuff.append("BLASTScope PARAMETERS:\n");
		if (params.isAreaMode()) {
			bsParamsBuff.append("  A range restriction on the query : " + params.getAppointedQueryStartBp() + " - " + params.getAppointedQueryEndBp() + "\n");
			viewBlastscopeParamsFlag = true;
		}
		// Zero means no limit for each of these settings, so only non-zero values are listed; for
		// example, a maximum of 50 hits prints Hits <= 50.
		if (params.getMaxHitNumber() != 0) {
			bsParamsBuff.append("  Hits <= " + params.getMaxHitNumber() + "\n");
			viewBlastscopeParamsFlag = true;
		}
		if (params.getMaxHspNumber() != 0) {
			bsParamsBuff.append("  Hsps <= " + params.getMaxHspNumber() + " per Hit\n");
			viewBlastscopeParamsFlag = true;
		}
		if (params.getMinimalAlinmentLength() != 0) {
			bsParamsBuff.append("  Hsp : Alignment Length >= " + params.getMinimalAlinmentLength() + "\n");
			viewBlastscopeParamsFlag = true;
		}
		// Sort id zero is skipped, and any other id indexes ParameterHolder.SORT_ELEMENT directly,
		// so it must lie within that array.
		if (params.getSortId() != 0) {
			bsParamsBuff.append("  Sort Element : " + ParameterHolder.SORT_ELEMENT[params.getSortId()] + "\n");
			viewBlastscopeParamsFlag = true;
		}
		if (viewBlastscopeParamsFlag) {
			strBuff.append(bsParamsBuff);
		}
		strBuff.append("</pre>\n");

		return strBuff.toString();
	}

	/**
	 * Writes the seven-column header row; no closing table tag is added, so the caller's rows and
	 * closing tag must follow.
	 */
	public static String makeTableHedder() {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("<table border=\"1\" cellspacing=\"0\">\n");
		strBuff.append("<tr>\n");
		strBuff.append("<td align=\"center\" width=\"30\">HitNo</td>\n");
		strBuff.append("<td align=\"center\">Definition</td>\n");
		strBuff.append("<td align=\"center\" width=\"50\">Score<br>(bits)</td>\n");
		strBuff.append("<td align=\"center\" width=\"80\">E-Val</td>\n");
		strBuff.append("<td align=\"center\" width=\"50\">From</td>\n");
		strBuff.append("<td align=\"center\" width=\"50\">To</td>\n");
		strBuff.append("<td>Direction</td>\n");
		strBuff.append("</tr>\n");

		return strBuff.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b. Null is
	 * returned as null.
	 */
	private static String escapeHtml(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i ++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

}
