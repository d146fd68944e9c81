/*
 * Hosts a single fragment whose class and arguments come from the launching intent. createIntent
 * stores the fragment Class under "cls" and an optional Bundle under "args". createFragment reads
 * them back, instantiates the class through its no-argument constructor and attaches the
 * arguments. The fragment is created only in onRestoreFailed, and the activity finishes when none
 * could be made. collectState and applyState report success without storing anything. Activity
 * results are also forwarded to ShareManager, and any Alerter banner is hidden on pause.
 */
package com.fenlazo.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlazo.R;

import app.core.AppContext;
import app.share.ShareManager;

import com.tapadoo.alerter.Alerter;

import java.io.Serializable;
import java.util.HashMap;

public class FragmentContainerActivity extends CircularRevealActivity {


    public static Intent createIntent(Context context, Class<? extends Fragment> cls, Bundle params) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("cls", cls);
        if (params != null) {
            intent.putExtra("args", params);
        }
        return intent;
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        // Any exception from reading the extras or instantiating the class is logged and yields
        // null, which makes onRestoreFailed finish the activity.
        try {
            Intent intent = getIntent();
            Class<? extends Fragment> cls = (Class<? extends Fragment>) intent.getSerializableExtra("cls");
            Bundle args = intent.getBundleExtra("args");
            if (cls != null) {
                fragment = cls.newInstance();
            }
            if (fragment != null && args != null) {
                fragment.setArguments(args);
            }
        } catch (Exception exception) {
            Log.e("FragmentContainerActivity", "Could not create fragment", exception);

        }
        return fragment;
    }

    @Override
    public void onRestoreFailed() {
        Fragment fragment = createFragment();
        if (fragment == null) {
            finish();
            return;
        }
        // replace removes any fragment already in R.id.frame before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment , fragment.getTag()).commit();
    }

    @Override
    public boolean collectState(Bundle out, HashMap<String, Serializable> cacheStore) {
        return true;
    }

    @Override
    public boolean applyState(Bundle out, HashMap<String, Serializable> cacheStore) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super for every result, whatever the request code.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Hides any visible Alerter banner each time the activity pauses.
        Alerter.hide();
        super.onPause();
    }

    @Override
    public void initLayout() {
        // The layout is built in code with id R.id.frame so that the replace in onRestoreFailed finds it.
        // getLayoutId returns 0 because no XML layout is used.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.frame);
        container.setBackgroundColor(AppContext.getColor(R.color.colorPrimary));
        setContentView(container);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
