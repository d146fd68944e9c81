/*
 * Snaps positions to nearby polyline coordinates, one axis at a time. Polylines are flat arrays of
 * interleaved x,y values added through addPolyline. snap scans them for a coordinate within the
 * threshold, records the match for that axis in the shared hits array and returns the offset to
 * apply. hasHit and getHits report what the latest snap on each axis left, and clear empties both
 * hits and polylines.
 */
package app.geometry;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;

public class PointSnapper {

    public static class Hit {
        private float value;
        private float[] polyline;

        public Hit(float value, float[] polyline) {
            this.value = value;
            this.polyline = polyline;
        }

        public float[] getPolyline() {
            return polyline;
        }

        public float getValue() {
            return value;
        }
    }

    private final List<float[]> polylines = new ArrayList<>();
    /**
     * One slot per axis, 0 for x and 1 for y. getHits returns this array itself, so callers see
     * the results of later snaps.
     */
    private final Hit[] hits = new Hit[2];
    /**
     * The no-argument constructor leaves this at 0, and the strict comparison in snap then never
     * matches.
     */
    private float threshold;

    public PointSnapper() {
    }

    public PointSnapper(float threshold) {
        this.threshold = threshold;
    }

    public PointSnapper addPolyline(float... polyline) {
        polylines.add(polyline);
        return this;
    }

    public void clear() {
        hits[0] = null;
        hits[1] = null;
        polylines.clear();
    }

    // Returns the offset from the first position to a polyline coordinate on the given axis
    // that lies closer than the threshold, or 0 when nothing is close enough.
    public float snap(@IntRange(from = 0, to = 1) int axileIndex, float... pos) {
        if (axileIndex >= 0 && axileIndex <= 1) {
            // Dropped first so that a miss does not leave the previous hit for this axis in place.
            hits[axileIndex] = null;
            for (float p : pos) {
                for (int i = 0, len1 = polylines.size(); i < len1; i++) {
                    float[] polyline = polylines.get(i);
                    // Starting at the axis index and stepping by 2 visits only the x values (even
                    // indices) or only the y values (odd indices).
                    for (int j = axileIndex, len2 = polyline.length; j < len2; j += 2) {
                        if (Math.abs(p - polyline[j]) < threshold) {
                            hits[axileIndex] = new Hit(polyline[j], polyline);
                            // The first match wins, scanning positions, then polylines in
                            // insertion order. With threshold 5, pos 103 and polyline {0, 0, 100,
                            // 50} on axis 0, 100 matches and 3 is returned.
                            return p - polyline[j];
                        }
                    }
                }
            }
        }
        return 0;
    }

    public Hit[] getHits() {
        return hits;
    }

    public boolean hasHit() {
        return hits[0] != null || hits[1] != null;
    }

    public boolean isActive() {
        return polylines.size() > 0 && threshold > 0;
    }

    public PointSnapper setThreshold(float threshold) {
        this.threshold = threshold;
        return this;
    }
}
