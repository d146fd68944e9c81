/*
 * Resolves poster infos into data beans. Each bean comes from the local template cache, and infos
 * that are missing or outdated are sent to the server in one batch request. Server replies are
 * saved to the database and replace matching beans, and cache entries the server did not return
 * are refreshed. Beans still without data are removed, so the result can be shorter than the input
 * or empty.
 */
package app.poster.load;

import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.R;
import com.fenlazo.module.bean.poster.PosterDataBean;
import com.fenlazo.module.bean.poster.PosterInfoBean;

import app.core.AppContext;
import app.network.RetrofitManager;
import app.network.api.PosterApi;
import app.poster.db.PosterDatabase;
import app.progress.ProgressTask;
import app.template.MapParams;
import app.util.JsonBodies;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class PosterSyncer extends ProgressTask<List<PosterInfoBean>, List<PosterDataBean>> {

    /**
     * inList is updated in place: a returned bean replaces the element that indexOf finds equal to
     * it, so PosterDataBean equality decides which entries are swapped.
     */
    private boolean syncRemote(List<PosterDataBean> inList, List<PosterInfoBean> outList) {
        if (inList == null || inList.size() < 1 || outList == null || outList.size() < 1) {
            return false;
        }
        List<String> localKeys = new ArrayList<>();
        for (PosterInfoBean item : outList) {
            // Keys are removed as the server answers them, and the ones left over are refreshed
            // afterwards.
            localKeys.add(item.getInfoKey());
        }
        if (outList.size() < 1) {
            return true;
        }
        try {
            Response<ResultModel<ArrayList<PosterDataBean>>> response = RetrofitManager.createService(PosterApi.class)
                    .updatePosterTemplates(JsonBodies.toJsonBody(outList))
                    .execute();
            ResultModel<ArrayList<PosterDataBean>> model = response.isSuccessful() ? response.body() : null;
            ArrayList<PosterDataBean> result = model != null && model.getCode() == 0 ? model.getData() : null;
            if (result != null) {
                for (PosterDataBean item : result) {
                    if (item == null) {
                        continue;
                    }
                    PosterDatabase.getInstance().saveTemplate(item);
                    localKeys.remove(item.getInfoKey());
                    int idx = inList.indexOf(item);
                    if (idx < 0) {
                        continue;
                    }
                    inList.set(idx, item);
                }
                for (String key : localKeys) {
                    // Only keys that split on "_" into exactly two parts are refreshed, passing
                    // the second part parsed as an int (0 on failure) and then the first part.
                    String[] keyTmp = key.split("_");
                    if (keyTmp == null || keyTmp.length != 2) {
                        continue;
                    }
                    PosterDatabase.getInstance().refreshTemplateCache(MapParams.parseInt(keyTmp[1], 0), keyTmp[0]);
                }

            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions from the call propagate out of
            // apply.
            e.printStackTrace();
        }
        return inList.size() > 0;
    }

    @Override
    public List<PosterDataBean> apply(@NonNull List<PosterInfoBean> infoBeans) throws Exception {
        if (infoBeans == null || infoBeans.size() < 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_data));
        }
        List<PosterDataBean> targetBeans = new ArrayList<>();
        List<PosterInfoBean> checkList = new ArrayList<>();
        // The cutoff is five days ago in seconds: now/1000 minus 432000.
        long timed = System.currentTimeMillis() / 1000 - 5 * 24 * 60 * 60;
        setProgress(50);
        for (PosterInfoBean item : infoBeans) {
            if (item == null || !item.isValid()) {
                continue;
            }
            PosterDataBean bean = PosterDatabase.getInstance().getTemplateCache(item.getId(), item.getType());
            if (bean != null) {
                // A cached bean is rechecked only if the info has an md5 that differs from the
                // cached one and the cache entry is older than the cutoff; otherwise it is used as
                // is.
                if (item.getMd5() != null
                        && !item.getMd5().equals(bean.getMd5())
                        && bean.getUpdate_at() < timed) {
                    checkList.add(item);
                }
            } else {
                // 不存在本地缓存
                bean = new PosterDataBean(item);
                // 认为文件不存在，通过服务器提交请求
                item.setMd5(null);
                checkList.add(item);
            }
            targetBeans.add(bean);
        }
        setProgress(100);
        if (checkList.size() > 0) {
            // The boolean result is not used; the outcome is read from targetBeans afterwards.
            syncRemote(targetBeans, checkList);
        }
        Iterator<PosterDataBean> iterator = targetBeans.iterator();
        while (iterator.hasNext()) {
            PosterDataBean bean = iterator.next();
            if (bean == null || TextUtils.isEmpty(bean.getData())) {
                iterator.remove();
            }
        }
        return targetBeans;
    }
}
