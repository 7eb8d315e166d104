/*
 * Models one HTML image-map area and renders it as an area tag. Setters fill the shape,
 * coordinates, link, anchor, tooltip text and target, and toString joins them into markup.
 * Coordinates are kept as one comma-separated string, whichever overload fills them, and each
 * setCoords call replaces the previous value.
 */
package jp.ac.selvevia.lab.shigen.html.bean;

import java.util.Iterator;
import java.util.Map;

import jp.ac.selvevia.lab.shigen.sit.graphics.Rectangle;

import org.apache.commons.lang.StringUtils;

public class Area {
    public static final String SHAPE_RECT = "rect";
    public static final String SHAPE_RECTANGLE = "rectangle";
    public static final String SHAPE_POLY = "poly";
    public static final String SHAPE_POLYGON = "polygon";
    public static final String SHAPE_CIRC = "circ";
    public static final String SHAPE_CIRCLE = "circle";
    public static final String SHAPE_DEFAULT = "default";

    public static final String COORDS_SEPARATOR = ",";

    /**
     * Starts as "rect", so an area whose shape is never set still renders as a rectangle.
     */
    private String shape = SHAPE_RECT;
    private String coords;
    private String href;
    private String alt;
    private String target;
    private String anchor;

    /**
     * Held and returned as given; toString does not read it.
     */
    private Map paramMap;

    public String getAlt() {
        return (alt);
    }

    public void setAlt(String string) {
        alt = string;
    }


    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    /**
     * Joins the pieces with COORDS_SEPARATOR and no spaces, e.g. {"1","2","3","4"} becomes
     * "1,2,3,4".
     */
    public void setCoords(String coords[]) {
        this.coords = StringUtils.join(coords, COORDS_SEPARATOR);
    }

    public void setCoords(Iterator coords) {
        this.coords = StringUtils.join(coords, COORDS_SEPARATOR);
    }

    /**
     * Turns origin and size into corner coordinates left, top, right, bottom; e.g. (10, 20, 30,
     * 40) gives "10, 20, 40,60", with a space after the first two commas only.
     */
    public void setCoords(int x, int y, int width, int height) {
        coords = new StringBuffer(String.valueOf(x)).append(", ").append(y).
                append(", ").
                append(x + width).append(COORDS_SEPARATOR).append(y + height).
                toString();
    }

    public void setCoords(Rectangle rectangle) {
        setCoords(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Map getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map paramMap) {
        this.paramMap = paramMap;
    }

    public String getShape() {
        return (shape);
    }

    public void setShape(String string) {
        shape = string;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }


    /**
     * Values are appended as given. A null shape or coords prints as the text null, and a null
     * href leaves the href empty. The anchor, title and target parts appear only when non-empty.
     */
    public String toString() {
        StringBuffer tag = new StringBuffer();
        tag.append("<area shape=\"").append(shape);
        tag.append("\" coords=\"").append(coords);
        tag.append("\" href=\"");
        if (href != null) {
            tag.append(href);
        }
        if (anchor != null && anchor.length() != 0) {
            // The anchor becomes a fragment inside the href, e.g. href "page.html" with anchor
            // "top" gives "page.html#top".
            tag.append(new StringBuffer("#").append(anchor).toString());
        }
        tag.append("\"");
        // The alt value is emitted as a title attribute, not as alt.
        if (alt != null && alt.length() != 0) {
            tag.append(" title=\"").append(alt).append("\"");
        }
        if (target != null && target.length() != 0) {
            tag.append(" target=\"").append(target).append("\"");
        }
        tag.append(">");
        return (tag.toString());
    }

    public String getAnchor() {
        return (anchor);
    }

    public void setAnchor(String string) {
        anchor = string;
    }

}
