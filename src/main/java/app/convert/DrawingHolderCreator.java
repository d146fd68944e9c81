package app.convert;

import h.a.t0.f_2;
import h.a.x0.o;

import design.page.PageModel;
import app.drawing.project.Project;

public class DrawingHolderCreator implements o<Project, PageModel> {

    @Override
    public PageModel apply(@f_2 Project bean) throws Exception {
        // Null or invalid projects are rejected before being loaded into a new PageModel.
        if (null == bean || !bean.isValid()) {
            throw new Exception("Invalid DrawingBean!");
        }
        final PageModel holder = new PageModel();
        holder.load(bean);
        return holder;
    }
}
