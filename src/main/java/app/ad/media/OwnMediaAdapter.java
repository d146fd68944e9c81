/*
 * Serves splash and feed ads from the app's own media service at the host given to init, and
 * reports exposures and clicks back to it. Splash display reads a cached item through
 * ConfigManager: a valid cached item is rendered at once while a one-item request refills the
 * cache; otherwise a two-item request shows the first item and caches the second. Feeds are
 * fetched ten at a time into medias and shown one per loadFeed call in rotation, with a refetch
 * once a round completes. A click either opens or downloads an app or routes a URL, and then
 * reports the click.
 */
package app.ad.media;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;
import cn.quavatro.core.module.download.DownloadService;

import app.cache.ConfigManager;
import app.cache.TaskExecutor;
import app.ad.AdListener;
import app.ad.AdPlatform;
import app.ad.AdRewardListener;
import app.ad.TimeoutTimer;
import app.ad.media.view.MediaViewHolder;
import app.ad.media.view.SingleIconView;
import app.ad.media.view.ThreeIconView;
import app.net.observer.DisposableObserver;
import app.download.DownloadItem;
import app.image.ImageLoader;
import app.log.Logger;
import app.network.RetrofitManager;
import app.router.UrlRouter;
import app.file.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 使用自建媒体作为广告展示对象，并上报曝光与点击，支持：
 * - 开屏：图片，包括静图与动图，带固定跳转链接；
 * - 信息流：样式1（大图/动图），样式2（3图+标题），带固定跳转连接；
 * - 激励视频：不支持；
 */
public class OwnMediaAdapter extends AdPlatform {

    /**
     * Feed items shown in rotation; replaced only when a fetch returns a successful non-empty
     * list, so a failed or empty refetch keeps the previous items.
     */
    private final List<NativeMediaBean> medias = new ArrayList<>();

    private String host;
    /**
     * True while a feed fetch is in flight; set by loadFeeds and cleared in both of its callbacks
     * on the main thread, and loadFeed returns false while it is set.
     */
    private boolean loading = false;
    /**
     * Rotation counter for feed display; it is read modulo the list size, so it still picks a
     * valid item if a refetch shrinks the list.
     */
    private int index = 0;

