/*
 * Shows a date-driven card through HeartyCardViewHolder, with a circular-reveal entry and
 * swipe-from-bottom-to-close. The "timestamp" extra reaches the holder in onRestoreFailed or
 * onNewIntent. The date picker result comes back in onActivityResult; every other result is
 * forwarded to ShareManager. collectState and applyState delegate saved state to the holder. On
 * the first exit, finish shows a settings dialog instead of closing, and that dialog finishes the
 * activity when it is dismissed.
 */
package com.fenlazo.ui.hearty;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.common.CircularRevealActivity;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.fenlazo.ui.hearty.dialog.HeartyQuickConfigDialogFragment;
import com.fenlazo.ui.hearty.holder.HeartyCardViewHolder;
import com.fenlazo.ui.picker.RadioPickerActivity;

import app.cache.DialogManager;
import app.progress.ProgressHost;
import app.progress.ProgressView;
import app.device.util.StatusBarStyle;
import app.share.ShareManager;
import app.share.content.ShareContent;
import app.util.CircularReveal;
import app.config3.AppConfigPrefs;
import app.ui.listener.ItemEventListener;
import app.registry.ComponentRegistry;
import app.drawing.SingletonCache;
import app.swipe.SwipeBack;
import app.swipe.model.SwipeConfig;
import app.swipe.model.SwipePosition;

import java.io.Serializable;
import java.util.HashMap;

public class HeartyActivity extends CircularRevealActivity implements ItemEventListener, ProgressHost {

    public static final int REQUEST_DATE = 1001;

    /**
     * A time of zero or less is not put in the intent, so the receiver falls back to its own
     * default. Nothing is launched while a HeartyActivity is already tracked, so a second call
     * does nothing.
     */
    public static void start(Context context,long time,View view){
        if(context != null){
            App app = App.getInstance2();
            if(app.getLifecycleHelper().getActivityTracker().findActivity(HeartyActivity.class) == null){
                Intent intent = new Intent(context,HeartyActivity.class);
                if(time > 0){
                    intent.putExtra("timestamp",time);
                }
                CircularReveal.startWithReveal(context,intent,view,true);
            }
        }
    }

    private HeartyCardViewHolder cardViewHolder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hearty;
    }

    @Override
    public void onRestoreFailed() {
        if(cardViewHolder != null){
            Intent intent = getIntent();
            // The fallback is the current time in seconds since the epoch. It is used when there
            // is no intent or no "timestamp" extra.
            long now = System.currentTimeMillis()/1000;
            long time = intent == null?now:intent.getLongExtra("timestamp",now);
            cardViewHolder.loadDateWithFilter(time,this);
        }
    }

    @Override
    public void onItemEvent(@NonNull View itemView, String identify, Object data) {
        if("date".equals(identify)){
            // The date item's data is cast to String and passed to the picker with REQUEST_DATE,
            // so the pick comes back in onActivityResult.
            RadioPickerActivity.launch(this,itemView,identify, (String) data,REQUEST_DATE);
        }else if("share".equals(identify) && data != null && data instanceof ShareContent){
            DialogManager.getInstance().showWithManager(getSupportFragmentManager(),
                    ShareBottomDialogFragment.class,ShareBottomDialogFragment.createArguments((ShareContent) data));
        }
    }

    @Override
    public ProgressView getView() {
        // Each call shows the loading dialog through the shared DialogManager and returns it as
        // the progress view.
        return DialogManager.getInstance().showWithManager(getSupportFragmentManager(),
                ScheduleLoadingDialogFragment.class,null);
    }

    @Override
    public void finish() {
        AppConfigPrefs prefs = AppConfigPrefs.getInstance();
        // The flag defaults to true, so the first exit clears it and shows the quick config dialog
        // without finishing. That dialog's FinishOnDismissListener finishes the activity once the
        // dialog closes. Later calls finish directly.
        if(prefs.getBoolean("hearty_inquiry",true)){
            prefs.putBoolean2("hearty_inquiry",false);
            new HeartyQuickConfigDialogFragment().showFromActivity(this);
        }else {
            super.finish();
        }
    }


    @Override
    public void setupStatusBar(StatusBarStyle style) {
        // The status bar colour is cleared before the superclass applies its style.
        style.clearStatusBarColor(getWindow());
        super.setupStatusBar(style);
    }

    @Override
    public void initViews() {
        super.initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Swipe-to-close starts from the bottom edge, within 18% of it. It triggers past 25%
            // distance or 2400 velocity, and the scrim colour and alpha are all zero, so no
            // dimming shows.
            SwipeBack.attach(this, new SwipeConfig.Builder()
                    .position(SwipePosition.BOTTOM)
                    .sensitivity(1F)
                    .scrimColor(0)
                    .scrimStartAlpha(0)
                    .scrimEndAlpha(0)
                    .velocityThreshold(2400)
                    .distanceThreshold(0.25F)
                    .edge(true)
                    .edgeSize(0.18F)
                    .build()
            );
        }
        // The holder only exists after this runs. onRestoreFailed, collectState and applyState
        // check it for null, but onNewIntent does not.
        cardViewHolder = new HeartyCardViewHolder(this);

    }

    @Override
    public boolean collectState(Bundle activityState, HashMap<String, Serializable> storage) {
        // Returns false when there is no holder or the holder reports nothing was saved.
        return cardViewHolder != null && cardViewHolder.onSaveState(storage);
    }

    @Override
    public boolean applyState(Bundle activityState, HashMap<String, Serializable> storage) {
        if(cardViewHolder != null){
            // Any exception while restoring is printed and reported as false instead of reaching
            // the caller.
            try {
                cardViewHolder.onRestoreState(storage);
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(REQUEST_DATE == requestCode && RESULT_OK == resultCode && data != null){
            // The -1 default and the date > 0 check ignore a missing or non-positive date.
            long date = data.getLongExtra("data",-1);
            if(cardViewHolder != null && date > 0){
                cardViewHolder.loadDate(date);
            }
        }else{
            // Every other result, including a cancelled date pick, goes to the superclass and then
            // to ShareManager.
            super.onActivityResult(requestCode, resultCode, data);
            ShareManager manager = ShareManager.getInstance();
            manager.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onDestroy() {
        if(cardViewHolder != null){
            // The holder is cleared and dropped before the shared registry and singleton cache are
            // released.
            cardViewHolder.clear();
            cardViewHolder = null;
        }
        ComponentRegistry.reset();
        SingletonCache.release();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long time = -1L;
        if(intent != null){
            time = intent.getLongExtra("timestamp",-1L);
        }
        // Only a positive timestamp reloads the card, and this relies on initViews having created
        // the holder.
        if(time > 0){
            cardViewHolder.loadDateWithFilter(time,this);
        }
    }

}
