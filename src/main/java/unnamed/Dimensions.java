/*
 * Holds a fixed width and height, with the larger side and the area computed once in the
 * constructor.
 */
package unnamed;

/**
 * Dimensions in 2D space.
 */
public final class Dimensions {

    public final int width;
    public final int height;
    public final int maxSide;
    public final int area;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
        this.maxSide = Math.max(width, height);
        // The int product wraps around on overflow.
        this.area = width * height;
    }

    @Override
    public String toString() {
        return Integer.toString(width) + " x " + height;
    }
    
}