    /**
     * Handles a tap on a feed view: it tells the listener first, then opens, downloads or routes
     * the item, and finally reports the click whichever branch ran.
     */
    private void handleFeedClick(AdListener listener, NativeMediaBean item, MediaViewHolder holder, Context context, Map<String, String> configs, View view) {
        if (listener != null) {
            // The second argument is true for link items and false for app items.
            listener.onCompleted(getPlatformId(), !item.isApp());
        }
        if (item.isApp()) {
            // An app item with non-empty params that the device can open is launched with them;
            // otherwise its url is queued for download.
            if (!TextUtils.isEmpty(item.getParams()) && AppUtils.canOpen(view.getContext(), item.getParams())) {
                // 直接打开，由应用处理参数。
                AppUtils.open(view.getContext(), item.getParams());
            } else {
                // 执行下载相关的内容
                if (holder.actionView != null) {
                    // Only the action label changes here; the download itself is queued through
                    // DownloadService under the item's title.
                    holder.actionView.setText("正在下载");
                }
                DownloadService.enqueue(context, new DownloadItem(1, item.getUrl(), item.getTitle()), null);
            }
        } else {
            UrlRouter.getInstance().handle(view.getContext(), view, item.getUrl());
        }
        // Fire-and-forget click report: subscription and delivery both stay on the io scheduler,
        // and the empty observer discards the result.
        RetrofitManager.getInstance().getService(host, MediaApi.class)
                .reportAction(getAppId(), configs.get("id"), item.getId(), "click")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableObserver<>());
    }

    /**
     * Continues loadSplash once the cached value is read; the cache holds the item stored by a
     * request on an earlier launch.
     */
    private void handleCachedSplash(Activity context, Map<String, String> configs, ViewGroup container, View skipView, long startLoadTime, AdListener listener, Serializable data) {
        if (data != null && data instanceof SplashMediaBean && ((SplashMediaBean) data).isValid()) {
            // Requests one item with streamLoad set, which only refills the cache for the next
            // launch; its mapper returns null, which RxJava 2 delivers as an error rather than
            // through onNext.
            requestSplash(context, configs, true, new DisposableObserver<>());
            // Stores null over the cached entry with an expiry of 1, so the item shown now is not
            // served from the cache again.
            ConfigManager.getInstance().putWithExpiry("ed_media_splash", null, 1L);
            // Rendering adds views, so it is posted to the main thread rather than run on
            // whichever thread delivered the cached value.
            TaskExecutor.getInstance().runOnMain(() -> renderSplash(context, configs, container, skipView, (SplashMediaBean) data, startLoadTime, listener));
        } else {
            // No usable cached item: request two items, render the first and cache the second for
            // next time.
            requestSplash(context, configs, false, new DisposableObserver<SplashMediaBean>() {
                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    if (listener != null) {
                        // Also reached when the response has no data, because the mapper then
                        // returns null and RxJava 2 reports that as an error.
                        listener.onFailed(getPlatformId(), "内容加载失败!");
                    }
                }

                @Override
                public void onNext(@io.reactivex.annotations.NonNull SplashMediaBean splashMediaBean) {
                    renderSplash(context, configs, container, skipView, splashMediaBean, startLoadTime, listener);
                }
            });
        }
    }

    /**
     * Same flow as handleFeedClick, for a tapped splash image, with no action label to update.
     */
    private void handleSplashClick(AdListener listener, SplashMediaBean item, Context context, Map<String, String> configs, View view) {
        if (listener != null) {
            listener.onCompleted(getPlatformId(), !item.isApp());
        }
        if (item.isApp()) {
            if (!TextUtils.isEmpty(item.getParams()) && AppUtils.canOpen(view.getContext(), item.getParams())) {
                // 直接打开，由应用处理参数。
                AppUtils.open(view.getContext(), item.getParams());
            } else {
                // 执行下载相关的内容
                DownloadService.enqueue(context, new DownloadItem(1, item.getUrl(), item.getTitle()), null);
            }
        } else {
            UrlRouter.getInstance().handle(view.getContext(), view, item.getUrl());
        }
        RetrofitManager.getInstance().getService(host, MediaApi.class)
                .reportAction(getAppId(), configs.get("id"), item.getId(), "click")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableObserver<>());
    }

    /**
     * Fetches up to ten feed items; results arrive on the main thread, where the loading flag and
     * medias are updated.
     */
    private void loadFeeds(Context context, Map<String, String> configs) {
        loading = true;
        RetrofitManager.getInstance().getService(host, MediaApi.class)
                .queryFeeds(getAppId(), configs.get("id"), 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResultModel<ArrayList<NativeMediaBean>>>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ResultModel<ArrayList<NativeMediaBean>> result) {
                        loading = false;
                        // A non-zero code, null data or an empty list leaves medias unchanged.
                        if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                            medias.clear();
                            medias.addAll(result.getData());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        loading = false;
                    }
                });
    }

    /**
     * Queries splash items and, inside map on the io thread, caches one for the next launch before
     * handing the result to observer on the main thread. With streamLoad the size is 1 and item
     * stays null. Without it the size is 2: with two results the second is cached and the first
     * returned; with one result that same item is both cached and returned.
     */
    private void requestSplash(Context context, Map<String, String> configs, boolean streamLoad, DisposableObserver<SplashMediaBean> observer) {
        RetrofitManager.getInstance().getService(host, MediaApi.class)
                .querySplash(getAppId(), configs.get("id"), streamLoad ? 1 : 2)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(result -> {
                    SplashMediaBean item = null;
                    if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                        SplashMediaBean first = result.getData().get(0);
                        if (streamLoad) {
                            ConfigManager.getInstance().putWithExpiry("ed_media_splash", first, 24 * 60 * 60);
                        } else {
                            ConfigManager.getInstance().putWithExpiry("ed_media_splash", result.getData().size() > 1 ? result.getData().get(1) : first, 24 * 60 * 60);
                            item = first;
                        }
                    }
                    return item;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Shows a splash item over the whole container, tells the listener it was shown, starts the
     * display timer and reports an exposure. A null or invalid item, or a missing image loader, is
     * reported as a failure through the listener instead.
     */
    private void renderSplash(Context context, Map<String, String> configs, ViewGroup container, View skipView, SplashMediaBean item, long startLoadTime, AdListener listener) {
        final ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        if (item == null || !item.isValid() || loader == null) {
            if (listener != null) {
                listener.onFailed(getPlatformId(), "无效的媒体信息!");
            }
            return;
        }

        // 加载图片
        final ImageView imageView = loader.createView(container, -1, -1, 10000.0F, -1, ImageView.ScaleType.FIT_XY);
        // A url containing .gif is loaded as an animated image.
        loader.load(imageView, Uri.parse(item.getImage().getUrl()), 10000.0F, item.getImage().getUrl().contains(".gif"));
        // 铺满容器
        container.addView(imageView, -1, -1);
        // The image is added with -1 width and height (MATCH_PARENT) so it fills the container;
        // each tap goes through handleSplashClick.
        imageView.setOnClickListener(view -> handleSplashClick(listener, item, context, configs, view));

        // 传递展示结果
        if (listener != null) {
            listener.onShown(getPlatformId());
        }
        // 显示时长：默认 5s 减去请求广告过程中用掉的时间，不少于 max 参数（默认 3s）。
        int max = 3;
        // A missing or non-numeric max keeps the default of 3.
        try {
            if (configs.containsKey("max")) {
                max = Integer.parseInt(configs.get("max"));
            }
        } catch (Exception ignored) {
        }
        // Display seconds are (5000 - elapsed ms) / 1000 with integer truncation, floored at max,
        // then converted back to ms and ticked every 1000 ms. Example: 1200 ms elapsed gives 3800
        // / 1000 = 3 and max(3, 3) = 3, so 3000 ms; 300 ms elapsed gives 4, so 4000 ms; more than
        // 5000 ms elapsed gives a negative value, so max wins.
        new TimeoutTimer(getPlatformId(), listener, Math.max((5000L - (System.currentTimeMillis() - startLoadTime)) / 1000L, max) * 1000L, 1000L).start();
        // The exposure is reported only after the image is attached and the listener has been told
        // it was shown.
        RetrofitManager.getInstance().getService(host, MediaApi.class)
                .reportAction(getAppId(), configs.get("id"), item.getId(), "exposure")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableObserver<>());
    }

    /**
     * Shows one feed item in container and returns false when nothing was shown. layout must map
     * image to the single-image layout id and group to the three-image layout id.
     */
    @Override
    public boolean loadFeed(Context context, Map<String, String> configs, ViewGroup container, Map<String, Integer> layout, AdListener listener) {
        // 如果数据正在加载或是参数为空直接不执行
        if (loading || layout == null || layout.size() < 1) {
            // A fetch in flight or an empty layout map skips display without touching the
            // container.
            return false;
        }

        // 无数据直接返回，并尝试加载数据
        if (medias.size() < 1) {
            // A call made while the list is empty only starts a fetch, so a feed can appear on a
            // later call.
            loadFeeds(context, configs);
            return false;
        }

        // 信息流处理: 按照顺序从列表获取数据
        final int size = medias.size();
        final NativeMediaBean item = medias.get(index % size);
        if (item == null) {
            return false;
        }
        final MediaViewHolder holder;
        // Type 1 or lower uses the single-image holder; any higher type uses the three-image
        // holder.
        if (item.getType() <= 1) {
            // 单图
            holder = new SingleIconView(LayoutInflater.from(container.getContext()), layout.get("image"), container, listener);
        } else if (item.getType() > 1) {
            // 三图
            holder = new ThreeIconView(LayoutInflater.from(container.getContext()), layout.get("group"), container, listener);
        } else {
            Logger.error("loadFeedMedia 未知的类型");
            return false;
        }

        // 信息流处理：直接使用容器展示数据
        container.removeAllViews();
        // The container was emptied just above, so it holds only this holder's view.
        container.addView(holder.rootView);
        holder.bindData(context, item);
        // The close button is wired only for an Activity context; bindClose checks this again
        // itself.
        if (context instanceof Activity) {
            holder.bindClose(context, item);
        }
        holder.rootView.setOnClickListener(view -> handleFeedClick(listener, item, holder, context, configs, view));

        // 信息流处理: 展示满一轮后重置索引并重新加载数据
        this.index++;
        // A round lasts at least three calls even for shorter lists. With two items, indexes 0, 1,
        // 2 show items 0, 1, 0; index then reaches 3, resets to 0 and a refetch starts. With five
        // items a round is five calls.
        if (this.index >= Math.max(3, size)) {
            this.index = 0;
            loadFeeds(context, configs);
        }

        return true;
    }

    @Override
    public boolean loadSplash(Activity context, Map<String, String> configs, ViewGroup container, View skipView, AdListener listener) {
        // 先读取缓存的开屏内容：有效时直接展示并预加载下一次的内容，否则实时请求后展示。
        final long now = System.currentTimeMillis();
        ConfigManager.getInstance().loadValueAsync("ed_media_splash", null, data -> handleCachedSplash(context, configs, container, skipView, now, listener, data));
        return true;
    }

    @Override
    public boolean init(Context context, Map<String, String> configs) {
        // Every request is built against this host, so init must succeed before any load.
        host = configs.get("host");
        return !TextUtils.isEmpty(host);
    }

    @Override
    public void setUserId(String user) {
        // 无需处理
    }

    @Override
    public void show(Context context, String type, Map<String, String> configs) {
        // 预先加载信息流数据，避免首次展示时没有内容。
        if ("feed".equals(type)) {
            loadFeeds(context, configs);
        }
    }

    @Override
    public boolean checkConfig(String type, Map<String, String> configs) {
        // Only splash and feed are accepted, and both need a non-empty id, which every request
        // sends as the slot id.
        if (configs == null) {
            return false;
        }
        if ("splash".equals(type)) {
            return !TextUtils.isEmpty(configs.get("id"));
        }
        if ("feed".equals(type)) {
            return !TextUtils.isEmpty(configs.get("id"));
        }
        return false;
    }

    @Override
    public void destroy() {
        // 无需处理
    }

    @Override
    public int getPlatformId() {
        // Platform id passed in every listener callback from this adapter.
        return 0;
    }

    @Override
    public boolean loadReward(Activity context, Map<String, String> configs, boolean preload, AdRewardListener listener) {
        // 不支持激励视频
        return false;
    }
}
