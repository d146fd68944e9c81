/*
 * A CustomRefreshLayout that is also a ViewContainer, forwarding page operations to a
 * ViewSwitcher2 built around itself. It ties pull-to-refresh to page switching. Switching to a
 * non-null tag ends any running refresh and turns refresh off. Switching to a null tag turns
 * refresh back on only if the caller last enabled it. The refreshEnabled field keeps the caller's
 * choice separate from the superclass's current setting, which switchPage overrides.
 */
package cn.quavatro.core.widget.status.layout;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.widget.view.ViewSwitchHelper;
import app.widget.view.ViewSwitcher2;

import cn.quavatro.core.widget.refresh.CustomRefreshLayout;

public class StatusRefreshLayout extends CustomRefreshLayout implements ViewContainer {

    private final ViewSwitcher2 delegate=new ViewSwitcher2(this);

    /**
     * Starts true and is written only by setRefreshEnabled. switchPage calls the superclass
     * directly, so showing a status page never overwrites this value.
     */
    private boolean refreshEnabled=true;

    public StatusRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public StatusRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    /**
     * Remembers the requested value so it is applied again once no status page is shown.
     */
    @Override
    public void setRefreshEnabled(boolean enable) {
        super.setRefreshEnabled(enable);
        this.refreshEnabled=enable;
    }

    @Override
    public String status() {
        return this.delegate.status();
    }

    @Override
    public void switchPage(String tag, Bundle data) {
        // A null tag means no status page, so the caller's own setting comes back. For example, a
        // caller disables refresh (false), switchPage("error") forces it off, and switchPage(null)
        // reapplies false rather than true.
        if(tag==null){
            super.setRefreshEnabled(this.refreshEnabled);
        }else {
            // Any refresh still in progress is ended before refresh is disabled, so a status page
            // is not shown with refreshing still set.
            if(isRefreshing()){
                setRefreshing(false);
            }
            // Calls super instead of this.setRefreshEnabled, so refreshEnabled keeps the caller's
            // value for a later null tag.
            super.setRefreshEnabled(false);
        }
        // The refresh state is already adjusted when the delegate changes the page.
        this.delegate.switchPage(tag,data);
    }

    @Override
    public void selectPage(String tag) {
        ViewSwitchHelper.showPage(this,tag);
    }
}
