package transform.filter.tone;

import transform.filter.FilterTransformation;

import j.a.a.a.a.e.k0;

public class HazeTransformation extends FilterTransformation {

    public HazeTransformation(int strength) {
        super(strength, new k0());
        // Maps strength 0..100 linearly onto -0.3..0.3; 50 gives 0. The same value goes to both D
        // and E.
        float distance = (float) Math.max(Math.min(0.6f * (strength / 100f) - 0.3f, 0.3), -0.3);
        k0 hazeFilter = getFilter();
        hazeFilter.D(distance);
        hazeFilter.E(distance);
    }
}
