/*
 * Writes the two HTML pages for a two-sequence result: a main page with the basic data
 * description, a legend image and a table of clickable images, and a separate alignment page for
 * one hit. The constructor opens both files, and each write method prints its page and then closes
 * its own writer. So each page is written by a single call to writeHtml or writeAlignHtml.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import jp.ac.selvevia.lab.shigen.html.bean.ClickableImage;
import jp.ac.selvevia.lab.shigen.tools.blastscope.HtmlMaker;
import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.AlignmentMaker;

public class TwoSeqHtmlWriter {
	private PrintWriter out;
	private PrintWriter alignOut;
	private ParameterHolder params;

	/**
	 * Both files are opened with append set to false, so existing pages are overwritten. Each name
	 * is the output path and the prefix joined with no separator, so any separator has to be part
	 * of the path value.
	 */
	public TwoSeqHtmlWriter(ParameterHolder params) throws IOException {
		this.params = params;
		this.out =
			new PrintWriter(
				new BufferedWriter(
					new FileWriter(
						params.getOutputFilePath()
							+ params.getOutputFilePrefix()
							+ ".html",
						false)));
		try {
			this.alignOut =
				new PrintWriter(
					new BufferedWriter(
						new FileWriter(
							params.getOutputFilePath()
								+ params.getOutputFilePrefix()
								+ "_align.html",
							false)));
		} catch (IOException e) {
			// The page writer is already open, so it is closed before the error goes on.
			this.out.close();
			throw e;
		}
	}

	/**
	 * Each element of the raw list is cast to ClickableImage and its toString text becomes one
	 * table row, in list order; an empty list leaves an empty table. The legend src is the prefix,
	 * "Legend" and the image suffix, relative to the page.
	 */
	public void writeHtml(BlastOutput blastOutput, List clickableImageList) {
		out.println("<html><head><title>BlastScope result</title></head><body>");
		out.println("<table width=\"600\"><tr><td>");

		out.println(
			HtmlMaker.makeBasicDataDiscription(blastOutput, params));

		out.println("</td></tr><tr><td>");
		out.println(
			"<img src=\""
				+ params.getOutputFilePrefix()
				+ "Legend"
				+ params.getImageFileNameSuffix()
				+ "\" align=\"right\" border=\"1\"><br>");
		out.println("</td></tr></table>");

		out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		for (int i = 0; i < clickableImageList.size(); i++) {
			ClickableImage clickableImage = (ClickableImage) clickableImageList.get(i);
			out.println("<tr><td>");
			out.println(clickableImage.toString());
			out.println("</td></tr>");
		}
		out.println("</table>");
		out.println("</body></html>");
		out.close();
	}

	/**
	 * program goes both to the AlignmentMaker constructor and to makeAlign. The returned text is
	 * printed as is inside the body.
	 */
	public void writeAlignHtml(Hit hit, String program) {
		alignOut.println("<html><head><title>BlastScope result(alignment)</title></head><body>");
		AlignmentMaker alignMaker = new AlignmentMaker(params, program);
		alignOut.print(alignMaker.makeAlign(hit, program));
		alignOut.println("</body></html>");
		alignOut.close();
	}
	
}
