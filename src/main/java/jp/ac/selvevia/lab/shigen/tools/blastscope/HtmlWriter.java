/*
 * Writes the complete result page to one HTML file named from the output path and prefix. The
 * constructor opens the file, and writeHtml fills it in a fixed order: head, HtmlMaker's summary,
 * legend images, the given image map, a hit table built row by row by outTableHitData, and then
 * the given alignment blocks. writeHtml closes the writer at the end, so each instance writes one
 * page and writeHtml may be called only once.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;

public class HtmlWriter {

	private PrintWriter out;
	private ParameterHolder params;

	public HtmlWriter(ParameterHolder params) throws IOException {
		this.params = params;
		// Path and prefix are joined directly, so the path must end with a separator; false
		// truncates any existing file.
		out = new PrintWriter(new BufferedWriter(new FileWriter(params.getOutputFilePath() + params.getOutputFilePrefix() + ".html", false)));
	}

	public void writeHtml (BlastOutput blastOutput, Iteration iteration, String imageLinkMap, List alignmentList) {
		out.println("<html><head>");
		out.println("<title>" + params.getOutputFilePrefix() + " - BlastScope</title>");
		out.println("<meta http-equiv=\"Pragma\" content=\"no-cache\">");
		out.println("<meta http-equiv=\"Cache-Control\" content=\"no-cache\">");
		out.println("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\">");
		out.println("</head><body>");

		out.println("<a name=\"top\"></a>");

		out.println(HtmlMaker.makeBasicDataDiscription(blastOutput, params));
		out.println("<hr>");

		out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" >");
		// Legends are referenced only when hits exist and complete identity mode is off; the
		// organism legend and arrow also need isBrw, and the PNG names are built from the prefix.
		if ((!params.isCompleteIdentityMode()) && (iteration.getHits().length > 0) && params.isBrw()) {
			out.println("<tr><td colspan=\"2\"><br><img src=\"" + params.getOutputFilePrefix() + "LegendOrganism.png\" border=\"1\"></td></tr>");
		}
		if ((!params.isCompleteIdentityMode()) && (iteration.getHits().length > 0)) {
			out.println("<tr valign=\"top\"><td width=\"20\">");
			if (params.isBrw()) {
				out.println("<img src=\"images/arrow.gif\" border=\"0\">");
			}
			out.print("</td>");
			out.println("<td align=\"right\"><table>");
			out.println("<tr><td align=\"right\"><img src=\"" + params.getOutputFilePrefix() + "Legend.png\" align=\"right\" border=\"1\"></td></tr>");
			out.println("</table></td></tr>");
		}
		out.println("</table>");

		if (iteration.getHits().length > 0) {

			out.println(imageLinkMap);

			out.println(HtmlMaker.makeTableHedder());
			// Row cap: a non-zero limit no larger than the hit count is used, otherwise every hit;
			// for example, a limit of 50 with 20 hits lists 20.
			int maxHitNumber = 0;
			if ((params.getMaxHitNumber() != 0) && (params.getMaxHitNumber() <= iteration.getHits().length)) {
				maxHitNumber = params.getMaxHitNumber();
			} else {
				maxHitNumber = iteration.getHits().length;
			}
			for (int i = 0; i < maxHitNumber; i ++) {
				outTableHitData(out, iteration.getHits()[i]);
			}
			out.println("</table>");

			// Every alignment block is printed regardless of the row cap, and each is followed by
			// a link back to the top anchor.
			for (int i = 0; i < alignmentList.size(); i ++) {
				out.println(alignmentList.get(i));
				out.println("<table width=\"800\"><tr><td align=\"right\"><a href=\"#top\"><font size=\"-1\">PageTop</font></a></td></tr></table>");
			}

		} else {
			out.println("<b>No Hit.</b>");
		}

		out.close();
	}

	/**
	 * Fills the row from the hit's first HSP only, so each hit needs at least one; the score links
	 * to anchor hitNumber_1, so hit 3 links to #3_1.
	 */
	private static void outTableHitData(PrintWriter out, Hit hit) {
		String score = "<a href=\"#" + hit.getHitNumber() + "_1\">" + hit.getHsps()[0].getBitScore() + "</a>";
		String eValue = hit.getHsps()[0].getEValue();
		out.println("<tr>");
		out.println("<td align=\"right\">" + hit.getHitNumber() + "</td>");
		// A non-empty GI number links only the id to the NCBI URL; otherwise a non-zero PEC id
		// links the id and definition; otherwise plain text is written.
		if (!hit.getGiNumber().equals("")) {
			out.println("<td><a href=\"" +
					BlastScopeConfig.getValueString("NCBI_LINK_PREFIX") +
					escapeHtml(hit.getGiNumber()) +
					BlastScopeConfig.getValueString("NCBI_LINK_SUFFIX") +
					"\" target=\"_blank\">" + escapeHtml(hit.getId()) + "</a> " + escapeHtml(hit.getDefinition()) + "</td>");
		} else if (hit.getPecId() != 0) {
			out.println("<td><a href=\"" +
					BlastScopeConfig.getValueString("PEC_GENE_LINK") +
					hit.getPecId() +
					"\" target=\"_blank\">" + escapeHtml(hit.getId()) + " " + escapeHtml(hit.getDefinition()) + "</a></td>");
		} else {
			out.println("<td>" + escapeHtml(hit.getId()) + " " + escapeHtml(hit.getDefinition()) + "</td>");
		}
		out.println("<td align=\"right\">" + score + "</td>");
		out.println("<td>" + eValue + "</td>");
		out.println("<td align=\"right\">" + hit.getHsps()[0].getQueryFrom() + "</td>");
		out.println("<td align=\"right\">" + hit.getHsps()[0].getQueryTo() + "</td>");
		out.println("<td align=\"right\">" + hit.getHsps()[0].getDirection() + "</td>");
		out.println("</tr>");
	}

	/**
	 * Same entity replacement as in HtmlMaker, and null again stays null.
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
