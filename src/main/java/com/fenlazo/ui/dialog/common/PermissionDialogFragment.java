/*
 * Consent dialog asking the user to accept the user and privacy agreements. Its tip text contains
 * two clickable titles, each opening the matching web page. showPermission attaches a Boolean
 * callback and shows the fragment. The submit button reports true and cancel reports false, then
 * the dialog closes. Both dismiss paths clear the callback, so it fires at most once.
 */
package com.fenlazo.ui.dialog.common;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlazo.R;

import app.cache.CacheStore;
import app.data.ValueCallback2;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import setting.nav.SettingNavigator;
import drawable.RoundRectDrawable;

import textkit.span.builder.SpanBuilder;

public class PermissionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * With a null activity nothing is shown and the callback is never called.
     */
    public static void showPermission(FragmentActivity activity, ValueCallback2<Boolean> callback) {
        if (activity == null) {
            return;
        }
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.setCallback(callback);
        fragment.show(activity.getSupportFragmentManager(), "PermissionDialogFragment");
    }

    private ValueCallback2<Boolean> callback;

    public void setCallback(ValueCallback2<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * Routes the normal dismiss through the override below, so the callback is cleared on this
     * path too.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Cleared before the parent dismiss, so a second tap while the dialog is closing finds no
        // callback.
        callback = null;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Only the submit button yields true; cancel, the only other registered view, yields
            // false.
            callback.accept(v.getId() == R.id.submit);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
        // With setCanceledOnTouchOutside(false), this makes the two buttons the only way for the
        // user to close the dialog.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_permission, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new RoundRectDrawable(DeviceUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        } else {
            view.setBackgroundDrawable(new RoundRectDrawable(DeviceUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Called before super, while getView still returns the dialog's layout.
        CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons go to onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.cancel, R.id.submit}) {
            view.findViewById(id).setOnClickListener(this);
        }
        TextView textView = view.findViewById(R.id.tip);
        SpanBuilder tip = new SpanBuilder();
        {
            tip.append("请阅读并同意");
            // Each clickable title opens its agreement page through SettingNavigator, using a
            // localized page title, and is drawn in blue.
            tip.appendWithSpans("《用户协议》", new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    SettingNavigator.openWeb(getActivity(), "https://docs.example/hybrid/scr/user_agreement.html", getString(R.string.string_user_agreement), null);
                }
            }, new ForegroundColorSpan(Color.BLUE));
            tip.append(" 及 ");
            tip.appendWithSpans("《隐私协议》", new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    SettingNavigator.openWeb(getActivity(), "https://docs.example/hybrid/scr/privacy_policy.html", getString(R.string.string_privacy_agreement), null);

                }
            }, new ForegroundColorSpan(Color.BLUE));
        }
        // Without LinkMovementMethod the TextView does not send taps to ClickableSpans, and the
        // agreement titles would not open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(tip);
    }
}
