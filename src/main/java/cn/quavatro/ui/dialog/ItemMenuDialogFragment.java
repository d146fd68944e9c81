/*
 * Shows a bottom-sheet menu with one centred text row per MenuItem and a cancel row beneath them,
 * and reports the tapped row to a listener before dismissing. showItemMenu or showWithItems stores
 * the listener and a copy of the items, then shows the fragment. The framework then calls onCreate
 * to set the style, onCreateDialog to tint the navigation bar, and onCreateView, which inflates
 * the layout and has bindViews build the rows from the stored items. Every row click goes through
 * onClick, and onDismiss empties both the rows and the item list.
 */
package cn.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.ui.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.device.util.StatusBarStyle;
import app.file.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemMenuDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private OnItemClickListener listener;
    private CharSequence cancelText;
    private ViewGroup container;
    private final List<MenuItem> items = new ArrayList<>();

    /**
     * Does nothing when manager is null; otherwise each call creates a fresh fragment and uses the
     * class name as the fragment tag.
     */
    public static void showItemMenu(FragmentManager manager, List<MenuItem> items, OnItemClickListener listener){
        if(manager==null)
            return;
        new ItemMenuDialogFragment().showWithItems(manager,ItemMenuDialogFragment.class.getName(),items,listener);
    }

    /**
     * Used by onCreateDialog as the navigation bar colour on API 23 and later.
     */
    public int getPrimaryItemColor(){
        return getResources().getColor(R.color.colorPrimaryItem);
    }

    /**
     * Row height in pixels; it starts at -1, so the first addItemView computes it from 45dp and
     * later rows reuse that value.
     */
    private int itemHeight=-1;

    /**
     * Items that are null or have an empty title are skipped, so a list holding only such items
     * shows just the cancel row.
     */
    private void addItemView(final MenuItem item){
        if(item==null||TextUtils.isEmpty(MenuItem.getTitle(item)))
            return;
        if(itemHeight<45)
            itemHeight = DeviceUtils.dpToPx(45f);
        TextView textView = new TextView(getContext());
        textView.setTextSize(14);
        // A colour of 0 means "not set" and falls back to the title text colour, so a fully
        // transparent colour cannot be chosen.
        textView.setTextColor(MenuItem.getColor(item)!=0?MenuItem.getColor(item):getResources().getColor(R.color.colorTitleText));
        textView.getPaint().setFakeBoldText(MenuItem.isBold(item));
        textView.setGravity(Gravity.CENTER);
        // The view tag carries the item's tag, which onClick passes back to the listener.
        textView.setTag(MenuItem.getTag(item));
        textView.setText(MenuItem.getTitle(item));
        textView.setOnClickListener(this);
        container.addView(textView,ViewGroup.LayoutParams.MATCH_PARENT,itemHeight);
    }

    public void bindViews(View contentView, Bundle args, Bundle saveInstanceState) {
        container = contentView.findViewById(R.id.content);
        // Clearing first keeps a second bind from duplicating rows; the args and state bundles are
        // not read here.
        container.removeAllViews();
        for (MenuItem item:items) {
            addItemView(item);
        }
        TextView cancel = contentView.findViewById(R.id.cancel);
        // A null or empty cancelText falls back to the fixed default label.
        cancel.setText(!TextUtils.isEmpty(cancelText)?cancelText:"取消");
        cancel.setOnClickListener(this);
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the menu; a null list
     * gives an empty menu.
     */
    public void showWithItems(@NonNull FragmentManager manager, @Nullable String tag, List<MenuItem> items, OnItemClickListener listener){
        this.listener = listener;
        this.items.clear();
        if(items!=null)
            this.items.addAll(items);
        show(manager,tag);
    }

    @Override
    public void onClick(View v) {
        // Clicks that the shared click filter reports as too fast are dropped entirely, and the
        // sheet stays open.
        if(CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        // The cancel row is recognised by its view id and reported as cancel=true with tag
        // "cancel". Item rows report cancel=false with their own tag, so an item tagged "cancel"
        // is told apart only by the flag.
        if(v.getId()==R.id.cancel){
            if(listener!=null)
                listener.onItemClick(v,true,"cancel");
        }else{
            if(listener!=null)
                listener.onItemClick(v,false,(String) v.getTag());
        }
        // Runs after every accepted click; allowing state loss lets the dismiss proceed even after
        // the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog that uses it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the base class to return a BottomSheetDialog.
        Dialog bottomDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(bottomDialog.getWindow()!=null)
                CacheStore.getByClass(StatusBarStyle.class).setNavigationBarColor(bottomDialog.getWindow(),getPrimaryItemColor());
        }
        return bottomDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Null bundles are replaced by empty ones, so bindViews never receives null.
        Bundle bundle = getArguments()==null?new Bundle():getArguments();
        Bundle saveInstanceState = savedInstanceState==null?new Bundle():savedInstanceState;
        View view = inflater.inflate(R.layout.fragment_dialog_item_menu, container, false);
        bindViews(view,bundle,saveInstanceState);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After this the fragment holds no rows, items or container; a later show needs new items
        // from showWithItems.
        container.removeAllViews();
        items.clear();
        container = null;
    }

    /**
     * cancel is true only for the cancel row.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, boolean cancel, String tag);
    }

    /**
     * Holds one row's data; the two-argument constructor leaves color at 0, which means the
     * default colour, and bold at false.
     */
    public static class MenuItem{

        private String title;
        private String tag;
        private int color;
        private boolean bold;

        public MenuItem(String tag, String title) {
            this.tag = tag;
            this.title = title;
        }

        public MenuItem(String tag, String title, int color, boolean bold) {
            this.tag = tag;
            this.title = title;
            this.color = color;
            this.bold = bold;
        }

        /**
         * These static getters read the item directly and need a non-null item, which is why
         * addItemView checks for null first.
         */
        public static String getTitle(MenuItem item) {
            return item.title;
        }

        public static int getColor(MenuItem item) {
            return item.color;
        }

        public static boolean isBold(MenuItem item) {
            return item.bold;
        }

        public static String getTag(MenuItem item) {
            return item.tag;
        }
    }

}
