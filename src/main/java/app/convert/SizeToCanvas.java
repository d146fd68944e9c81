/*
 * Converts a two-element {width, height} array into an empty Project of that size. It throws
 * unless both values are at least 1.
 */
package app.convert;


import io.reactivex.functions.Function;

import app.drawing.project.Project;

public class SizeToCanvas implements Function<int[], Project> {

    @Override
    public Project apply(@io.reactivex.annotations.NonNull int[] size) throws Exception {
        if (null == size || size.length != 2 || size[0] < 1 || size[1] < 1) {
            throw new Exception("Size is invalid!");
        }
        final Project drawingBean = new Project();
        drawingBean.setWidth(size[0]);
        drawingBean.setHeight(size[1]);
        return drawingBean;
    }
}
