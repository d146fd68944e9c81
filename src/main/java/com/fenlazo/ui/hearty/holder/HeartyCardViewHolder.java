/*
 * Shows a day's list of cards in a ViewPager2 with a title switcher, a date view and action
 * buttons, and handles their loading, paging and clicks. loadDateWithFilter builds a day key from
 * a timestamp, disposes any running load and maps the key through HeartyCardLoader on an io
 * thread. The list arrives in onNext on the main thread, which fills the adapter, returns the
 * pager to the first card and hides the progress views. onPageSelected keeps currentIndex, which
 * picks the card that download, edit and share act on and which the state methods save and
 * restore. clear unregisters the page callback and disposes the running load.
 */
package com.fenlazo.ui.hearty.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.bean.common.HeartyCardBean;
import com.fenlazo.module.widget.date.DateView;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.hearty.pager.PosterCustomTransformer;

import app.cache.CacheStore;
import app.cache.DialogManager;
import app.cache.state.StateHandler;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.progress.ProgressHost;
import app.progress.ProgressView;
import design.page.PageModel;
import app.util.AlertHelper;
import app.convert.BitmapSaveTask;
import app.convert.DrawingHolderCreator;
import app.ui.export.ShareExportObserver;
import app.util.DisplayAspect;
import setting.nav.SettingNavigator;
import app.core.main.ui.download.DownloadStarter;
import hearty.cards.HeartyCardLoader;
import app.ui.listener.ItemEventListener;
import app.ui.style.TextAppearanceFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object is page callback, load observer, click listener and state handler, so these roles
 * share currentIndex, currentDate and subscription.
 */
public class HeartyCardViewHolder extends ViewPager2.OnPageChangeCallback implements Observer<List<HeartyCardBean>>, View.OnClickListener, StateHandler {

    /**
     * Source of every view looked up in the constructor, receiver of the "date" event and the
     * target handed to ShareExportObserver.
     */
    private final ItemEventListener host;
    private final HeartyCardAdapter cardAdapter = new HeartyCardAdapter();
    private ProgressBar progressBar;
    private TextSwitcher titleSwitcher;
    private DateView dateView;
    private ViewPager2 viewPager;

    /**
     * Disposable of the load in flight, stored by onSubscribe and set back to null by onComplete,
     * onError and clear.
     */
    private Disposable subscription;
    /**
     * onPageSelected reads the old value to choose the title animation before overwriting it.
     */
    private int currentIndex = 0;
    /**
     * Day key of the last requested load; a request for the same key is ignored, and onError
     * resets it to null so that day can be loaded again.
     */
    private String currentDate = null;

    public HeartyCardViewHolder(@NonNull ItemEventListener view) {
        progressBar = (ProgressBar) view.findViewById(R.id.id_progress);
        titleSwitcher = (TextSwitcher) view.findViewById(R.id.id_switcher_title);
        titleSwitcher.setFactory(new TextAppearanceFactory(titleSwitcher.getContext(), R.style.HeartyCardTitleStyle));
        dateView = (DateView) view.findViewById(R.id.id_date_view);
        viewPager = (ViewPager2) view.findViewById(R.id.viewPager);

        // On screens that DisplayAspect does not report as tall, the pager gets 55dp side margins
        // and the title a 60dp top margin, set on the existing layout params.
        if(!DisplayAspect.isTallScreen()){
            ViewGroup.MarginLayoutParams pager2Params =  (ViewGroup.MarginLayoutParams)viewPager.getLayoutParams();
            pager2Params.leftMargin = DeviceUtils.dpToPx(55.0f);
            pager2Params.rightMargin = DeviceUtils.dpToPx(55.0f);

            ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) titleSwitcher.getLayoutParams();
            textParams.topMargin = DeviceUtils.dpToPx(60.0f);
        }
        viewPager.setPageTransformer(new PosterCustomTransformer());

        // Keeps up to three cards on each side of the current one created, so neighbours are
        // already drawn when the transformer scales them into view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(cardAdapter);
        viewPager.registerOnPageChangeCallback(this);
        // ViewPager2 keeps its pages in an inner RecyclerView as first child; turning off its
        // overscroll removes the edge effect at the first and last card.
        View childView = viewPager.getChildAt(0);
        if(null !=childView && childView instanceof RecyclerView){
            childView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }


        // Ids missing from the layout give null and are skipped, so a layout may leave out any of
        // these buttons.
        int[] listeners = new int[]{R.id.id_btn_download, R.id.id_btn_edit, R.id.id_btn_share, R.id.id_date_picker,R.id.id_btn_setting};
        for (int listener : listeners) {
            View button = view.findViewById(listener);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        this.host = view;
    }

    /**
     * Moves the view from offY1 to offY2 while fading from offAlpha1 to offAlpha2 over one
     * duration and one decelerate interpolator; 40, 0, 0f, 1f, 300 rises 40px into place while
     * fading in over 300ms.
     */
    private Animation makeSlideFadeAnimation(int offY1,int offY2,float offAlpha1,float offAlpha2,int durationMillis){
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,offY1,offY2);
        translateAnimation.setDuration(durationMillis);

