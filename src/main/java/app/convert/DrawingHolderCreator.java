/*
 * Wraps a valid Project in a new PageModel by calling load on it, and throws when the project is
 * null or fails isValid.
 */
package app.convert;


import io.reactivex.functions.Function;

import design.page.PageModel;
import app.drawing.project.Project;

public class DrawingHolderCreator implements Function<Project, PageModel> {

    @Override
    public PageModel apply(@io.reactivex.annotations.NonNull Project bean) throws Exception {
        if (null == bean || !bean.isValid()) {
            throw new Exception("Invalid DrawingBean!");
        }
        final PageModel holder = new PageModel();
        holder.load(bean);
        return holder;
    }
}
