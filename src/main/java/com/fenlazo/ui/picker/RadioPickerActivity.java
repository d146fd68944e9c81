/*
 * Hosts one picker fragment, picked by the "type" extra, inside a common layout with a title and a
 * back button. The two launch methods require a non-empty type and open it with a circular reveal
 * from a view, or with a fade when no view is given. In onRestoreFailed, only "date" is
 * recognised: it builds a DatePickerFragment, passing "param" parsed as a "timestamp" long, and
 * any other type closes the activity. finishWithResult sets RESULT_OK with the caller's intent and
 * closes.
 */
package com.fenlazo.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlazo.R;
import com.fenlazo.ui.common.CircularRevealActivity;
import com.fenlazo.ui.picker.radio.DatePickerFragment;

import app.util.CircularReveal;

import java.io.Serializable;
import java.util.HashMap;

public class RadioPickerActivity extends CircularRevealActivity implements View.OnClickListener {
    /**
     * Assigned in initViews and used in onRestoreFailed, so initViews must run first.
     */
    private TextView titleView;

    /**
     * Returns silently on a null fragment or an empty type. When a view is given, the reveal path
     * returns early and skips the fade transition.
     */
    public static void launchFromFragment(Fragment fragment, View view, String type,String param, int requestCode){
        if(fragment == null || TextUtils.isEmpty(type)){
            return;
        }
        Intent intent = new Intent(fragment.getContext(), RadioPickerActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("param",param);
        if(view != null){
            CircularReveal.startFragmentWithReveal(fragment, intent, view, false, true, requestCode);
            return;
        }

        fragment.startActivityForResult(intent,requestCode);
        Activity activity = fragment.getActivity();
        if(activity != null){
            activity.overridePendingTransition(R.anim.app_fade_in,R.anim.app_fade);
        }
    }


    /**
     * Same flow as launchFromFragment, but started from an activity and using the fade_in/fade
     * animations when no view is given.
     */
    public static void launch(Activity activity, View view, String type,String param,int requestCode){
        if(activity == null || TextUtils.isEmpty(type)){
            return;
        }
        Intent intent = new Intent(activity, RadioPickerActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("param",param);
        if(view != null){
            CircularReveal.startActivityWithReveal(activity, intent, view, false, true, requestCode);
            return;
        }

        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.fade_in,R.anim.fade);
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> context) {
        return true;
    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> context) {
        return true;
    }

    @Override
    public void onRestoreFailed() {
        Intent intent = getIntent();
        Fragment fragment = null;
        Bundle params = new Bundle();
        // Comparing from the literal side means a missing type extra is simply no match instead of
        // a null dereference.
        if(intent != null && "date".equals(intent.getStringExtra("type"))){
            titleView.setText(R.string.string_select_date);
            fragment = new DatePickerFragment();
            try {
                // A missing or non-numeric param, such as "abc", makes parseLong throw. The
                // exception is swallowed, so the fragment starts without a "timestamp" argument.
                long timestamp = Long.parseLong(intent.getStringExtra("param"));
                params.putLong("timestamp",timestamp);
            }catch (Exception ignored){}
        }

        if(fragment != null){
            // Arguments are attached even when the bundle is empty.
            fragment.setArguments(params);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame,fragment).commitAllowingStateLoss();
        }else {
            // An unrecognised type closes the activity without setting a result.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back){
            // The back button behaves the same as the system back action.
            onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    public void initViews(){
        // The base setup runs before the title and back views are looked up.
        super.initViews();
        titleView = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
    }

    public void finishWithResult(Intent intent){
        // The result is set before finish so it reaches the caller.
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
}
