/*
 * A RelativeLayout variant of the status container. A ViewSwitcher2 built around this view handles
 * adding, removing and switching pages, the event listener, release and the current status.
 * Instance state is wrapped by the delegate when saved and unwrapped by it before the
 * RelativeLayout restores its own part. selectPage goes through ViewSwitchHelper.showPage instead
 * of the delegate.
 */
package cn.quavatro.core.widget.status.layout;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.widget.view.ViewSwitchHelper;
import app.widget.view.ViewSwitcher2;

public class StatusRelativeLayout extends RelativeLayout implements ViewContainer {

    /**
     * Initialized before the constructor bodies, so it is ready no matter which constructor
     * inflation uses. It owns the page set and the status that status() reports.
     */
    private final ViewSwitcher2 delegate=new ViewSwitcher2(this);

    public StatusRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public StatusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StatusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addPage(String tag, SwitchablePage page) {
        this.delegate.addPage(tag,page);
    }

    @Override
    public ViewEventListener getEventListener() {
        return this.delegate.getEventListener();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The delegate first takes the whole saved parcel, and its return value is what
        // RelativeLayout restores. This mirrors onSaveInstanceState, where the superclass state is
        // produced first and then passed to saveStatus.
        super.onRestoreInstanceState(this.delegate.restoreStatus(state));
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        return this.delegate.saveStatus(super.onSaveInstanceState());
    }

    @Override
    public void release() {
        this.delegate.release();
    }

    @Override
    public SwitchablePage remove(String tag) {
        return this.delegate.remove(tag);
    }

    @Override
    public void setEventListener(ViewEventListener eventListener) {
        this.delegate.setEventListener(eventListener);
    }

    @Override
    public String status() {
        return this.delegate.status();
    }

    @Override
    public void switchPage(String tag, Bundle data) {
        // Page switching has no extra side effects here, unlike the refresh-layout variant, which
        // also toggles refresh.
        this.delegate.switchPage(tag,data);
    }

    @Override
    public void selectPage(String tag) {
        // Uses the static helper with this container rather than the ViewSwitcher2 delegate.
        ViewSwitchHelper.showPage(this,tag);
    }
}
