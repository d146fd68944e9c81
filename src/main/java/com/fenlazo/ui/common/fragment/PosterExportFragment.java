/*
 * Displays an exported poster image and lets the user preview it or share it. The image source
 * arrives through arguments built by buildArguments as a uri string, a file path, or both.
 * initViews reads both into fields, then shows a save hint or finishes the activity when neither
 * is present, creates the image view through the image loader and fills a horizontal share menu.
 * onRestoreFailed loads the image into that view and preview opens it in an external viewer. Menu
 * item clicks resolve a content Uri through resolveUri and dispatch to the system chooser or to a
 * ShareManager platform chosen by the menu's param.
 */
package com.fenlazo.ui.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.menu.CommonFontMenuBean;
import com.fenlazo.module.bean.menu.CommonImageMenuBean;
import com.fenlazo.module.bean.menu.CommonMenuBean;
import com.fenlazo.module.cell.menu.CommonFontMenuItemCell;
import com.fenlazo.module.cell.menu.CommonImageMenuItemCell;
import com.fenlazo.module.cell.menu.CommonMenuItemCell;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.upload.UploadFileUtils;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.log.Logger;
import app.file.AppUtils;
import app.file.DeviceUtils;
import app.share2.ShareErrorLogger;
import app.util.AlertHelper;
import app.share.ShareManager;
import app.share.content.ImageContent;
import app.share.wechat.QqPlatform;
import app.share.wechat.WechatPlatform;
import app.share.wechat.WeiboPlatform;
import drawable.RoundRectDrawable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PosterExportFragment extends BaseFragment
        implements ImageLoaderHolder, View.OnClickListener, CustomRecyclerView.OnItemClickListener {

    private String uri;
    private String path;
    private ImageView posterView;

    /**
     * Reuses the caller's bundle when one is given, so its existing extras are kept. An empty uri
     * or a null file leaves that key unset. Both keys may be stored, in which case readers prefer
     * the uri, except that preview and resolveUri skip http uris.
     */
    public static Bundle buildArguments(String uri, File file, Bundle arguments) {
        Bundle bundle = arguments == null ? new Bundle() : arguments;
        if (uri != null && !uri.isEmpty()) {
            bundle.putString("uri", uri);
        }
        if (file != null) {
            bundle.putString("path", file.getAbsolutePath());
        }
        return bundle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_export_poster;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> result) {
        // Both state hooks return true without touching outState or result; uri and path are
        // re-read from the arguments in initViews instead.
        return true;
    }

    @Override
    public boolean applyState(Bundle inState, HashMap<String, Serializable> result) {
        return true;
    }


    @Override
    public void onRestoreFailed() {
        // A non-empty uri string is parsed as-is, and may be an http address here; otherwise the
        // path is turned into a Uri with AppContext.getUriForFile. With neither set nothing is
        // loaded, and posterView must already have been created by initViews.
        Uri uri = null;
        if (this.uri != null && !this.uri.isEmpty()) {
            uri = Uri.parse(this.uri);
        } else if (this.path != null && !this.path.isEmpty()) {
            uri = AppContext.getUriForFile(new File(this.path));
        }
        if (uri != null) {
            getLoader().load(posterView, uri, -1.0F, false);
        }
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    @Override
    public void initViews(View containerView) {
        Bundle arguments = getArguments();
        // Missing arguments are treated as an empty bundle, so both fields end up null instead of
        // the reads failing.
        if (arguments == null) {
            arguments = new Bundle();
        }
        uri = arguments.getString("uri", null);
        path = arguments.getString("path", null);
        View hint = containerView.findViewById(R.id.hint_container_view);
        // With no source the hosting activity is finished, and the hint is hidden only when no
        // activity is attached. Otherwise the hint shows the save tip on a rounded background with
        // a 5dp radius.
        if (TextUtils.isEmpty(uri) && TextUtils.isEmpty(path)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            } else {
                hint.setVisibility(View.GONE);
            }
        } else {
            hint.setVisibility(View.VISIBLE);
            hint.setBackground(new RoundRectDrawable(DeviceUtils.dpToPx(5.0F), AppContext.getColor(R.color.colorHeaderHintBackground)));
            ((TextView) hint.findViewById(R.id.icon)).setText(R.string.icon_info);
            ((TextView) hint.findViewById(R.id.text)).setText(R.string.string_msg_poster_save_tip);
        }
        ViewGroup viewGroup = containerView.findViewById(R.id.id_poster_container);
        // The poster view comes from the loader rather than the layout, and it is added filling
        // the container in both dimensions; onRestoreFailed later loads the image into this same
        // instance.
        posterView = getLoader().createView(viewGroup, -1, -1, -1.0F, -1, ImageView.ScaleType.FIT_CENTER);
        viewGroup.addView(posterView, -1, -1);
        int[] ids = new int[]{R.id.back, R.id.preview};
        CustomRecyclerView recyclerView = containerView.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), LinearLayout.HORIZONTAL, false));
        // Three cell types are registered so the adapter can render both the image-menu beans and
        // the font-menu bean that addShareMenus adds.
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        addShareMenus(adapter.getItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        for (int id : ids) {
            containerView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Every bean carries cmd "share" and a param that onItemClick2 matches: five image entries for
     * platform targets and a final font-icon entry "more" for the system chooser.
     */
    private void addShareMenus(List list) {
        list.add(new CommonImageMenuBean(R.string.string_weixin_circle, R.mipmap.ic_social_wx_circle, "share", "wx_circle"));
        list.add(new CommonImageMenuBean(R.string.string_weixin, R.mipmap.ic_social_wx, "share", "wx"));
        list.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone, "share", "qzone"));
        list.add(new CommonImageMenuBean(R.string.string_qq, R.mipmap.ic_social_qq, "share", "qq"));
        list.add(new CommonImageMenuBean(R.string.string_weibo, R.mipmap.ic_social_weibo, "share", "weibo"));
        list.add(new CommonFontMenuBean(R.string.string_more, R.string.icon_layer_more, "share", "more", 0, Color.GRAY));
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any action runs.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.preview:
                // Uses the same source order as resolveUri: a non-http uri first, otherwise the
                // file path. The uri is lowercased before the prefix check, so an uppercase scheme
                // is skipped too; with neither source usable the tap does nothing.
                if (uri != null && !uri.isEmpty() && !uri.toLowerCase().startsWith("http")) {
                    AppUtils.viewUri(v.getContext(), Uri.parse(uri), "image/*");
                } else if (path != null && !path.isEmpty()) {
                    AppUtils.viewUri(v.getContext(), AppContext.getUriForFile(new File(path)), "image/*");
                }
                break;
        }
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int index, float x, float y) {
        // Sharing needs a local Uri, so when resolveUri yields null an error alert is shown and
        // the click ends there.
        if (resolveUri() == null) {
            AlertHelper.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
            return;
        }
        GodSimpleCellRecyclerAdapter adapter = parent.getAdapter() instanceof GodSimpleCellRecyclerAdapter ? (GodSimpleCellRecyclerAdapter) parent.getAdapter() : null;
        // The index is reduced modulo the item count, so an index past the end wraps to the start
        // of the list; a different adapter type gives a null bean and the click is ignored.
        Object bean = adapter == null ? null : adapter.getItem(index % adapter.getItemCount());
        // Applies the same fast-click filter as onClick, and only CommonMenuBean items whose cmd
        // is "share" go on.
        if (!CacheStore.getByClass(ClickFilter.class).isFastClick() && bean != null && bean instanceof CommonMenuBean) {
            CommonMenuBean menu = (CommonMenuBean) bean;
            if ("share".equals(menu.getCmd())) {
                String param = menu.getParam();
                if ("more".equals(param)) {
                    // 系统的分享
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The chooser path passes the resolved Uri straight into the stream extra
                    // without copying the image.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, resolveUri());
                    startActivity(Intent.createChooser(shareIntent, AppContext.getString(R.string.app_name)));
                } else {

                    // Platform shares first copy the source into a fixed file name under the app's
                    // external "share" directory and hand its absolute path to ImageContent.
                    File shareFile = UploadFileUtils.copyUriToFile(resolveUri(), new File(parent.getContext().getExternalFilesDir("share"), "test.jpg"));
                    Logger.warn("onShare", shareFile.exists(), shareFile.getAbsolutePath(), path);
                    ImageContent content = new ImageContent(shareFile.getAbsolutePath(), null);
                    // The param picks the platform class and target: "wx_circle" sends "timeline"
                    // and "qzone" sends "qzone", while "wx", "qq" and "weibo" send an empty
                    // target. An unrecognised param does nothing beyond the copy.
                    if ("wx_circle".equals(param)) {
                        // 微信朋友圈
                        ShareManager.getInstance().shareContent(getActivity(), WechatPlatform.class, "timeline", content, new ShareErrorLogger());
                    } else if ("wx".equals(param)) {
                        // 微信朋友
                        ShareManager.getInstance().shareContent(getActivity(), WechatPlatform.class, "", content, new ShareErrorLogger());
                    } else if ("qq".equals(param)) {
                        // QQ好友
                        ShareManager.getInstance().shareContent(getActivity(), QqPlatform.class, "", content, new ShareErrorLogger());
                    } else if ("qzone".equals(param)) {
                        // QQ空间
                        ShareManager.getInstance().shareContent(getActivity(), QqPlatform.class, "qzone", content, new ShareErrorLogger());
                    } else if ("weibo".equals(param)) {
                        // 微博
                        ShareManager.getInstance().shareContent(getActivity(), WeiboPlatform.class, "", content, new ShareErrorLogger());
                    }
                }
            }
        }
    }

    private Uri resolveUri() {
        // Returns a Uri only for a non-empty, non-http uri string or a non-empty path, preferring
        // the uri. Otherwise it returns null, which onItemClick2 reports as an error.
        if (uri != null && !uri.isEmpty() && !uri.toLowerCase().startsWith("http")) {
            return Uri.parse(uri);
        } else if (path != null && !path.isEmpty()) {
            return AppContext.getUriForFile(new File(path));
        }
        return null;
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int index, float x, float y) {
        return false;
    }
}
