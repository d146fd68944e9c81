/*
 * Shows a drop-down list of media buckets under an anchor view and reports the tapped row's
 * position to a listener supplied by the caller. The list view is built once in the constructor
 * and reused. Each showBuckets call replaces the adapter and the listener, and opens the popup
 * only if it is not already showing. Tapping a row notifies the listener and then closes the
 * popup.
 */
package app.picker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.picker.adapter.BucketAdapter;
import app.picker.model.BucketEntity;

import cn.quavatro.imagepicker.R;
import cn.quavatro.imagepicker.view.MaxHeightListView;

import java.util.List;

public class BucketPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;

    private SelectListener listener;

    public interface SelectListener {
        void onSelect(int position);
    }

    public BucketPopup(Activity activity) {
        initView(activity);
    }

    private void initView(Activity activity) {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        listView = new MaxHeightListView(activity);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        listView.setOnItemClickListener(this);
        listView.setSelector(android.R.color.transparent);
        setContentView(listView);
        // Focusable and outside-touchable together let a tap outside the list, or the back key,
        // close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so touches outside the
        // popup dismiss it even on platforms that need a background for that.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        setAnimationStyle(R.style.up_to_bottom_popwin_anim_style);
    }

    public BucketPopup withDismissListener(OnDismissListener dismissListener) {
        super.setOnDismissListener(dismissListener);
        return this;
    }

    public void showBuckets(View parent, List<BucketEntity> buckets, SelectListener listener) {
        this.listener = listener;
        BucketAdapter adapter = new BucketAdapter(buckets);
        listView.setAdapter(adapter);
        // When the popup is already visible, only its rows and listener change; it is not shown a
        // second time.
        if (!isShowing()) {
            super.showAsDropDown(parent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onSelect(position);
        }
        // Dismissal runs even when no listener is set, so a tap always closes the popup and fires
        // any dismiss listener added through withDismissListener.
        dismiss();
    }
}
