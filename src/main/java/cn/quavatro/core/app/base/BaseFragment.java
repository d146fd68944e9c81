/*
 * Fragment base that inflates a layout and passes it to initViews. It keeps an optional title
 * across recreation in the saved bundle. StateHelper restores state once the view exists and saves
 * it under the fragment's toString.
 */
package cn.quavatro.core.app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cache.state.StateHelper;
import app.cache.state.Stateful;

public abstract class BaseFragment extends Fragment implements Stateful {
    private String title;

    public abstract @LayoutRes int getLayoutId();
    public abstract void initViews(View contentView);

    public String getTitle() {
        // Falls back to the class name when the title is null or empty.
        return TextUtils.isEmpty(title) ? getClass().getName() : title;
    }
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(layoutId, container, false);
        }
        // With no layout, initViews still runs and receives null.
        return null;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The title is restored before initViews, so views built there can read it.
            title = savedInstanceState.getString("fragment_title", null);
        }
        View contentView = createView(inflater, container);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        persistState(outState, this.toString());
        // Saved under the same key that onCreateView reads.
        outState.putString("fragment_title", title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views built in initViews exist when the state is
        // applied.
        onRestoreState(savedInstanceState);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        StateHelper.restoreState(this, savedInstanceState);
    }
    @Override
    public boolean isStateRestorable() {
        return StateHelper.isRestoreEnabled(this);
    }
    @Override
    public boolean persistState(Bundle outState, String stateId) {
        return StateHelper.saveState(this, outState, stateId);
    }
}
