/*
 * Turns one day's list of entries from the server into ready-to-show cards, reporting progress
 * along the way and caching the result per day. apply first checks the page cache, then fetches
 * the day's entries. It then matches each valid entry to a poster record from the local database
 * and asks the server for any poster whose data is empty or older than five days. Last, it parses
 * each poster into a Project, applies the entry's parameters and preloads its resources. The
 * parser and preloader are created lazily on first use and reused for every card the instance
 * builds.
 */
package hearty.cards;

import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.HeartyBean;
import com.fenlazo.module.bean.common.HeartyCardBean;
import com.fenlazo.module.bean.poster.PosterDataBean;
import com.fenlazo.module.bean.poster.PosterInfoBean;

import app.core.AppContext;
import app.drawing.project.Project;
import app.util.JsonBodies;
import app.network.RetrofitManager;
import app.progress.ProgressTask;
import app.convert.CanvasJsonParser;
import app.convert.ResourcePreloadTask;
import app.layer2.LayerUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.api.PosterApi;
import app.poster.db.PosterDatabase;

import retrofit2.Response;

public class HeartyCardLoader extends ProgressTask<String, List<HeartyCardBean>> {

    private CanvasJsonParser posterParser;
    private ResourcePreloadTask preloader;

    public HeartyCardLoader() {
    }

    /**
     * Returns null when the entry's key has no poster or the poster has empty data, or when
     * parsing or applying parameters throws and leaves the card without data. A failed preload is
     * ignored, and the card is still returned.
     */
    private HeartyCardBean buildCard(HeartyBean heartyBean, Map<String, PosterDataBean> dataBeanMap) {
        PosterDataBean posterDataBean = dataBeanMap.get(heartyBean.getKey());
        if (posterDataBean == null || TextUtils.isEmpty(posterDataBean.getData())) return null;
        HeartyCardBean heartyCardBean = new HeartyCardBean(heartyBean);
        if (posterParser == null) posterParser = new CanvasJsonParser();
        try {
            final Project project = posterParser.apply(posterDataBean.getData());
            final Project exTemplate = LayerUtils.applyDrawingParams(project, heartyBean.getParams());
            heartyCardBean.setData(exTemplate, posterDataBean.getType(), posterDataBean.getId());
        } catch (Exception e) {

        }
        if (heartyCardBean.getData() == null) return null;
        if (preloader == null) preloader = new ResourcePreloadTask();
        try {
            preloader.apply(heartyCardBean.getData());
        } catch (Exception e) {

        }

        return heartyCardBean;
    }

    /**
     * Sets each valid entry's key to its poster's info key so buildCard can find the poster later.
     * Entries whose posters share an info key share one map slot, and the last one found wins.
     */
    private Map<String, PosterDataBean> indexPostersByKey(List<HeartyBean> heartyBeans) {
        Map<String, PosterDataBean> dataBeanMap = new HashMap<>();
        HeartyBean heartyBean = null;
        PosterDataBean posterDataBean = null;
        int size = heartyBeans.size();
        for (int i = 0; i < size; i++) {
            heartyBean = heartyBeans.get(i);
            if (!heartyBean.isValid()) continue;
            posterDataBean = findPoster(heartyBean);
            dataBeanMap.put(posterDataBean.getInfoKey(), posterDataBean);
            heartyBean.setKey(posterDataBean.getInfoKey());
        }
        return dataBeanMap;
    }

