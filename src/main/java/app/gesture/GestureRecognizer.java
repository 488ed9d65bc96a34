package app.gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts the points that lie inside the polygon traced by the stroke's points, in order.
 */
public final class GestureRecognizer {
    private final GeoPoint[] vertices;

    private GestureRecognizer(GeoPoint[] vertices) {
        this.vertices = vertices;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Ray casting: a point is inside when a ray from it crosses the polygon's edges an odd number
     * of times.
     */
    public boolean accepts(GeoPoint point) {
        boolean inside = false;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            GeoPoint a = vertices[i];
            GeoPoint b = vertices[j];
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static final class Builder {
        private final List<GeoPoint> points = new ArrayList<>();

        public Builder addPoint(GeoPoint point) {
            points.add(point);
            return this;
        }

        public GestureRecognizer build() {
            return new GestureRecognizer(points.toArray(new GeoPoint[0]));
        }
    }
}
