/*
 * An immutable x/y pair, read directly by GestureRecognizer's polygon test.
 */
package app.gesture;

public final class GeoPoint {
    final double x;
    final double y;

    public GeoPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
