package jp.ac.selvevia.lab.shigen.sit.graphics;

/**
 * A rectangle given by its upper left corner and its size, in pixels.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;
}
