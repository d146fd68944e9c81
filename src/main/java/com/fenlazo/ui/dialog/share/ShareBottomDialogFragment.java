/*
 * Presents a bottom sheet listing five share targets in a five-column grid and sends the chosen
 * target a ShareContent taken from the fragment arguments. initViews builds the grid and reads the
 * content stored under "data", falling back to default app-intro web content when there are no
 * arguments. When nothing usable is found, it shows an error alert and dismisses. A tap maps the
 * item's param to a platform class plus sub-target for ShareManager, then closes the sheet. Both
 * click paths drop taps that ClickFilter reports as too fast.
 */
package com.fenlazo.ui.dialog.share;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;

import com.fenlazo.R;
import com.fenlazo.module.bean.menu.CommonImageMenuBean;
import com.fenlazo.module.bean.menu.CommonMenuBean;
import com.fenlazo.module.cell.menu.CommonFontMenuItemCell;
import com.fenlazo.module.cell.menu.CommonImageMenuItemCell;
import com.fenlazo.module.cell.menu.CommonMenuItemCell;
import com.fenlazo.ui.dialog.BaseBottomSheetDialogFragment;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.share.ShareManager;
import app.share.content.ShareContent;
import app.share.content.WebContent;
import app.share.wechat.QqPlatform;
import app.share.wechat.WechatPlatform;
import app.share.wechat.WeiboPlatform;
import app.util.AlertHelper;
import app.ui.list.picker.TitleHolder;
import app.share2.ShareErrorLogger;

import java.util.List;

/**
 * 分享底部 弹窗选择框
 */
public class ShareBottomDialogFragment extends BaseBottomSheetDialogFragment implements CustomRecyclerView.OnItemClickListener {

    private ShareContent shareData;
    private TitleHolder titleBar;

    /**
     * The key "data" is the one initViews reads back.
     */
    public static Bundle createArguments(@NonNull ShareContent content) {
        Bundle bl = new Bundle();
        bl.putSerializable("data", content);
        return bl;
    }

    /**
     * Used only when the fragment has no arguments. It builds WebContent from the app intro name
     * and description, with fixed image and page addresses.
     */
    public static Bundle createDefaultArguments() {
        return createArguments(new WebContent(AppContext.getString(R.string.app_intro_name)
                , AppContext.getString(R.string.app_intro_description)
                , null
                , "https://txc.gtimg.com/data/YOUR_TXC_PRODUCT_ID/2022/0223/35a46f5750f7df478ce8613fb2ca48e1.png"
                , "https://poster.example/download.html"
        ));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_dialog_share;
    }

    /**
     * Each entry carries the cmd "share" and a param that onItemClick2 matches. List order is grid
     * order, and five entries fill exactly one row of the grid.
     */
    private void addMenuItems(List menus) {
        menus.add(new CommonImageMenuBean(R.string.string_weixin_circle, R.mipmap.ic_social_wx_circle, "share", "wx_circle"));
        menus.add(new CommonImageMenuBean(R.string.string_weixin, R.mipmap.ic_social_wx, "share", "wx"));
        menus.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone, "share", "qzone"));
        menus.add(new CommonImageMenuBean(R.string.string_qq, R.mipmap.ic_social_qq, "share", "qq"));
        menus.add(new CommonImageMenuBean(R.string.string_weibo, R.mipmap.ic_social_weibo, "share", "weibo"));
    }

    @Override
    public void initViews(View view) {
        titleBar = new TitleHolder(view, this);
        titleBar.setTitleRes(R.string.string_share_to);

        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 5));
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        addMenuItems(adapter.getItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);

        // A failure reading or casting the argument is swallowed, which leaves shareData null so
        // the check below alerts and closes the sheet.
        try {
            Bundle args = getArguments();
            if (args == null) {
                args = createDefaultArguments();
            }
            shareData = (ShareContent) args.getSerializable("data");
        } catch (Exception e) {
        }
        if (shareData == null) {
            AlertHelper.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick2(RecyclerView view, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Validity is rechecked on every tap, and an invalid payload keeps the sheet open after
        // the alert.
        if (shareData == null || !shareData.isValid()) {
            AlertHelper.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
            return;
        }
        final GodSimpleCellRecyclerAdapter adapter = view.getAdapter() instanceof GodSimpleCellRecyclerAdapter
                ? (GodSimpleCellRecyclerAdapter) view.getAdapter() : null;
        // The modulo keeps the index inside the adapter. For example, position 7 with 5 items
        // reads item 2.
        Object o = adapter == null ? null : adapter.getItem(position % adapter.getItemCount());
        if (!CacheStore.getByClass(ClickFilter.class).isFastClick() && o != null && o instanceof CommonMenuBean) {
            CommonMenuBean menuBean = (CommonMenuBean) o;

            if ("share".equals(menuBean.getCmd())) {
                String p2 = menuBean.getParam();
                // wx_circle goes to WechatPlatform with "timeline" and wx to WechatPlatform with
                // an empty sub-target. qq and qzone go to QqPlatform with "" and "qzone", and
                // weibo goes to WeiboPlatform with "".
                if ("wx_circle".equals(p2)){
                    ShareManager.getInstance().shareContent(getActivity(), WechatPlatform.class, "timeline", shareData, new ShareErrorLogger());
                }else if ("wx".equals(p2)){
                    ShareManager.getInstance().shareContent(getActivity(), WechatPlatform.class,"", shareData,new ShareErrorLogger());
                }else if("qq".equals(p2)){
                    ShareManager.getInstance().shareContent(getActivity(), QqPlatform.class,"", shareData,new ShareErrorLogger());
                }else if ("qzone".equals(p2)){
                    ShareManager.getInstance().shareContent(getActivity(), QqPlatform.class,"qzone", shareData,new ShareErrorLogger());
                }else if("weibo".equals(p2)){
                    ShareManager.getInstance().shareContent(getActivity(), WeiboPlatform.class,"", shareData,new ShareErrorLogger());
                }
                // Runs for any "share" command, so an unmatched param still closes the sheet
                // without sharing.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView view, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Long presses are not consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        int id = view.getId();
        // Only the view with id close reacts; other ids do nothing.
        if (id == R.id.close) {
            dismissAllowingStateLoss();
        }
    }
}
