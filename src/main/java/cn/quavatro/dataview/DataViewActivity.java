/*
 * An abstract activity that hosts a DataViewHolder presenter inside the StatusRefreshLayout of
 * item_data_view_container. initViews reads a DataViewBean from the "data" intent extra, builds
 * the presenter through the subclass's createPresenter, registers this activity as its callback,
 * adds the loading, error and empty status pages, and attaches item click listeners to the content
 * view. Load, cancel, event and scroll-top callbacks go to HolderCallDelegate. State saving and
 * restoring go to the presenter, and a failed restore makes it reload. onDestroy releases the
 * presenter and clears it.
 */
package cn.quavatro.dataview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.dataview.holder.DataViewCallback;
import app.dataview.holder.DataViewHolder;
import app.dataview.holder.HolderCallDelegate;
import app.ui.status.StatusPage;
import app.widget.view.ViewContainer;
import data.loader.DataLoader;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DataViewActivity<T extends DataViewHolder> extends BaseActivity implements DataViewCallback, CustomRecyclerView.OnItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Null before initViews assigns it, when the bean is missing, and after onDestroy. Every
     * method except getPresenter checks for null before using it.
     */
    private T presenter;

    @NonNull
    public abstract T createPresenter(@NonNull DataViewBean bean, @NonNull StatusRefreshLayout srl);

    /**
     * Registers three pages whose tags match their names, each built with a second argument of 0.
     * initViews calls this on the StatusRefreshLayout after the presenter exists; subclasses can
     * override it to supply other pages.
     */
    public void initStatusViews(@NonNull ViewContainer statusViewContainer) {
        statusViewContainer.addPage(
                "loading",
                StatusPage.createSimple("loading",0)
        );
        statusViewContainer.addPage(
                "error",
                StatusPage.createSimple("error",0)
        );
        statusViewContainer.addPage(
                "empty",
                StatusPage.createSimple("empty",0)
        );
    }

    @Override
    public void onCancelLoad(DataLoader dataLoader) {
        HolderCallDelegate.cancelLoad(this,dataLoader);
    }

    @Override
    public void onRestoreFailed() {
        if(this.presenter!=null){
            this.presenter.reload();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> data) {
        // Returns false when there is no presenter or when the presenter's onSaveState reports
        // false. The short-circuit keeps a null presenter from being called.
        return this.presenter!=null&&this.presenter.onSaveState(data);
    }

    @Override
    public void onDestroy() {
        // release2 runs before the field is cleared. Afterwards, onRestoreFailed, collectState and
        // applyState all treat the activity as having no presenter.
        if(this.presenter!=null){
            this.presenter.release2();
            this.presenter=null;
        }
        super.onDestroy();
    }

    @Override
    public void initViews() {
        DataViewBean bean=getDataViewBean();
        StatusRefreshLayout statusRefreshLayout=findViewById(R.id.statusRefreshLayout);
        // getDataViewBean returns null for a missing extra, a value of the wrong type, or an
        // invalid bean. In all three cases a toast is shown and the activity finishes without
        // creating a presenter.
        if(bean==null){
            Toast.makeText(getApplicationContext(),R.string.error_unknown,Toast.LENGTH_SHORT).show();
            finish();
            return;
        }else if(!TextUtils.isEmpty(bean.getName())){
            setTitle(bean.getName());
        }
        // The subclass receives the validated bean and the layout that will hold the status pages.
        // setCallback must follow, so that load and event callbacks reach this activity.
        this.presenter=createPresenter(bean,statusRefreshLayout);
        this.presenter.setCallback(this);
        initStatusViews(statusRefreshLayout);
        View contentView=this.presenter.getContentView();
        // RecyclerView content reports taps through onItemClick2 and onItemLongClick2 on this
        // activity.
        if(contentView instanceof CustomRecyclerView){
            ((CustomRecyclerView)contentView).setOnItemClickListener(this);
        }
        // AdapterView-based content gets both the click and the long-click listener.
        if(contentView instanceof AdapterView){
            ((AbsListView)contentView).setOnItemClickListener(this);
            ((AbsListView)contentView).setOnItemLongClickListener(this);
        }
    }

    @Override
    public boolean applyState(Bundle bundle, HashMap<String, Serializable> data) {
        // Returns false when no presenter exists. Returns false after logging when onRestoreState
        // throws, which keeps the exception from propagating. Returns true only when the restore
        // completes.
        boolean state=this.presenter!=null;
        if(state){
            try {
                this.presenter.onRestoreState(data);
            }catch (Exception error){
                Logger.error("onRestoreInstanceStateData",error);
                return false;
            }
        }
        return state;
    }

    @Override
    public boolean canInit(Bundle savedInstanceState) {
        // Applies the same test as getDataViewBean: the extra must be present, be a DataViewBean,
        // and pass isValid.
        DataViewBean bean=getDataViewBean();
        return bean!=null&&bean.isValid();
    }

    public DataViewBean getDataViewBean(){
        DataViewBean bean=null;
        try {
            // Any failure while reading or casting the extra is swallowed and leaves bean null. A
            // bean that fails isValid is also returned as null.
            bean=(DataViewBean) getIntent().getSerializableExtra("data");
        }catch (Exception e){}
        return bean!=null&&bean.isValid()?bean:null;
    }

    public T getPresenter() {
        return presenter;
    }

    @Override
    public boolean isAvailable() {
        // Always true.
        return true;
    }

    @Override
    public void onEvent(String event, Object object) {
        HolderCallDelegate.dispatchEvent(this,event,object);
    }

    /**
     * No-op by default; subclasses override it to react to list taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int pos, float x, float y) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int pos, float x, float y) {
        return false;
    }

    @Override
    public void onLoad(DataLoader loader, String uri, boolean refresh, int page, int size, String from) {
        HolderCallDelegate.loadPage(this,loader,uri,refresh,page,size,from);
    }

    @Override
    public void onScrollTopClicked() {
        HolderCallDelegate.dispatchNoop(this);
    }
}
