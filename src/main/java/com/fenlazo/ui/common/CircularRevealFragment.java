/*
 * Fragment base that wraps its created view in a circular reveal driven by the fragment's
 * arguments, and starts the matching exit reveal when the view is destroyed.
 */
package com.fenlazo.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.app.base.BaseFragment;

import app.util.CircularReveal;

public abstract class CircularRevealFragment extends BaseFragment {

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = CircularReveal.enableViewReveal(super.createView(inflater, container), getArguments());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so the exit reveal starts on the view being torn down.
        CircularReveal.runViewExitReveal(getView(), getArguments());
        super.onDestroyView();
    }
}
