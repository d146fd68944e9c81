/*
 * Shows a DataViewBean in the shared item data view with a title bar and back button. start
 * launches only when the context and bean are non-null and the bean is valid. It passes the bean
 * as "data" and, if non-empty, a "title" extra. Item clicks, long clicks and activity results go
 * to a PosterMenuHandler, and results it does not handle go to the base class.
 */
package com.fenlazo.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.ItemDataViewActivity;

import com.fenlazo.R;

import app.file.AppUtils;
import app.cache3.PosterMenuHandler;

public class CommonDataViewActivity extends ItemDataViewActivity implements View.OnClickListener {
    private TextView titleView;
    private final PosterMenuHandler dragHelper = new PosterMenuHandler();

    public static void start(Context context, String title, DataViewBean bean) {
        // Null or invalid input launches nothing and reports nothing.
        if (context != null && bean != null && bean.isValid()) {
            Intent intent = new Intent(context, CommonDataViewActivity.class);
            intent.putExtra("data", bean);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            AppUtils.startActivity(context, intent);
        }
    }


    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return dragHelper.onItemLongClick(this, parent, view, holder, position, x, y);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        dragHelper.onItemClick(this, parent, view, holder, position, x, y);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The handler returns true when it consumed the result.
        if (!dragHelper.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the custom title view is updated; super.setTitle is not called.
        titleView.setText(title);
    }

    @Override
    public void initViews() {
        // titleView is assigned before super.initViews so setTitle has a view if the base class
        // calls it during setup.
        titleView = findViewById(R.id.title);
        super.initViews();
        findViewById(R.id.back).setOnClickListener(this);

        Intent param = getIntent();
        String title = param != null ? param.getStringExtra("title") : null;
        // A title from the intent overrides any title set during super.initViews.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_data_common_view;
    }
}
