/*
 * Shows the app's version name and five rows. Each row opens a document in the host's "web"
 * handler, with a localized title. initViews finds the version label and wires the rows to
 * onClick. onRestoreFailed later fills in the version text, so it relies on initViews having run
 * first. No page state is collected or applied.
 */
package com.fenlazo.ui.setting.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.AppContext;
import app.file.AppUtils;

import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.R;

import java.io.Serializable;
import java.util.HashMap;

public class AboutPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    private TextView versionText;

    /**
     * Sets the label to "Version " plus the name from AppUtils. versionText must already be set by
     * initViews, or this throws.
     */
    @Override
    public void onRestoreFailed() {
        versionText.setText("Version " + AppUtils.getVersionName(AppContext.getContext(),null));
    }

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_about);
    }

    @Override
    public void initViews(View view) {
        versionText = (TextView) view.findViewById(R.id.ver);

        // Each listed id must exist in the layout, because the findViewById result is dereferenced
        // without a null check.
        for (int id : new int[]{
                R.id.id_user_agreement,
                R.id.id_privacy,
                R.id.id_disclaimer,
                R.id.id_sdk,
                R.id.id_permission,

        }){
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each wired row maps to one URL and one title string, all opened through the same "web"
        // action with the flag true; an id not listed here does nothing.
        switch (v.getId()){
            case R.id.id_disclaimer:
                showHandlerAction(
                        "web",
                        "https://docs.example/app/view/disclaimer.html",
                        getString(R.string.string_user_disclaimer),
                        true
                );
                break;
            case R.id.id_permission:
                showHandlerAction(
                        "web",
                        "https://docs.example/app/view/permission.html",
                        getString(R.string.string_app_permission),
                        true
                );
                break;
            case R.id.id_privacy:
                showHandlerAction(
                        "web",
                        "https://legal.example/hybrid/scr/privacy.html",
                        getString(R.string.string_privacy_agreement),
                        true
                );
                break;
            case R.id.id_sdk:
                showHandlerAction(
                        "web",
                        "https://docs.example/app/view/sdk.html",
                        getString(R.string.string_app_sdk),
                        true
                );
                break;
            case R.id.id_user_agreement:
                showHandlerAction(
                        "web",
                        "https://legal.example/hybrid/scr/agreement.html",
                        getString(R.string.string_user_agreement),
                        true
                );
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_about;
    }

    /**
     * Nothing is saved or restored for this page; both methods report false.
     */
    @Override
    public boolean collectState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    @Override
    public boolean applyState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }
}
