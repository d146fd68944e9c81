/*
 * Dialog offered when leaving the hearty screen, with switches bound to boolean preferences and a
 * push switch tied to the system notification permission. onCreateView wires the switches and the
 * two buttons. onCheckedChanged maps a switch id to a preference key and stores the state, and the
 * push switch also updates a push tag. updatePushSwitch runs on every resume: it enables the push
 * switch only while notifications are allowed, and otherwise routes taps on its parent to the
 * permission prompt. Dismissal is forwarded to the listener given by showFromActivity or
 * showWithDismissListener.
 */
package com.fenlazo.ui.hearty.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.widget.SwitchButton;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.setting.page.PushPageFragment;

import app.cache.CacheStore;
import app.cache.DialogManager;
import app.device.util.ClickFilter;
import app.device.util.NotificationHelper;
import app.file.DeviceUtils;
import drawable.RoundRectDrawable;
import app.config3.AppConfigPrefs;
import app.push2.PushMessageHandler;

import java.lang.ref.WeakReference;

public class HeartyQuickConfigDialogFragment extends BaseDialogFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Holds the activity only through a WeakReference, so the pending dialog does not keep it
     * alive. If it was built with null or the activity has been collected, dismissal does nothing.
     */
    public static class FinishOnDismissListener implements DialogInterface.OnDismissListener{

        private final WeakReference<Activity> activityRef;
        public FinishOnDismissListener(Activity activity){
            activityRef = activity == null?null:new WeakReference<>(activity);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Activity activity = activityRef == null?null:activityRef.get();
            if(activity != null){
                activity.finish();
            }
        }
    }

    private SwitchButton pushSwitch;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * A textRes of 0 or -1 hides the view. Otherwise the listener argument only decides whether a
     * click handler is set, and the handler attached is always this fragment.
     */
    private void setupButton(View owner,int id, int textRes, View.OnClickListener listener){
        TextView textView = owner.findViewById(id);
        if(textRes == 0 || textRes == -1){
            textView.setVisibility(View.GONE);
        }else {
            textView.setText(textRes);
            if(listener != null) {
                textView.setOnClickListener(this);
            }
        }
    }

    private void requestPushPermission(){
        NotificationHelper checker = CacheStore.getByClass(NotificationHelper.class);
        // The prompt appears only while notifications are disabled for the push topic. Its confirm
        // action is NotificationPermissionAction, which is built from this fragment's context.
        if (!checker.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))) {
            ConfirmDialogFragment dialog = DialogManager.getInstance().showWithManager(getFragmentManager(),
                    ConfirmDialogFragment.class, ConfirmDialogFragment.createArguments(0,
                            R.string.string_msg_notification_permission_tip,
                            R.string.string_to_open, R.string.string_cancel));
            dialog.setOnClickListener(new PushPageFragment.NotificationPermissionAction(getContext()));
        }
    }

    @Override
    public void onClick(View view) {
        // A click on the push view asks for permission. Any other click, including submit and
        // cancel, closes the dialog.
        if(view.getId() == R.id.id_switch_push_view){
            requestPushPermission();
        }else{
            // Allowing state loss avoids an exception if the click arrives after the host saved
            // its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent style lets the rounded background set in onCreateView show as the
        // dialog's shape.
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed so only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_hearty_quick_config, container, false);
        // setBackground needs API 16; older versions use setBackgroundDrawable with the same 12dp
        // rounded drawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(new RoundRectDrawable(DeviceUtils.dpToPx(12f),getResources().getColor(R.color.colorPrimary)));
        }else {
            view.setBackgroundDrawable(new RoundRectDrawable(DeviceUtils.dpToPx(12f),getResources().getColor(R.color.colorPrimary)));
        }
        // Only the push and auto switches get this listener here. The other ids handled in
        // onCheckedChanged only act if their switches are wired to this fragment.
        pushSwitch = view.findViewById(R.id.switch_button_push);
        pushSwitch .setOnCheckedChangeListener(this);
        SwitchButton button = view.findViewById(R.id.switch_button_auto);
        button .setOnCheckedChangeListener(this);
        // The auto switch starts from the "hearty_auto_start" preference, which defaults to true.
        button.setChecked(AppConfigPrefs.getInstance().getBoolean("hearty_auto_start",true));
        setupButton(view,R.id.submit, R.string.string_confirm,this);
        setupButton(view,R.id.cancel, R.string.string_cancel,this);
        return view;
    }

    private void updatePushSwitch(){
        NotificationHelper checker = CacheStore.getByClass(NotificationHelper.class);
        // With notifications allowed, the switch is enabled, shows "push_xinyu" (default true) and
        // its parent's click is cleared. Without them, the switch is disabled and off, and its
        // parent's taps go to onClick. The ClassCastException case is swallowed.
        if (checker.isNotificationEnabled(getContext().getApplicationContext(), App.getInstance2().getPushTopic(""))) {
            pushSwitch.setEnabled(true);
            pushSwitch .setChecked(AppConfigPrefs.getInstance().getBoolean("push_xinyu",true));
            try{
                ((View)pushSwitch.getParent()).setOnClickListener(null);
            }catch (Exception e){
                // parent may not be a View; ignore
            }
        }else{
            pushSwitch.setEnabled(false);
            pushSwitch .setChecked(false);
            try{
                ((View)pushSwitch.getParent()).setOnClickListener(this);
            }catch (Exception e){
                // parent may not be a View; ignore
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The root view is handed to the click filter before the superclass tears it down.
        CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        super.onDestroyView();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The extra listener runs after the superclass's own dismiss handling; with
        // FinishOnDismissListener this finishes the host activity.
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running the check on every resume lets the switch pick up a permission granted in system
        // settings.
        updatePushSwitch();
    }

    public void showFromActivity(FragmentActivity activity){
        if(activity == null){
            return;
        }
        // A null activity shows nothing. Otherwise closing the dialog finishes that activity.
        dismissListener = new FinishOnDismissListener(activity);
        super.show(activity.getSupportFragmentManager(),HeartyQuickConfigDialogFragment.class.getName());
    }

    @Override
    public void onCheckedChanged(SwitchButton btn, boolean checked) {
        String key = null;
        switch (btn.getId()){
            case R.id.switch_button_auto:key = "hearty_auto_start";break;
            case R.id.switch_button_date:key = "hearty_hide_date";break;
            case R.id.switch_button_push:key = "push_xinyu";break;
            case R.id.switch_button_qrcode:key = "hearty_hide_qrcode";break;
            case R.id.switch_button_watermark:key = "hearty_hide_water";break;
            default:
                break;
        }
        // Unknown ids leave key null, so no preference is written.
        if(key != null && !key.isEmpty()){
            AppConfigPrefs.getInstance().putBoolean2(key,checked);
        }
        // The push switch also updates the push tag on every change, separately from the
        // preference write above.
        if(btn.getId() == R.id.switch_button_push) {
            PushMessageHandler.PushTags.setXinyuTag(checked);
        }
    }

    /**
     * The caller's listener, which may be null, replaces any earlier one and is called on
     * dismissal instead of finishing an activity.
     */
    public void showWithDismissListener(FragmentManager fm,DialogInterface.OnDismissListener listener){
        dismissListener = listener;
        super.show(fm,HeartyQuickConfigDialogFragment.class.getName());
    }
}