        AlphaAnimation alphaAnimation = new AlphaAnimation(offAlpha1,offAlpha2);
        alphaAnimation.setDuration(durationMillis);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    private void showTitle(HeartyCardBean item) {
        // Concatenating with "" turns a null title into the text "null".
        titleSwitcher.setText("" + item.getFeed().getTitle());
    }

    /**
     * Warns only for a null bean, a missing data type or a data_id below 1; the edit button still
     * calls openEditor afterwards, which returns by itself when data_id is below 1.
     */
    private void showResourceError(Context context, HeartyCardBean bean){
        if(bean == null || bean.getData_type() == null || bean.getData_type().isEmpty() || bean.getData_id() < 1){
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker,Toast.LENGTH_SHORT);
        }
    }

    /**
     * The dialog may be null and is passed to DownloadStarter as it is; the max of 10 is set only
     * when it exists.
     */
    private void startDownload(Context context,HeartyCardBean bean){
        ProgressView dialog = (ScheduleLoadingDialogFragment) DialogManager.getInstance().show(context, ScheduleLoadingDialogFragment.class, null);
        if(null != dialog){
            dialog.setMax(10);
        }
        DownloadStarter.start(bean.getData(), dialog);
    }

    /**
     * Returns false and writes nothing when no cards are loaded; the cast of the adapter's list
     * throws ClassCastException if that list is not Serializable.
     */
    @Override
    public boolean onSaveState(HashMap<String, Serializable> state) {
        if(currentIndex < 0 || cardAdapter.getItemCount() < 1){
            return false;
        }
        state.put("_card_index",currentIndex);
        state.put("_card_data", (Serializable) cardAdapter.getItems());
        return true;
    }

    /**
     * A missing "_card_index" unboxes null and throws NullPointerException; an empty restored list
     * throws after the items are replaced, and a negative index becomes 0 before the jump without
     * animation.
     */
    @Override
    public void onRestoreState(HashMap<String, Serializable> state) throws Exception {
        currentIndex = (Integer) state.get("_card_index");
        cardAdapter.replaceItems((Collection) state.get("_card_data"));
        if(cardAdapter.getItemCount() < 1){
            throw new Exception();
        }
        if(currentIndex < 0){
            currentIndex = 0;
        }
        viewPager.setCurrentItem(currentIndex,false);
    }

    /**
     * Nothing in this class registers the page callback again, so clear ends page tracking;
     * disposing keeps a late result from reaching onNext.
     */
    public void clear() {
        cardAdapter.clearItems();
        if(viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(this);
        }
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = null;
    }

    public void loadDate(long timestamp){
        this.loadDateWithFilter(timestamp,null);
    }

    /**
     * timestamp is in seconds; zero or below loads the key "current", any other value becomes
     * yyyyMMdd in the default time zone, so a second timestamp on the same local day returns
     * early.
     */
    public void loadDateWithFilter(long timestamp, ProgressHost host){
        String key = "current";
        if(timestamp > 0){
            key = new SimpleDateFormat("yyyyMMdd").format(new Date(timestamp * 1000));
        }
        if(key.equals(currentDate)){
            return;
        }
        currentDate = key;
        showLoading(true);
        if(null != dateView){
            dateView.setTimestamp(timestamp < 1 ? System.currentTimeMillis() / 1000 : timestamp);
        }
        // Disposing the previous load keeps an older, slower result from replacing the cards of
        // the newly requested day.
        if(null != subscription && !subscription.isDisposed()){
            subscription.dispose();
        }
        // The holder subscribes itself, so onSubscribe keeps the new Disposable and the results
        // arrive on the main thread; host and the numbers 0 and 100 go to the loader through
        // bindHost.
        Observable.just(key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new HeartyCardLoader().bindHost(host,0,100))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }


    @Override
    public void onClick(View v) {
        if(CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        // Before the first load the adapter is empty, so index 0 is not below the count and the
        // user is told to wait.
        HeartyCardBean bean = currentIndex >= cardAdapter.getItemCount() ? null : cardAdapter.getItem(currentIndex);
        if(bean == null){
            AlertHelper.showWarningRes(null, R.string.string_msg_wait_data_loaded,Toast.LENGTH_SHORT);
            return;
        }
        Context context = v.getContext();
        switch (v.getId()){
            case R.id.id_btn_download:{
                startDownload(context,bean);
                break;
            }
            case R.id.id_btn_edit:{
                showResourceError(context,bean);
                openEditor(context,bean);
                break;
            }
            case R.id.id_btn_setting:{
                SettingNavigator.openHearty(context,v);
                break;
            }
            case R.id.id_btn_share:{
                openShare(context, bean);
                break;
            }
            case R.id.id_date_picker:{
                // Loads nothing itself; the date view's timestamp goes to host as a string in a
                // "date" event.
                host.onItemEvent(v, "date", dateView.getTimestamp() + "");
                break;
            }
        }
    }

    /**
     * Bean data becomes a drawing holder, then a JPEG at quality 80 with max size 1280, with
     * progress reported to the dialog from 10 to 100; ShareExportObserver receives the result for
     * host on the main thread.
     */
    private void openShare(Context context, HeartyCardBean bean) {
        ProgressView dialog = (ScheduleLoadingDialogFragment) DialogManager.getInstance().show(context, ScheduleLoadingDialogFragment.class, null);
        if(null != dialog){
            dialog.setMax(10);
        }
        Observable.just(bean.getData()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new DrawingHolderCreator())
                .map(new BitmapSaveTask().setMaxSize(1280).setFormat(Bitmap.CompressFormat.JPEG).setQuality(80).bindView(dialog, 10, 100))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareExportObserver(host));
    }

    /**
     * Otherwise the editor opens with the card's data type and id as source, its drawing data and
     * the scene "export".
     */
    private void openEditor(Context context, HeartyCardBean bean) {
        if(bean.getData_id() < 1){
            return;
        }
        DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(context)
                .setSource(new PosterSource(bean.getData_type(), bean.getData_id()))
                .setDrawing(bean.getData())
                .setScene("export")
                .build());
    }

    private Map buildParams() {
        return null;
    }

    @Override
    public void onComplete() {
        subscription = null;
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        e.printStackTrace();
        // Clearing currentDate lets the same day be retried; the dialog and progress bar are
        // hidden as onNext would.
        currentDate = null;
        subscription = null;
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        HeartyCardBean item = cardAdapter.getItem(position);
        if (item != null && item.getFeed() != null) {
            Context context = titleSwitcher.getContext();
            // Moving forward, say from page 2 to 3, brings the new title up from the bottom,
            // moving back brings it down from the top, and the same index fades.
            if (position > currentIndex) {
                titleSwitcher.setInAnimation(context, R.anim.slide_in_bottom);
                titleSwitcher.setOutAnimation(context, R.anim.slide_out_top);
            } else if (currentIndex > position) {
                titleSwitcher.setInAnimation(context, R.anim.slide_in_top);
                titleSwitcher.setOutAnimation(context, R.anim.slide_out_bottom);
            } else {
                titleSwitcher.setInAnimation(context, R.anim.fade_in);
                titleSwitcher.setOutAnimation(context, R.anim.fade_out);
            }
            titleSwitcher.post(() -> showTitle(item));
        }

        currentIndex = position;
    }

    @Override
    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
        subscription = d;
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull List<HeartyCardBean> beans) {
        // With more than one new card while page 0 shows, the pager first moves to page 1 without
        // animation, so that setCurrentItem(0) below, when the old list allowed the move, is a
        // page change that fires onPageSelected.
        boolean mustChange = viewPager.getCurrentItem() == 0 && beans.size() > 1;

        if(mustChange && !viewPager.isFakeDragging() && !viewPager.isFakeDragging()) {
            viewPager.setCurrentItem(1, false);
        }
        cardAdapter.replaceItems(beans);
        if(beans.size() > 0 && !viewPager.isFakeDragging()) {
            // Still on page 0 (the jump above cannot leave a single card): no page change follows, so the title is set here.
            if(viewPager.getCurrentItem() == 0) onPageSelected(0);
            viewPager.setCurrentItem(0);
        }
        // Dismissal is by dialog class, the same class the download and share actions show.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showLoading(boolean show){
        if(progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static class HeartyCardAdapter extends SimpleRecyclerAdapter<HeartyCardBean,HeartyCardViewHolder.HeartyCardAdapter.ViewHolder>{

        /**
         * Layer controllers of bound views, added once on bind and removed on recycle.
         */
        private final List<PageModel> items2 = new ArrayList<>();

        @NonNull
        @Override
        public HeartyCardViewHolder.HeartyCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater(parent);
            HeartyCardViewHolder.HeartyCardAdapter.ViewHolder holder = new HeartyCardViewHolder.HeartyCardAdapter.ViewHolder(inflater.inflate(R.layout.pager_item_hearty_card_view, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull HeartyCardViewHolder.HeartyCardAdapter.ViewHolder holder, int position) {
            HeartyCardBean bean = getItem(position);
            if (holder.drawingView != null && bean != null) {
                holder.drawingView.getLayerController().load(bean.getData());
                // The contains check keeps a holder bound again from adding its controller twice.
                if (!items2.contains(holder.drawingView.getLayerController())) {
                    items2.add(holder.drawingView.getLayerController());
                }
            }
        }

        @Override
        public void clearItems() {
            super.clearItems();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull HeartyCardViewHolder.HeartyCardAdapter.ViewHolder holder) {

        }

        @Override
        public void onViewRecycled(@NonNull HeartyCardViewHolder.HeartyCardAdapter.ViewHolder holder) {
            // Clearing the controller keeps a reused view from showing the previous card's
            // drawing.
            if (holder.drawingView != null) {
                items2.remove(holder.drawingView.getLayerController());
                holder.drawingView.getLayerController().clear();
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public DrawingView drawingView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Null when the item layout has no R.id.drawing view; bind and recycle both check
                // for that.
                drawingView = itemView.findViewById(R.id.drawing);
            }
        }
    }
}
