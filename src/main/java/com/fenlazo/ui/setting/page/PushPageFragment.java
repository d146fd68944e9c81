/*
 * Notification settings page with two push-category switches. Each is persisted as a boolean and
 * mirrored in a push tag. updateNotificationState runs on every resume and from onRestoreFailed.
 * It checks whether system notifications are enabled for the push topic, then sets the pushEnabled
 * flag, the grey or red tip text and the switches' enabled state. While pushEnabled is false,
 * onCheckedChanged ignores changes, and taps on the switch rows show a confirm dialog leading to
 * system settings. NotificationPermissionAction is that dialog's submit action;
 * HeartySettingPageFragment reuses it.
 */
package com.fenlazo.ui.setting.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config3.AppConfigPrefs;
import app.push2.PushMessageHandler;
import app.core.AppContext;
import app.device.util.NotificationHelper;
import app.cache.CacheStore;
import app.cache.DialogManager;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;

import java.io.Serializable;
import java.util.HashMap;

public class PushPageFragment extends FragmentHandlerActivity.HandlerFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {


    private SwitchButton xinyuSwitch;
    private SwitchButton recommendSwitch;
    private TextView tipText;
    private View checkPushView;
    private boolean pushEnabled;


    /**
     * Shows the dialog only when notifications are disabled; submitting it opens system
     * notification settings through NotificationPermissionAction.
     */
    private void showPermissionDialog() {
        NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
        if (!h.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))){
            ConfirmDialogFragment manager = DialogManager.getInstance().showWithManager(
                    getFragmentManager(),
                    ConfirmDialogFragment.class,
                    ConfirmDialogFragment.createArguments(0, R.string.string_msg_notification_permission_tip, R.string.string_to_open, R.string.string_cancel)
            );
            manager.setOnClickListener(new NotificationPermissionAction(getContext()));
        }
    }

    private void updateNotificationState(){
        // The views are null until initViews, so an earlier call does nothing.
        if (tipText == null || xinyuSwitch == null || recommendSwitch == null){
            return;
        }
        NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
        if (h.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))){
            tipText.setText(getString(R.string.string_notification_open));
            // ARGB colors: 0xAA666666 is a translucent grey here, and 0xffff0000 below is opaque
            // red.
            tipText.setTextColor(0xAA666666);
            if (checkPushView != null){
                checkPushView.setEnabled(false);
            }
            xinyuSwitch.setEnabled(true);
            // pushEnabled becomes true only after both switches are set. If it was false, these
            // restored values are not written back by onCheckedChanged.
            xinyuSwitch.setChecked(AppConfigPrefs.getInstance().getBoolean("push_xinyu", true));

            recommendSwitch.setEnabled(true);
            recommendSwitch.setChecked(AppConfigPrefs.getInstance().getBoolean("push_recommend", true));
            try {
                ((View)xinyuSwitch.getParent()).setOnClickListener(null);
                ((View)recommendSwitch.getParent()).setOnClickListener(null);
            }catch (Exception e){}
            pushEnabled = true;
        }else{
            // Cleared first, so the forced false values below are ignored by onCheckedChanged and
            // never overwrite the stored choices or tags.
            pushEnabled = false;
            tipText.setText(getString(R.string.string_notification_close));
            tipText.setTextColor(0xffff0000);
            if (checkPushView != null){
                checkPushView.setEnabled(true);
            }
            xinyuSwitch.setChecked(false);
            xinyuSwitch.setEnabled(false);
            recommendSwitch.setChecked(false);
            recommendSwitch.setEnabled(false);
            // Rows of the disabled switches now route taps to onClick, which shows the permission
            // dialog. Exceptions from a null or non-View parent are swallowed.
            try {
                ((View)xinyuSwitch.getParent()).setOnClickListener(this);
                ((View)recommendSwitch.getParent()).setOnClickListener(this);
            }catch (Exception e){}
        }
    }

    @Override
    public void onRestoreFailed() {
        updateNotificationState();
        showPermissionDialog();
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {

        // Drops every change while notifications are off, including the resets made in
        // updateNotificationState.
        if (!pushEnabled){
            return;
        }

        switch (buttonView.getId()){

            case R.id.switch_button_xinyu:
                AppConfigPrefs.getInstance().putBoolean2("push_xinyu", isChecked);
                PushMessageHandler.PushTags.setXinyuTag(isChecked);
                break;
            case R.id.switch_button_recommend:
                AppConfigPrefs.getInstance().putBoolean2("push_recommend", isChecked);
                PushMessageHandler.PushTags.setRecommendTag(isChecked);
                break;
        }
    }

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_notification_setting);
    }

    @Override
    public void initViews(View view) {

        this.checkPushView = view.findViewById(R.id.id_check_push);
        tipText = view.findViewById(R.id.tip);
        xinyuSwitch = view.findViewById(R.id.switch_button_xinyu);
        recommendSwitch = view.findViewById(R.id.switch_button_recommend);

        xinyuSwitch.setOnCheckedChangeListener(this);
        recommendSwitch.setOnCheckedChangeListener(this);

        checkPushView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The check-push row opens settings directly if notifications are still off. Any other
        // view, such as a switch row, shows the confirm dialog.
        if (R.id.id_check_push == v.getId()) {
            NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
            if (!h.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))){
                h.openNotificationSettings(getContext());
            }
        }else {
            showPermissionDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates on each resume, so returning from system settings updates the switches.
        updateNotificationState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_push_setting;
    }

    @Override
    public boolean collectState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    @Override
    public boolean applyState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    /**
     * Confirm-dialog listener built from a Context. onSubmit receives that context as ref and uses
     * it to open the system notification settings.
     */
    public static class NotificationPermissionAction extends ConfirmDialogFragment.WeakClickListener<Context>{

        public NotificationPermissionAction(Context obj) {
            super(obj);
        }

        @Override
        public void onSubmit(Dialog dialog, Context ref) {
            NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
            h.openNotificationSettings(ref);
        }
    }
}
