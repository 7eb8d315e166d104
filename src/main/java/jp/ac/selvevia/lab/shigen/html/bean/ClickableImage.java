/*
 * Renders an image with an optional client-side image map. toString writes an img tag that points
 * at the map by name, a line break, and then the map built from each Area's own toString.
 * getHtmlMap returns the map part alone.
 */
package jp.ac.selvevia.lab.shigen.html.bean;

public class ClickableImage {
    private String src;
    private String border;

    private String mapName;

    /**
     * Must be non-null whenever mapName is set, since both renderers then read its length.
     */
    private Area[] areas;


    public Area[] getAreas() {
        return areas;
    }

    public void setAreas(Area[] areas) {
        this.areas = areas;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Without a map name the output is only the img tag and the br; border is added only when
     * non-null.
     */
    public String toString() {
        StringBuffer tag = new StringBuffer();

        tag.append("<img src=\"").append(src).append("\"");
        if (mapName != null) {
            tag.append(" usemap=\"#").append(mapName).append("\"");
        }
        if (border != null) {
            tag.append(" border=\"").append(border).append("\"");
        }
        tag.append("><br>");
        if (mapName != null) {
            tag.append("<map name=\"").append(mapName).append("\">");
            for (int i = 0; i < areas.length; i++) {
                tag.append(areas[i].toString());
            }
            tag.append("</map>");
        }

        return (tag.toString());
    }

    public String getBorder()
    {
        return (border);
    }

    public void setBorder(String string)
    {
        border = string;
    }

    /**
     * Returns the empty string when no map name is set, so callers can append the result
     * unconditionally.
     */
    public String getHtmlMap() {
        StringBuffer tag = new StringBuffer("");

        if (mapName != null) {
            tag.append("<map name=\"").append(mapName).append("\">");
            for (int i = 0; i < areas.length; i++) {
                tag.append(areas[i].toString());
            }
            tag.append("</map>");
        }

        return (tag.toString());
    }

}
