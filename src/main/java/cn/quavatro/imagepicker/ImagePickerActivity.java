/*
 * Shows device media in a three-column grid and lets the user pick up to a configured maximum. The
 * picks go either to a callback in the config or back as a serializable "data" extra. A static
 * start method stores the config in pendingConfig, and canInit moves it into the instance before
 * initViews builds the adapter from it. Loading runs through BucketPresenter: reloadMedia asks for
 * buckets and items, onExtend fills the bucket list, and onData, onEmpty or onError fill the grid
 * and status pages. LoadmodeHelper calls onLoadMore for later pages, and previews round-trip
 * through ImagePreviewActivity and onActivityResult.
 */
package cn.quavatro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.imagepicker.adapter.MediaPickerAdapter;

import app.core.AppContext;
import app.cache.CacheStore;
import data.loader.DataLoaderListener;
import app.file.DeviceUtils;
import app.device.util.ClickFilter;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;
import app.picker.BucketPopup;
import app.picker.ImagePicker.PickerConfig;
import app.picker.model.BucketEntity;
import app.picker.model.MediaItem;
import app.picker.presenter.BucketPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePickerActivity extends BaseActivity implements CustomRecyclerView.OnItemClickListener, View.OnClickListener,
        LoadmodeHelper.OnLoadMoreListener, DataLoaderListener, ViewContainer.ViewEventListener {

    /**
     * A start without a callback uses this request code, so the caller receives the selection in
     * its onActivityResult under this code.
     */
    public final static int REQUEST_CODE_PICKER = 6021;
    private TextView doneView;
    private ImageView arrowView;
    private TextView titleView;
    private TextView previewView;

    private ViewContainer statusLayout;
    private CustomRecyclerView gridView;
    private MediaPickerAdapter adapter;
    private PickerConfig config;
    /**
     * Id of the bucket whose items are listed. 0 is also the id of the leading all-images entry
     * that onExtend inserts.
     */
    private int bucketId = 0;
    /**
     * Choices shown in the bucket popup. Once onExtend has run, the synthetic id-0 entry is always
     * first.
     */
    private final List<BucketEntity> buckets = new ArrayList<>();

    private final BucketPresenter presenter = new BucketPresenter(this);
    private final LoadmodeHelper loadHelper = new LoadmodeHelper(DeviceUtils.dpToPx(500), this);



    private void onBucketSelected(int position) {
        setBucket(position);
    }


    /**
     * The position comes from the popup or from onExtend, and an entry with no name is ignored.
     * Items reload only when the id changes. For example, picking an entry with id 17 while
     * bucketId is 0 sets bucketId to 17 and calls reloadMedia(false), which refetches items but
     * not buckets. Picking the current bucket only resets the title.
     */
    private void setBucket(int position) {
        BucketEntity entity = buckets.get(position);
        if (entity == null || TextUtils.isEmpty(entity.getName()) ) {
            return;
        }
        titleView.setText(entity.getName());
        if (bucketId != entity.getId()) {
            bucketId = entity.getId();
            reloadMedia(false);
        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise it calls the callback if there is one, and
     * it also sets RESULT_OK with the list as the "data" extra before finishing, so either start
     * mode receives the picks.
     */
    private void submitResult() {
        if (adapter != null && adapter.getSelectedCount() > 0) {
            if (config.getCallback() != null) {
                // A copy, since onDestroy empties the config's selection list in place.
                config.getCallback().onResult(new ArrayList<MediaItem>(adapter.getSelectedItems()));
            }

            Intent intent = new Intent();
            intent.putExtra("data", (Serializable) adapter.getSelectedItems());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * With 3 picked and a maximum of 9, the preview button shows and the label reads "完成 (3/9)".
     * With none picked, the button hides and the label is emptied.
     */
    private void updateSubmitButton() {
        int count = adapter == null ? 0: adapter.getSelectedCount();
        if (count > 0) {
            previewView.setVisibility(View.VISIBLE);
            doneView.setText("完成 " + "(" + count + "/" + config.getMaxCount() + ")");
        } else {
            previewView.setVisibility(View.GONE);
            doneView.setText("");
        }
    }


    /**
     * Static hand-off from the start methods to the new instance, because the config never travels
     * in the Intent. canInit takes it and clears it, and a start that throws clears it as well.
     */
    private static PickerConfig pendingConfig = null;

    /**
     * 从activity 启动
     */
    public static boolean startWithActivity(Activity activity, PickerConfig config) {
        // A config without a bucket id is refused. With no callback the picker starts for a result
        // under REQUEST_CODE_PICKER. With a callback it starts plainly and reports through the
        // callback.
        if (activity == null || config == null || !config.hasBucketId()) {
            return false;
        }
        try{
            pendingConfig = config;
            if(config.getCallback() == null){
                activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE_PICKER);
            }else{
                activity.startActivity(new Intent(activity, ImagePickerActivity.class));
            }
        }catch (Exception e){
            pendingConfig = null;
            return false;
        }
        return true;
    }

    /**
     * 从context 启动,必须设置callback
     */
    public static boolean startWithContext(Context context, PickerConfig config) {
        // A non-Activity context cannot receive an activity result, so a callback is required
        // here. An Activity context goes down the Activity path instead.
        if (context == null || config == null || config.getCallback() == null || !config.hasBucketId()) {
            return false;
        }
        if (context instanceof Activity) {
            return startWithActivity((Activity) context, config);
        }
        try{
            pendingConfig = config;
            Intent intent = new Intent(context, ImagePickerActivity.class);
            // Android requires the new-task flag when an activity is started from a context that
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            pendingConfig = null;
            return false;
        }
        return true;
    }


    /**
     * 从fragment 启动
     */
    public static boolean startWithFragment(Fragment fragment, PickerConfig config) {
        // Follows the same rules as startWithActivity, except that any result is delivered to the
        // fragment.
        if (fragment == null || config == null || !config.hasBucketId()) {
            return false;
        }
        try {
            pendingConfig = config;
            if(config.getCallback() == null){
                fragment.startActivityForResult(new Intent(fragment.getContext(), ImagePickerActivity.class), REQUEST_CODE_PICKER);
            }else{
                fragment.startActivity(new Intent(fragment.getContext(), ImagePickerActivity.class));
            }
        }catch (Exception e){
            pendingConfig = null;
            return false;
        }
        return true;
    }

    private void resetArrow(){
        //重置箭头
        arrowView.setRotation(0);
    }

    /**
     * A long press toggles a cover cell exactly as a tap does and consumes the event. Other
     * holders, or a released adapter, return false.
     */
    @Override
    public boolean onItemLongClick2(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (adapter == null) {
            return false;
        }

        if (holder instanceof MediaPickerAdapter.CoverViewHolder) {
            adapter.updateSelection(position, !adapter.isSelected(position), true);
            updateSubmitButton();
            return true;
        }
        return false;
    }

    @Override
    public void onError(String type, boolean isRefresh, int code, String message) {
        // With an empty grid, the error page shows the message and paging stops. With items
        // already shown, only a toast appears and the grid stays visible.
        if (adapter.getItemCount() < 1) {
            Bundle bundle = new Bundle();
            bundle.putString("text", message);
            statusLayout.switchPage("error", bundle);
            loadHelper.setEnabled(false);
        }else{
            Toast.makeText(AppContext.getContext(), "" + message, Toast.LENGTH_SHORT).show();
            statusLayout.selectPage(null);
        }
        adapter.onItemChanged(3);
        loadHelper.resetLoading();
    }

    /**
     * Puts the adapter into state 0, shows the loading page and requests items for the config's
     * bucket id and the current bucketId. When needBucket is true it also refetches the bucket
     * list, whose arrival in onExtend calls setBucket(0). Does nothing before initViews or after
     * onDestroy.
     */
    public void reloadMedia(boolean needBucket) {
        if(adapter == null || config == null){
            return;
        }
        adapter.onItemChanged(0);
        statusLayout.selectPage("loading");
        if(needBucket){
            presenter.loadBuckets(config.getBucketId());
        }
        presenter.loadItems(config.getBucketId(),bucketId,0);
    }

    /**
     * A failed restore falls back to a full reload of both buckets and items.
     */
    @Override
    public void onRestoreFailed() {
        reloadMedia(true);
    }

    @Override
    public void onPageEvent(SwitchablePage view, String type, String data) {
        // A "reload" event from a status page refetches buckets and items, and any other event
        // type is ignored.
        if("reload".equals(type)){
            reloadMedia(true);
        }
    }

    @Override
    public void onLoadMore() {
        presenter.loadNext();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_picker;
    }

    @Override
    public void onExtend(String type, Object data) {
        // Rebuilds the bucket list with the synthetic id-0 images entry first, followed by the
        // loaded buckets. setBucket(0) then sets the title. It loads items a second time only if
        // another bucket was being shown, in which case the grid switches back to all images.
        if("buckets".equals(type) && data != null && data instanceof List){
            buckets.clear();
            //插入图片
            buckets.add(new BucketEntity(0,this.getResources().getString(R.string.image_picker_bucket_image)));
            buckets.addAll((List<BucketEntity>)data);
            setBucket(0);
        }
    }

    @Override
    public void onData(String type, boolean isRefresh, boolean hasMore, List madItems, List madInfos) {
        // A refresh with both lists null or empty counts as empty. An empty page during load-more
        // still passes through, so paging can be switched off below.
        if(isRefresh && (madInfos == null || madInfos.size() < 1) && (madItems == null || madItems.size() < 1)){
            onEmpty(type,isRefresh);
            return;
        }

        //更新列表
        adapter.onItemChanged(hasMore ? 0 : 2);
        if(isRefresh){
            statusLayout.selectPage(null);
        }
        loadHelper.setEnabled(hasMore);
        // Only madInfos reach the grid: a refresh replaces the items, and a later page is
        // appended.
        if(isRefresh){
            adapter.getItems().clear();
            adapter.getItems().addAll(madInfos);
            adapter.notifyDataSetChanged();
        }else{
            adapter.addItems(madInfos,true);
        }
        // The loading flag is reset after every outcome, as it also is in onEmpty and onError.
        loadHelper.resetLoading();
    }

    @Override
    public void onItemClick2(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (adapter == null) {
            return;
        }

        if (holder instanceof MediaPickerAdapter.CoverViewHolder) {
            adapter.updateSelection(position, !adapter.isSelected(position), true);
            updateSubmitButton();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a confirmed preview result is handled. The preview's list replaces the current
        // selection, because items may have been unchecked there. A true "finish" extra then
        // submits at once.
        if (requestCode == ImagePreviewActivity.REQUEST_CODE_PREVIEW && resultCode == RESULT_OK) {
            try {
                List<MediaItem> list = (List<MediaItem>) data.getSerializableExtra("data");
                if (list != null) {
                    if (adapter != null) {
                        adapter.getSelectedItems().clear();
                        adapter.getSelectedItems().addAll(list);
                        adapter.notifyDataSetChanged();
                        updateSubmitButton();
                    }
                    if (data.getBooleanExtra("finish", false)) {
                        submitResult();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Quick repeated clicks are dropped, as are clicks that arrive after the adapter has been
        // released.
        if (CacheStore.getByClass(ClickFilter.class).checkFastClick()
                || adapter == null) {
            return;
        }
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.more || v.getId() == R.id.title) {
            if (buckets.size() < 1 || adapter == null ) {
                return;
            }

            // The arrow is rotated while the popup is open and reset on dismiss. Choosing an entry
            // goes through onBucketSelected.
            arrowView.setRotation(180);
            new BucketPopup(this)
                    .withDismissListener(() -> resetArrow())
                    .showBuckets((View) titleView.getParent(), buckets, this::onBucketSelected);
        } else if (v.getId() == R.id.submit) {
            if (adapter == null || buckets == null || adapter.getSelectedCount() < 1) {
                return;
            }
            submitResult();
        } else if (v.getId() == R.id.preview) {
            if (adapter == null || buckets == null || adapter.getSelectedCount() < 1) {
                return;
            }
            ImagePreviewActivity.startPreview(this,adapter.getSelectedItems());
        }
    }

    /**
     * Clears the config and any pending hand-off so the static field holds nothing beyond this
     * instance. It then releases the adapter, status pages, paging helper and presenter.
     */
    @Override
    public void onDestroy() {
        if(config != null){
            config.clear();
            config = null;
        }
        if (pendingConfig != null) {
            pendingConfig.clear();
            pendingConfig = null;
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        if(statusLayout != null){
            statusLayout.release();
            statusLayout = null;
        }
        loadHelper.detachFrom(gridView);
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.title);
        arrowView = findViewById(R.id.more);
        doneView = findViewById(R.id.submit);
        previewView = findViewById(R.id.preview);

        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.addPage("loading", StatusPage.createSimple("loading",0));
        statusLayout.addPage("error", StatusPage.createSimple("error",0));
        statusLayout.addPage("empty", StatusPage.createSimple("empty",0));
        statusLayout.setEventListener(this);


        adapter = new MediaPickerAdapter(config.getMaxCount(), config.getSelected());
        gridView = findViewById(R.id.grid);
        // A zero change duration makes a toggled cell redraw at once instead of cross-fading.
        gridView.getItemAnimator().setChangeDuration(0);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridView.setAdapter(adapter);
        // The helper was built with this activity as its OnLoadMoreListener, so attaching it to
        // the grid connects paging to onLoadMore.
        loadHelper.attachTo(gridView);
        gridView.setOnItemClickListener(this);
        arrowView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Takes the static hand-off and clears it, so a later launch cannot pick up a stale config.
     * Returns false when nothing was handed over.
     */
    @Override
    public boolean canInit(Bundle bundle) {
        //恢复配置
        config = pendingConfig;
        pendingConfig = null;
        return config != null;
    }

    /**
     * An empty grid shows the empty page. Otherwise the grid stays and the adapter gets state 2,
     * as it would on a last page. Paging is switched off in both cases.
     */
    @Override
    public void onEmpty(String type, boolean isRefresh) {
        if(adapter.getItemCount() < 1){
            Bundle bundle = new Bundle();
            bundle.putString("text", "空空如也");
            statusLayout.switchPage("empty", bundle);
            adapter.onItemChanged(0);
        }else{
            statusLayout.selectPage(null);
            adapter.onItemChanged(2);
        }
        loadHelper.setEnabled(false);
        loadHelper.resetLoading();
    }

    /**
     * Nothing is saved here, so a failed restore goes through onRestoreFailed.
     */
    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> addons) {
        return false;
    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> addons) {
        return false;
    }
}
