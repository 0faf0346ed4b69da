/*
 * Holds a width and height as doubles, with value equality over both fields and a clone that
 * returns a fresh instance with the same dimensions.
 */
package d.e.model;

public class Size {
    public double width;
    public double height;

    public Size() {
        this(0, 0);
    }

    public Size(double w, double h) {
        width = w;
        height = h;
    }

    public Size clone() {
        return new Size(width, height);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Size)) return false;
        Size other = (Size) obj;
        return width == other.width && height == other.height;
    }

    public int hashCode() {
        long v = Double.doubleToLongBits(height);
        int result = 31 + (int) (v ^ v >>> 32);
        v = Double.doubleToLongBits(width);
        result = 31 * result + (int) (v ^ v >>> 32);
        return result;
    }

    public String toString() {
        // The casts truncate toward zero, so a size of 1920.7 by 1080.2 prints as 1920x1080.
        return ((int) width) + "x" + ((int) height);
    }
}
