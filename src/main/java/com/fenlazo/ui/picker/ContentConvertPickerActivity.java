/*
 * Shows a fixed list of picker entries in a recycler view and, when one is tapped, returns that
 * entry's key as the "data" extra with RESULT_OK, then closes. Callers start it for a result
 * through launch or launchFromFragment, which also play a fade transition. The adapter is the
 * shared state: initViews registers its cell type, onRestoreFailed fills its items, and
 * onItemClick2 looks up the tapped item by position. The list is filled only in onRestoreFailed,
 * and both state hooks return false.
 */
package com.fenlazo.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.picker.ContentConvertPickerBean;
import com.fenlazo.module.cell.ContentConvertPickerItemCell;

import app.cache.CacheStore;
import app.device.util.ClickFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ContentConvertPickerActivity extends BaseActivity implements CustomRecyclerView.OnItemClickListener, View.OnClickListener {
    /**
     * Holds the only copy of the entries; a list position in onItemClick2 indexes the same list
     * that fillItems appended to.
     */
    private final GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();

    /**
     * A null fragment returns without starting anything. The transition is applied to the host
     * activity after the start call and is skipped if the fragment has no activity. It uses the
     * app_fade_in/app_fade animations, unlike launch.
     */
    public static void launchFromFragment(Fragment fragment,int requestCode){
        if(fragment == null){
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ContentConvertPickerActivity.class);
        fragment.startActivityForResult(intent,requestCode);
        Activity activity = fragment.getActivity();
        if(activity != null){
            activity.overridePendingTransition(R.anim.app_fade_in,R.anim.app_fade);
        }
    }

    /**
     * Appends 28 entries to the given list without clearing it, so a second call would add every
     * entry again. The order here is the display order.
     */
    private void fillItems(List data) {
        // Each bean takes the key that is returned on selection, followed by a label string and an
        // example string for the cell to show.
        data.add(new ContentConvertPickerBean("CT","\u5929\u5e72\u5730\u652f\u5e74\u4efd","\u4f8b: \u58ec\u5bc5\u5e74"));
        data.add(new ContentConvertPickerBean("CA","\u751f\u8096\u5c5e\u76f8","\u4f8b: \u864e"));
        data.add(new ContentConvertPickerBean("CY","\u519c\u5386\u5e74\u4efd","\u4f8b: \u4e8c\u96f6\u4e8c\u4e8c\u5e74"));
        data.add(new ContentConvertPickerBean("CM","\u519c\u5386\u6708\u4efd","\u4f8b: \u6b63 \uff5e \u5341,\u51ac,\u814a"));
        data.add(new ContentConvertPickerBean("CD","\u519c\u5386\u65e5","\u4f8b: \u521d\u4e00"));
        data.add(new ContentConvertPickerBean("yyyy","\u9633\u5386\u5e74\u4efd\uff08\u663e\u793a\u5b8c\u65744\u4f4d\uff09","\u4f8b: 2022 -> 2022"));
        data.add(new ContentConvertPickerBean("yy","\u9633\u5386\u5e74\u4efd\uff08\u4ec5\u663e\u793a\u6700\u540e2\u4f4d\uff09","\u4f8b: 2022 -> 22"));
        data.add(new ContentConvertPickerBean("MM","\u9633\u5386\u6708\u4efd(01~12)","\u4f8b: 1\u67086\u53f7 -> 01"));
        data.add(new ContentConvertPickerBean("M","\u9633\u5386\u6708\u4efd(1~12)","\u4f8b: 1\u67086\u53f7 -> 1"));
        data.add(new ContentConvertPickerBean("dd","\u5f53\u6708\u7b2c\u51e0\u5929(01~31)","\u4f8b: 1\u67086\u53f7 -> 06"));
        data.add(new ContentConvertPickerBean("d","\u5f53\u6708\u7b2c\u51e0\u5929(1~31)","\u4f8b: 1\u67086\u53f7 -> 6"));
        data.add(new ContentConvertPickerBean("CW","\u4e00\u5468\u7b2c\u51e0\u5929(\u4e2d\u6587)","\u4f8b: \u661f\u671f\u65e5 -> \u65e5"));
        data.add(new ContentConvertPickerBean("ew","\u4e00\u5468\u7b2c\u51e0\u5929(\u82f1\u6587\u7b80\u62fc)","\u4f8b: \u661f\u671f\u65e5 -> Sun"));
        data.add(new ContentConvertPickerBean("EW","\u4e00\u5468\u7b2c\u51e0\u5929(\u82f1\u6587\u5168\u62fc)","\u4f8b: \u661f\u671f\u65e5 -> Sunday"));
        data.add(new ContentConvertPickerBean("em","\u9633\u5386\u6708\u4efd(\u82f1\u6587\u7b80\u62fc)","\u4f8b: \u4e00\u6708 -> Jan"));
        data.add(new ContentConvertPickerBean("EM","\u9633\u5386\u6708\u4efd(\u82f1\u6587\u5168\u62fc)","\u4f8b: \u4e00\u6708 -> January"));
        data.add(new ContentConvertPickerBean("HH","\u65f6\u95f4-\u5c0f\u65f6(00\uff5e23\uff5c24\u5c0f\u65f6\u5236)","\u4f8b: 5\u65f63\u52066\u79d2 -> 05"));
        data.add(new ContentConvertPickerBean("H","\u65f6\u95f4-\u5c0f\u65f6(0\uff5e23\uff5c24\u5c0f\u65f6\u5236)","\u4f8b: 5\u65f63\u52066\u79d2 -> 5"));
        data.add(new ContentConvertPickerBean("hh","\u65f6\u95f4-\u5c0f\u65f6(00\uff5e11\uff5c12\u5c0f\u65f6\u5236)","\u4f8b: 5\u65f63\u52066\u79d2 -> 05"));
        data.add(new ContentConvertPickerBean("h","\u65f6\u95f4-\u5c0f\u65f6(0\uff5e11\uff5c12\u5c0f\u65f6\u5236)","\u4f8b: 5\u65f63\u52066\u79d2 -> 5"));
        data.add(new ContentConvertPickerBean("mm","\u65f6\u95f4-\u5206(00\uff5e60)","\u4f8b: 5\u65f63\u52066\u79d2 -> 03"));
        data.add(new ContentConvertPickerBean("m","\u65f6\u95f4-\u5206(0\uff5e60)","\u4f8b: 5\u65f63\u52066\u79d2 -> 3"));
        data.add(new ContentConvertPickerBean("ss","\u65f6\u95f4-\u79d2(00\uff5e60)","\u4f8b: 5\u65f63\u52066\u79d2 -> 06"));
        data.add(new ContentConvertPickerBean("s","\u65f6\u95f4-\u79d2(0\uff5e60)","\u4f8b: 5\u65f63\u52066\u79d2 -> 6"));
        data.add(new ContentConvertPickerBean("a","\u65f6\u95f4-am/pm","\u4f8b: AM / PM"));
        data.add(new ContentConvertPickerBean("A","\u65f6\u95f4-\u4e0a\u5348/\u4e0b\u5348","\u4f8b: \u4e0a\u5348 / \u4e0b\u5348"));
        data.add(new ContentConvertPickerBean("DDD","\u4e00\u5e74\u8fc7\u53bb\u7684\u5929\u6570(000~366)","\u4f8b: 1\u670811\u53f7 -> 011"));
        data.add(new ContentConvertPickerBean("D","\u4e00\u5e74\u8fc7\u53bb\u7684\u5929\u6570(0~366)","\u4f8b: 1\u670811\u53f7 -> 11"));
    }

    /**
     * A null activity is ignored. This variant uses the fade_in/fade animations on the activity
     * itself.
     */
    public static void launch(Activity activity,int requestCode){
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity, ContentConvertPickerActivity.class);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.fade_in,R.anim.fade);
    }

    /**
     * Returns false and writes nothing into outState or the context map.
     */
    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> context) {
        return false;
    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> context) {
        return false;
    }

    @Override
    public void onRestoreFailed() {
        // The adapter's own backing list is changed directly, so the full notifyDataSetChanged is
        // needed to redraw the rows.
        fillItems(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the close view is handled; other ids fall through with no effect.
        if(v.getId() == R.id.close){
            finish();
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float rawX, float rawY) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_content_convert_picker;
    }

    @Override
    public void initViews(){
        // Finds the close view and binds it to onClick.
        findViewById(R.id.close).setOnClickListener(this);
        CustomRecyclerView view = findViewById(R.id.recycler);
        view.setLayoutManager(new CellLinearLayoutManager(this));
        view.setHasFixedSize(true);
        // The cell is registered before setAdapter, so the adapter knows how to render the beans
        // before the list binds.
        adapter.addCell(new ContentConvertPickerItemCell());
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float rawX, float rawY) {
        // Taps that the shared ClickFilter reports as too fast are dropped before any lookup.
        if( CacheStore.getByClass(ClickFilter.class).isFastClick() ){
            return;
        }
        Object object = adapter.getItem(position);
        // Anything that is not a ContentConvertPickerBean, including null, is ignored and the
        // activity stays open.
        if(object == null || !(object instanceof ContentConvertPickerBean)){
            return;
        }
        // For the entry keyed "yyyy", the extra becomes "_&%yyyy%&_".
        Intent intent = new Intent();
        // The key is returned wrapped in placeholder delimiters
        intent.putExtra("data","_&%"+((ContentConvertPickerBean) object).getKey()+"%&_");
        // The result is set before finish so the caller receives it together with RESULT_OK.
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
}
