/*
 * Holds a gene's base-pair range and name, along with drawing positions filled in later: marker
 * lane, marker y and height, name lane, name y and name width. compareTo orders genes by ascending
 * startBp, so an array of them can be sorted by start.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.bean;

public class Gene implements Comparable {
	// marker field
	private int startBp;
	private int endBp;
	private String name;
	private int nameLaneNumber;
	private int markerLaneNumber;
	private float markerStartY;
	private float markerHeight;
	private float nameY;
	private float nameWidth;

	public int getEndBp() {
		return endBp;
	}

	public int getStartBp() {
		return startBp;
	}

	public void setEndBp(int i) {
		endBp = i;
	}

	public void setStartBp(int i) {
		startBp = i;
	}

	/* (non Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object sGene) {
		int r = 0;
		r = compareInt(this.startBp, ((Gene) sGene).startBp, 0);
		return r;
	}
	//	↑startBpの昇順でソートできるように実装したつもり

	private int compareInt(int a, int b, int order) {
		int rank = 0;
		if (a > b) {
			rank = 1;
		} else if (a == b) {
			rank = 0;

		} else {
			rank = -1;
		}
		if (order == 1) {
			rank = rank * -1;
		}
		return rank;

	}

	public float getMarkerHeight() {
		return markerHeight;
	}

	public float getMarkerStartY() {
		return markerStartY;
	}

	public String getName() {
		return name;
	}

	public int getNameLaneNumber() {
		return nameLaneNumber;
	}

	public float getNameWidth() {
		return nameWidth;
	}

	public float getNameY() {
		return nameY;
	}

	public void setMarkerHeight(float i) {
		markerHeight = i;
	}

	public void setMarkerStartY(float i) {
		markerStartY = i;
	}

	public void setName(String string) {
		name = string;
	}

	public void setNameLaneNumber(int i) {
		nameLaneNumber = i;
	}

	public void setNameWidth(float i) {
		nameWidth = i;
	}

	public void setNameY(float i) {
		nameY = i;
	}

	public int getMarkerLaneNumber() {
		return markerLaneNumber;
	}

	public void setMarkerLaneNumber(int i) {
		markerLaneNumber = i;
	}

}