    /**
     * Updates dataMap in place and saves each returned poster to the database. It returns true
     * when nothing needed fetching or when the server sent back at least one poster. It returns
     * false for an empty map, a non-success response, a body code other than 0, or an IOException.
     */
    private boolean downloadMissingPosters(Map<String, PosterDataBean> dataMap) {
        if (dataMap == null || dataMap.size() < 1) return false;
        boolean loaded = false;
        List<PosterInfoBean> req = new ArrayList<>();
        List<String> reqKey = new ArrayList<>();
        // The cutoff is in seconds, 3600*24*5 = 432000, which is five days before now; posters
        // updated earlier are requested again.
        long time = (System.currentTimeMillis() / 1000) - (3600 * 24 * 5);
        Collection<PosterDataBean> dataBeans = dataMap.values();
        ResultModel<ArrayList<PosterDataBean>> body = null;
        for (PosterDataBean d : dataBeans) {
            //文件有数据且没更新
            if (!TextUtils.isEmpty(d.getData()) && d.getUpdate_at() >= time) {
                continue;
            }
            req.add(new PosterInfoBean(d.getId(), d.getType(), d.getMd5()));
            reqKey.add(d.getInfoKey());
        }
        if (req.size() < 1) return true;
        Response<ResultModel<ArrayList<PosterDataBean>>> response = null;
        try {

            response = RetrofitManager.createService(PosterApi.class)
                    .updatePosterTemplates(JsonBodies.toJsonBody(req)).execute();
            if (response.isSuccessful()) body = response.body();

            ArrayList<PosterDataBean> dataBeans2 = (body == null || body.getCode() != 0) ? null : body.getData();
            if (dataBeans2 == null) return false;
            PosterDataBean posterInfoBean = null;
            int size = dataBeans2.size();
            for (int i = 0; i < size; i++) {
                posterInfoBean = dataBeans2.get(i);
                dataMap.put(posterInfoBean.getInfoKey(), posterInfoBean);
                PosterDatabase.getInstance().saveTemplate(posterInfoBean);
                // Whatever keys remain after this loop were requested but not returned, and the
                // next loop refreshes their cached templates using the entries already in the map.
                reqKey.remove(posterInfoBean.getInfoKey());
            }

            size = reqKey.size();
            for (int i = 0; i < size; i++) {
                PosterDataBean posterDataBean = dataMap.get(reqKey.get(i));
                PosterDatabase.getInstance().refreshTemplateCache(posterDataBean.getId(), posterDataBean.getType());
            }

            if (dataBeans2.size() > 0) loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loaded;
    }

    /**
     * The lookups run in this order: a random card for the entry's sid, then a cached template for
     * its tid, then a placeholder holding only the tid. The placeholder's data is empty, so
     * downloadMissingPosters will request it. The method returns null when nothing matches and tid
     * is not positive.
     */
    private PosterDataBean findPoster(HeartyBean bean) {
        PosterDataBean dataBean = PosterDatabase.getInstance().getRandomCard(bean.getSid());
        if (dataBean == null && bean.getTid() > 0) {
            dataBean = PosterDatabase.getInstance().getTemplateCache(bean.getTid(), "");
        }
        if (dataBean == null && bean.getTid() > 0) {
            dataBean = new PosterDataBean(bean.getTid(), null, null);
        }
        return dataBean;
    }

    @Override
    public List<HeartyCardBean> apply(@io.reactivex.annotations.NonNull String s) throws Exception {

        setMessage(AppContext.getString(R.string.string_msg_data_loading));
        // The value "current" is replaced with today's date as an eight-digit yyyyMMdd string, so
        // the cache key and the request use a concrete day.
        if ("current".equals(s)) {
            s = new SimpleDateFormat("yyyyMMdd").format(new Date());
        }

        setProgress(10);

        try {
            // A cached non-empty list for the same day is returned at once, with no network call,
            // and any error while reading the cache falls through to a fresh load.
            Object cache = App.getInstance2().getPageCache().get("hearty_card_date_" + s);
            if (cache != null && ((List<?>) cache).size() > 0) {
                return (List<HeartyCardBean>) cache;
            }
        } catch (Exception e) {

        }

        Response<ResultModel<List<HeartyBean>>> response = RetrofitManager.createService(PosterApi.class)
                .getHeartyDates(s).execute();

        ResultModel<List<HeartyBean>> body = null;
        if (response != null && response.isSuccessful()) body = response.body();
        if (body == null) {
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }
        // Code 1 means the day has no data; any code other than 0 or 1 uses the server's message
        // when it has one.
        if (body.getCode() == 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_not_found_data));
        } else if (body.getCode() != 0) {
            throw new Exception(body.getMsg() != null ? body.getMsg() : AppContext.getString(R.string.string_msg_connect_server_error));
        }

        List<HeartyBean> heartyBeans = body.getData();

        Map<String, PosterDataBean> posters = indexPostersByKey(heartyBeans);
        setProgress(20);
        if (downloadMissingPosters(posters)) {
            attachFromHost();
        }

        List<HeartyCardBean> cards = new ArrayList<>();
        HeartyBean heartyBean = null;
        HeartyCardBean heartyCardBean = null;
        int size = heartyBeans.size();
        for (int i = 0; i < size; i++) {
            // Progress runs from 10 toward 89 across the loop; with 5 entries, i = 4 gives 10 +
            // 316/5 = 73, and the final step sets 100.
            setProgress(10 + (int) (i * 79 / size));
            heartyBean = heartyBeans.get(i);
            heartyCardBean = buildCard(heartyBean, posters);
            if (heartyCardBean != null && heartyCardBean.isValid()) {
                cards.add(heartyCardBean);
            }
        }

        if (cards.size() > 0) {
            // Only a non-empty result is cached, so an empty day is fetched again on the next
            // call; the lifetime passed is 3600*24*30 = 2592000.
            App.getInstance2().getPageCache().put("hearty_card_date_" + s, (Serializable) cards, 3600 * 24 * 30);
        }

        setProgress(100);
        return cards;
    }
}
