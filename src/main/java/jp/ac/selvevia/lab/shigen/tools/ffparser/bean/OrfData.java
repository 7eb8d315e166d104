package jp.ac.selvevia.lab.shigen.tools.ffparser.bean;

/**
 * One item read from a flat file: a feature (start, end, gene name) or a whole record (sequence,
 * note).
 */
public class OrfData {
	private int start;
	private int end;
	private String geneName = "";
	private String sequence = "";
	private String note = "";

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getGeneName() {
		return geneName;
	}

	public void setGeneName(String geneName) {
		this.geneName = geneName;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
