/*
 * Turns poster data beans into content beans while reporting progress. Each bean's JSON is parsed
 * into a Project, the optional style builder is applied, and the project's resources are
 * preloaded. Beans that are null, empty, unparseable or invalid are skipped instead of failing the
 * batch, so the result can be shorter than the input.
 */
package app.poster.load;

import android.text.TextUtils;

import com.fenlazo.R;
import com.fenlazo.module.bean.poster.PosterContentBean;
import com.fenlazo.module.bean.poster.PosterDataBean;
import com.google.gson.Gson;

import app.convert.ResourcePreloadTask;
import app.core.AppContext;
import app.drawing.SingletonCache;
import app.drawing.panel.style.StyleBuilder;
import app.drawing.project.Project;
import app.parse.TemplateParser;
import app.progress.ProgressTask;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContentBuilder extends ProgressTask<List<PosterDataBean>, List<PosterContentBean>> {

    private StyleBuilder callback;

    @Override
    public List<PosterContentBean> apply(@NonNull List<PosterDataBean> posterDataBeans) throws Exception {
        if (posterDataBeans == null || posterDataBeans.size() < 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_data));
        }
        ResourcePreloadTask preloader = new ResourcePreloadTask();
        Gson gson = new Gson();
        // convert json to content.
        Project project = null;
        int size = posterDataBeans.size();
        int progress = 0;
        // Progress advances by an integer step per item: 3 items give 33, 66 and 99, and over 100
        // items the step is 0.
        int delta = 100 / size;
        List<PosterContentBean> array = new ArrayList<>();
        for (PosterDataBean item : posterDataBeans) {
            progress += delta;
            setProgress(progress);
            if (item == null || TextUtils.isEmpty(item.getData())) {
                continue;
            }
            try {
                project = SingletonCache.get(TemplateParser.class).parseTemplate(new JSONObject(item.getData()), gson);
                if (!project.isValid()) {
                    continue;
                }
                // The bean is added before the style builder runs, so it holds the same project
                // object that the callback then modifies.
                array.add(new PosterContentBean(item, project));
                if (callback != null) {
                    // 处理模板
                    callback.applyTo(project);
                }
            } catch (Exception e) {
            }
            if (project == null) {
                continue;
            }
            // Preload failures are ignored, and a project already added stays in the result.
            try {
                preloader.apply(project);
            } catch (Exception e) {
            }
        }
        return array;
    }

    public ContentBuilder withCallback(StyleBuilder callback) {
        // A builder without modes is stored as null, so apply skips styling entirely.
        this.callback = callback != null && callback.hasModes() ? callback : null;
        return this;
    }
}
