/*
 * Applies GPUImage's sepia tone with intensity strength / 100, so strength 40 gives 0.4.
 */
package transform.filter.tone;

import transform.filter.FilterTransformation;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

public class SepiaTransformation extends FilterTransformation {

    public SepiaTransformation(int strength) {
        super(strength, new GPUImageSepiaToneFilter(strength / 100f));
    }
}
