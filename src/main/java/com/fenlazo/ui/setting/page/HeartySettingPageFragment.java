/*
 * Settings page for a push toggle and four other boolean options, all persisted through
 * AppConfigPrefs. The push switch is usable only while system notifications are enabled for the
 * push topic. updatePushSwitch runs on every resume and from onRestoreFailed. It either enables
 * the switch with the stored value, or disables it, forces it off and shows a tappable hint. While
 * disabled, a tap on the hint opens system notification settings, and a tap on the switch's parent
 * row shows a confirm dialog that leads there too. Flipping the push switch also updates the push
 * tag.
 */
package com.fenlazo.ui.setting.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config3.AppConfigPrefs;
import app.push2.PushMessageHandler;
import app.core.AppContext;
import app.device.util.ClickFilter;
import app.device.util.NotificationHelper;
import app.cache.CacheStore;
import app.cache.DialogManager;
import app.file.DeviceUtils;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;

import drawable.RoundRectDrawable;

import java.io.Serializable;
import java.util.HashMap;

public class HeartySettingPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    private SwitchButton pushSwitch;
    private View hintView;


    /**
     * Shows the confirm dialog only when notifications are off. Its submit action,
     * PushPageFragment's NotificationPermissionAction, opens the system notification settings.
     */
    private void showPermissionDialog() {
        NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
        if (!h.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))){
            ConfirmDialogFragment manager = DialogManager.getInstance().showWithManager(
                    getFragmentManager(),
                    ConfirmDialogFragment.class,
                    ConfirmDialogFragment.createArguments(0, R.string.string_msg_notification_permission_tip, R.string.string_to_open, R.string.string_cancel)
            );
            manager.setOnClickListener(new PushPageFragment.NotificationPermissionAction(getContext()));
        }
    }

    private void updatePushSwitch(){
        // hintView is null until initViews runs, so an earlier call does nothing.
        if (hintView == null){
            return;
        }
        NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
        if (h.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))){
            hintView.setVisibility(View.GONE);
            hintView.setOnClickListener(null);
            pushSwitch.setEnabled(true);
            // Falls back to true when push_xinyu has never been stored.
            pushSwitch.setChecked(AppConfigPrefs.getInstance().getBoolean("push_xinyu", true));
            // Any exception from a null or non-View parent is swallowed, so the refresh still
            // completes.
            try {
                ((View)pushSwitch.getParent()).setOnClickListener(null);
            }catch (Exception e){}
        }else{
            hintView.setVisibility(View.VISIBLE);
            hintView.setOnClickListener(this);
            pushSwitch.setEnabled(false);
            // The listener is detached around the forced false, so onCheckedChanged cannot store
            // it under push_xinyu or clear the push tag. It is reattached afterwards.
            pushSwitch.setOnCheckedChangeListener((SwitchButton.OnCheckedChangeListener) null);
            pushSwitch.setChecked(false);
            pushSwitch.setOnCheckedChangeListener(this);
            // In this state a tap on the row reaches onClick and, since it is not the hint, opens
            // the permission dialog.
            try {
                ((View)pushSwitch.getParent()).setOnClickListener(this);
            }catch (Exception e){}
        }
    }

    @Override
    public void onRestoreFailed() {
        // Same refresh as onResume, followed by the permission dialog when notifications are off.
        updatePushSwitch();
        showPermissionDialog();
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        // Each switch id maps to its key. For the push switch, the tag is updated below, after the
        // preference is written.
        String key = null;
        switch (buttonView.getId()){

            case R.id.switch_button_push:
                key = "push_xinyu";
                break;
            case R.id.switch_button_auto:
                key = "hearty_auto_start";
                break;
            case R.id.switch_button_date:
                key = "hearty_hide_date";
                break;
            case R.id.switch_button_qrcode:
                key = "hearty_hide_qrcode";
                break;
            case R.id.switch_button_watermark:
                key = "hearty_hide_water";
                break;
        }
        if (key != null && !key.isEmpty()){
            AppConfigPrefs.getInstance().putBoolean2(key, isChecked);
        }

        if (buttonView.getId() == R.id.switch_button_push){
            PushMessageHandler.PushTags.setXinyuTag(isChecked);
        }
    }

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_hearty_setting);
    }

    @Override
    public void initViews(View view) {

        // pushSwitch only gets its listener here; its checked and enabled state come from
        // updatePushSwitch on resume.
        pushSwitch = view.findViewById(R.id.switch_button_push);

        hintView = view.findViewById(R.id.hint_container_view);
        hintView.setBackground(new RoundRectDrawable(DeviceUtils.dpToPx(5.0F), AppContext.getColor(R.color.colorHeaderHintBackground)));

        TextView iconView = hintView.findViewById(R.id.icon);
        TextView textView = hintView.findViewById(R.id.text);

        iconView.setText(R.string.icon_info);
        textView.setText(R.string.string_msg_notification_permission_tip);

        pushSwitch.setOnCheckedChangeListener(this);

        SwitchButton switchButton = view.findViewById(R.id.switch_button_auto);
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setChecked(AppConfigPrefs.getInstance().getBoolean("hearty_auto_start", true));

        switchButton = view.findViewById(R.id.switch_button_date);
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setChecked(AppConfigPrefs.getInstance().getBoolean("hearty_hide_date", false));

        switchButton = view.findViewById(R.id.switch_button_qrcode);
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setChecked(AppConfigPrefs.getInstance().getBoolean("hearty_hide_qrcode", false));

        switchButton = view.findViewById(R.id.switch_button_watermark);
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setChecked(AppConfigPrefs.getInstance().getBoolean("hearty_hide_water", false));
    }

    @Override
    public void onClick(View v) {

        if (CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }

        // Rechecks the notification state before opening settings. Any other clicked view, such as
        // the push row, goes through the confirm dialog instead.
        if (R.id.hint_container_view == v.getId()) {
            NotificationHelper h = CacheStore.getByClass(NotificationHelper.class);
            if (!h.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))){
                h.openNotificationSettings(getContext());
            }
        }else {
            showPermissionDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_hearty_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume, so returning from system settings shows the new notification
        // state.
        updatePushSwitch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean collectState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    @Override
    public boolean applyState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }


}
