package app.convert;

import h.a.t0.f_2;
import h.a.x0.o;

import app.drawing.project.Project;

public class SizeToCanvas implements o<int[], Project> {

    @Override
    public Project apply(@f_2 int[] size) throws Exception {
        // Requires exactly two positive ints, width then height; anything else throws.
        if (null == size || size.length != 2 || size[0] < 1 || size[1] < 1) {
            throw new Exception("Size is invalid!");
        }
        final Project drawingBean = new Project();
        drawingBean.setWidth(size[0]);
        drawingBean.setHeight(size[1]);
        return drawingBean;
    }
}
