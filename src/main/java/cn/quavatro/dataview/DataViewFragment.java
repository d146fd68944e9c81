/*
 * The fragment counterpart of the data-view host. initViews takes the DataViewBean from the "data"
 * argument and the StatusRefreshLayout from the root view, builds the presenter through
 * createPresenter, registers this fragment as its callback, adds the loading, error and empty
 * pages, and attaches click listeners to the content view. Loader and event callbacks go to
 * HolderCallDelegate, and saved state passes through the presenter. The presenter's life ends in
 * onDestroyView rather than with the fragment.
 */
package cn.quavatro.dataview;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dataview.holder.DataViewCallback;
import app.dataview.holder.DataViewHolder;
import app.dataview.holder.HolderCallDelegate;
import app.ui.status.StatusPage;
import app.widget.view.ViewContainer;
import data.loader.DataLoader;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DataViewFragment<T extends DataViewHolder> extends BaseFragment implements DataViewCallback, CustomRecyclerView.OnItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Null until initViews succeeds and again after onDestroyView. It stays null when the bean is
     * invalid, and every method except getPresenter checks for that.
     */
    private T presenter;

    @NonNull
    public abstract T createPresenter(@NonNull DataViewBean bean,@NonNull StatusRefreshLayout srl);

    /**
     * Adds three pages whose tags match their names, each created with a second argument of 0.
     * Subclasses may override it to register different pages on the same container.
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
    public void initViews(@NonNull View rootView) {
        DataViewBean bean=getDataViewBean();
        StatusRefreshLayout statusRefreshLayout=rootView.findViewById(R.id.statusRefreshLayout);
        if(bean==null){
            // Unlike the activity, the fragment only shows a toast and returns. The view stays up
            // with no presenter, so later state and restore callbacks find null and do nothing.
            Toast.makeText(getContext().getApplicationContext(),R.string.error_unknown,Toast.LENGTH_SHORT).show();
            return;
        }
        // Creates a new presenter each time a view is initialized, because onDestroyView discards
        // the previous one.
        this.presenter=createPresenter(bean,statusRefreshLayout);
        this.presenter.setCallback(this);
        initStatusViews(statusRefreshLayout);
        View contentView=this.presenter.getContentView();
        if(contentView instanceof CustomRecyclerView){
            ((CustomRecyclerView)contentView).setOnItemClickListener(this);
        }
        // AdapterView-based content receives both click and long-click listeners from this
        // fragment.
        if(contentView instanceof AdapterView){
            ((AbsListView)contentView).setOnItemClickListener(this);
            ((AbsListView)contentView).setOnItemLongClickListener(this);
        }
    }

    public DataViewBean getDataViewBean(){
        DataViewBean bean=null;
        try {
            // getArguments returns null when no arguments were set. The resulting exception is
            // caught, so bean stays null, just like for a missing key or a wrong type.
            bean=(DataViewBean) getArguments().getSerializable("data");
        }catch (Exception e){}
        return bean!=null&&bean.isValid()?bean:null;
    }

    public T getPresenter() {
        return presenter;
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> data) {
        // Returns false when there is no presenter or when onSaveState reports nothing saved.
        return this.presenter!=null&&this.presenter.onSaveState(data);
    }

    @Override
    public void onDestroyView() {
        if(this.presenter!=null){
            // The presenter is released with the view, before the superclass tears the view down,
            // and then cleared so that later callbacks skip it.
            this.presenter.release2();
            this.presenter=null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean applyState(Bundle bundle, HashMap<String, Serializable> data) {
        // Returns false when there is no presenter, or when onRestoreState throws; in this class
        // the exception is dropped without logging. Returns true when the restore completes.
        boolean state=this.presenter!=null;
        if(state){
            try {
                this.presenter.onRestoreState(data);
            }catch (Exception error){
                return false;
            }
        }
        return state;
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
