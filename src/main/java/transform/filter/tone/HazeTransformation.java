package transform.filter.tone;

import transform.filter.FilterTransformation;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;

public class HazeTransformation extends FilterTransformation {

    public HazeTransformation(int strength) {
        super(strength, new GPUImageHazeFilter());
        // Maps strength 0..100 linearly onto -0.3..0.3; 50 gives 0. The same value goes to both distance
        // and slope.
        float distance = (float) Math.max(Math.min(0.6f * (strength / 100f) - 0.3f, 0.3), -0.3);
        GPUImageHazeFilter hazeFilter = getFilter();
        hazeFilter.setDistance(distance);
        hazeFilter.setSlope(distance);
    }
}
