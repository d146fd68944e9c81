/*
 * Pages through a list of picked media in a ViewPager, with a checkbox to drop or re-add each
 * item, then reports back to the activity that started it. startPreviewAt passes the list and
 * start index as extras, canInit reads the list back, and initViews wires up the pager, checkbox
 * and labels. finishWithResult always sets RESULT_OK with the current list. It marks "finish" true
 * only when the done label was tapped and something is still selected.
 */
package cn.quavatro.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;
import cn.quavatro.imagepicker.adapter.ImagePreviewAdapter;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.picker.model.ImageMedia;
import app.picker.model.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePreviewActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {




    private CheckBox selectBox;
    private TextView doneView,pageIndexView;
    private ImagePreviewAdapter adapter;
    private ArrayList<MediaItem> selected = new ArrayList<>();
    /**
     * The picker matches this code in onActivityResult to take back the edited selection.
     */
    public final static int REQUEST_CODE_PREVIEW = 6022;

    public static void startPreviewAt(Activity activity, ArrayList<MediaItem> selected, int index) {
        // A null or empty list opens nothing. The same fade pair is applied on entry and again in
        // finish.
        if (activity == null || selected == null || selected.size() < 1) {
            return;
        }
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("data", selected);
        activity.startActivityForResult(intent,REQUEST_CODE_PREVIEW);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void startPreview(Activity activity, ArrayList<MediaItem> selected) {
        startPreviewAt(activity,selected,0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Back still returns the edited list, but with "finish" false, so the picker only updates its
     * selection.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onRestoreFailed() {
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> addons) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(selected == null || adapter == null){
            return;
        }
        ImageMedia media = (ImageMedia) adapter.getItem(((ViewPager) findViewById(R.id.viewPager)).getCurrentItem());
        // Acts only when the box disagrees with the list, so the programmatic setChecked in
        // onPageSelected never adds or removes an item twice.
        if( media != null && isChecked != selected.contains(media)){
            if(isChecked){
                selected.add(media);
            }else{
                selected.remove(media);
            }
            // The count is shown against the adapter size, so keeping 2 of 5 pages reads "完成
            // (2/5)". At zero the label is blank.
            doneView.setText(selected.size() > 0 ? ("完成 "+"("+selected.size()+"/"+adapter.getCount()+")") : "");
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Position 2 of 5 reads "3 / 5". The box is then set from whether that page's item is
        // still selected.
        pageIndexView.setText((position+1)+" / "+adapter.getCount());
        selectBox.setChecked(selected.contains(adapter.getItem(position)));
        doneView.setText(selected.size() > 0 ? ("完成 "+"("+selected.size()+"/"+adapter.getCount()+")") : "");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> addons) {
        return false;
    }

    @Override
    public void initViews() {
        adapter = new ImagePreviewAdapter(selected);
        ViewPager pager = findViewById(R.id.viewPager);
        doneView = findViewById(R.id.submit);
        selectBox = findViewById(R.id.select);
        pageIndexView = findViewById(R.id.title);
        selectBox.setOnCheckedChangeListener(this);
        // Removing the listener first keeps it from being registered twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        int index = getIntent().getIntExtra("index",0);
        pager.setCurrentItem(index);
        // Called directly so the labels and box are filled for the starting page even when
        // setCurrentItem raises no page-change callback, as can happen for index 0.
        onPageSelected(index);
        doneView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public boolean canInit(Bundle bundle) {
        try {
            // A missing extra yields null, and a failed cast keeps the empty initial list. Either
            // way canInit returns false.
            selected = (ArrayList<MediaItem>) getIntent().getSerializableExtra("data");
        } catch (Exception e) {}
        return selected != null && selected.size() > 0;
    }

    @Override
    public void onClick(View v) {
        if( CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        if(v.getId() == R.id.back){
            onBackPressed();
        }else if( v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText().toString())){
            // Apart from back, only the done label has this listener. It acts only while its text
            // is non-empty, which means only while something is selected.
            finishWithResult(true);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if(adapter != null){
            adapter.clearAll();
            adapter = null;
        }
        super.onDestroy();
    }

    public void finishWithResult(boolean finish){
        Intent intent = new Intent();
        intent.putExtra("finish",finish && selected != null && selected.size() > 0);
        intent.putExtra("data",(Serializable) selected);
        setResult(RESULT_OK,intent);
    }
}
