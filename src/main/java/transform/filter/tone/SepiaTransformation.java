package transform.filter.tone;

import transform.filter.FilterTransformation;

import j.a.a.a.a.e.l1;

public class SepiaTransformation extends FilterTransformation {

    public SepiaTransformation(int strength) {
        // Strength becomes a 0..1 fraction: 100 gives 1.0 and 25 gives 0.25.
        super(strength, new l1(strength / 100f));
    }
}
