/*
 * Drives a multi-select toolbar over a SelectCellRecyclerAdapter. It looks up the title, count,
 * select-all, batch, back, done and bottom views once, routes their clicks to one shared listener,
 * and switches between the normal title bar and the selection bar. The host forwards clicks to
 * handleClick and item taps or long presses to toggleItemSelection or startSelectionOnLongPress,
 * which update the adapter and then refresh the count text and bottom container. The select-all
 * label's tag ("all" or empty) records what the next tap will do, and saveState and restoreState
 * carry it across recreation.
 */
package app.select.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;

import app.file.DeviceUtils;
import app.drawing.editor.menu.PanelResetHelper;

import java.util.List;

/**
 * 通用的多选工具栏辅助类。
 *
 */
public class SelectionToolbar extends PanelResetHelper {
    private TextView titleText;
    private TextView selectCountText;
    private TextView selectAllText;
    private View toolbarContainer;
    private View bottomContainer;
    private TextView batchText;
    private View backButton;

    /**
     * Holds the back button's visibility outside selection mode, so that leaving selection mode
     * restores what setBackVisible last asked for.
     */
    private boolean backVisible = true;

    // 选择完成回调接口
    public interface SelectionDoneListener {
        /**
         * 当用户完成一次性选择时回调
         * @param adapter 当前使用的适配器
         * @param selectedIndexes 已选中的索引列表
         */
        void onSelectionDone(SelectCellRecyclerAdapter adapter, List<Integer> selectedIndexes);
    }
    
    /**
     * Called by handleClick when done is tapped, before selection mode is left; it may be null.
     */
    private SelectionDoneListener selectionListener;
    
    /**
     * Views are looked up in the activity's content. Every view except done is null-checked, and
     * the shared listener must route by view id, for example through handleClick.
     */
    public SelectionToolbar(Activity activity, View.OnClickListener listener) {
        titleText = activity.findViewById(cn.quavatro.ui.R.id.title);
        selectCountText = activity.findViewById(com.fenlazo.R.id.selectTitleText);
        selectAllText = activity.findViewById(com.fenlazo.R.id.selectAllText);
        toolbarContainer = activity.findViewById(com.fenlazo.R.id.selectToolbarContainer);
        bottomContainer = activity.findViewById(com.fenlazo.R.id.bottom_container);
        batchText = activity.findViewById(com.fenlazo.R.id.batch);
        backButton = activity.findViewById(cn.quavatro.ui.R.id.back);

        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
        if (batchText != null) {
            batchText.setOnClickListener(listener);
        }
        if (selectAllText != null) {
            selectAllText.setOnClickListener(listener);
        }
        activity.findViewById(com.fenlazo.R.id.done).setOnClickListener(listener);
    }

    /**
     * Same wiring as the activity constructor, but the views are searched under the given view.
     */
    public SelectionToolbar(View view, View.OnClickListener listener) {
        titleText = view.findViewById(cn.quavatro.ui.R.id.title);
        selectCountText = view.findViewById(com.fenlazo.R.id.selectTitleText);
        selectAllText = view.findViewById(com.fenlazo.R.id.selectAllText);
        toolbarContainer = view.findViewById(com.fenlazo.R.id.selectToolbarContainer);
        bottomContainer = view.findViewById(com.fenlazo.R.id.bottom_container);
        batchText = view.findViewById(com.fenlazo.R.id.batch);
        backButton = view.findViewById(cn.quavatro.ui.R.id.back);

        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
        if (batchText != null) {
            batchText.setOnClickListener(listener);
        }
        if (selectAllText != null) {
            selectAllText.setOnClickListener(listener);
        }
        view.findViewById(com.fenlazo.R.id.done).setOnClickListener(listener);
    }

    public void setSelectMode(SelectCellRecyclerAdapter adapter, boolean active) {
        if(adapter == null){
            return;
        }
        if (active) {
            // 进入多选状态
            if (toolbarContainer != null) {
                toolbarContainer.setVisibility(View.VISIBLE);
            }
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
            if (batchText != null) {
                batchText.setVisibility(View.GONE);
            }
            // Resets the label to select all with tag "all", without changing the adapter's
            // selection or the count text.
            updateSelectAll(adapter,false,false);
        } else {
            // 退出多选状态
            if (toolbarContainer != null) {
                toolbarContainer.setVisibility(View.GONE);
            }
            // Only leaving selection mode hides the bottom container; on entry it stays as it was
            // until updateSelectionCount shows it for a non-empty selection.
            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.GONE);
            }
            if (backButton != null) {
                backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }
            if (batchText != null) {
                batchText.setVisibility(View.VISIBLE);
            }
        }
        // The adapter's mode changes after the views.
        adapter.setSelectMode(active);
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public View getBottomContainer() {
        return bottomContainer;
    }

    public SelectionDoneListener getSelectionListener() {
        return selectionListener;
    }

    /**
     * selectAll true makes the label offer deselect all and clears the tag; false makes it offer
     * select all with tag "all". Only when updateSelection is true do the adapter selection and
     * the count text change as well.
     */
    private void updateSelectAll(SelectCellRecyclerAdapter adapter, boolean selectAll,boolean updateSelection) {
        if (selectAllText == null || adapter == null) {
            return;
        }
        if (selectAll) {
            selectAllText.setTag("");
            selectAllText.setText(com.fenlazo.R.string.string_deselect_all);
            if(updateSelection){
                adapter.selectAll();
            }
        } else {
            selectAllText.setTag("all");
            selectAllText.setText(com.fenlazo.R.string.string_select_all);
            if(updateSelection){
                adapter.clearSelection();
            }
        }
        if(updateSelection){
            updateSelectionCount(adapter);
        }
    }

    public boolean handleClick(SelectCellRecyclerAdapter adapter,View view) {
        if(adapter == null){
            return false;
        }
        int viewId = view.getId();
        if (viewId == com.fenlazo.R.id.batch) {
            setSelectMode(adapter,true);
            return true;
        } else if (viewId == com.fenlazo.R.id.done) {
            // The listener sees the selection before setSelectMode(false) leaves selection mode.
            if (selectionListener != null) {
                selectionListener.onSelectionDone(adapter, adapter.getSelectedIndexes());
            }
            setSelectMode(adapter,false);
            return true;
        } else if (viewId == com.fenlazo.R.id.selectAllText) {
            // Tag "all" means the label reads select all, so the tap selects everything; an empty
            // tag deselects all. For example, the first tap after entering the mode selects all
            // and then empties the tag.
            updateSelectAll(adapter,"all".equals(view.getTag()),true);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the row is a SelectViewHolder and the adapter is in selection mode.
     * The flipped state goes to both the adapter and the row view, so the row shows it without a
     * rebind.
     */
    public boolean toggleItemSelection(SelectCellRecyclerAdapter adapter,RecyclerView recyclerView, View child,
                                        RecyclerView.ViewHolder holder, int position, float e, float e2) {
        if(adapter == null){
            return false;
        }
        if(holder instanceof SelectCellRecyclerAdapter.SelectViewHolder&&adapter.isSelectMode()){
            boolean selected = !adapter.isSelected(position);
            adapter.setItemSelected(position, selected);
            holder.itemView.setSelected(selected);
            updateSelectionCount(adapter);
            return true;
        }
        return false;
    }

    /**
     * A long press outside selection mode enters it with that row selected and gives haptic
     * feedback; inside selection mode it acts like a tap.
     */
    public boolean startSelectionOnLongPress(SelectCellRecyclerAdapter adapter,RecyclerView recyclerView, View child,
                                              RecyclerView.ViewHolder holder, int position, float e, float e2) {
        if(adapter == null){
            return false;
        }
        if(holder instanceof SelectCellRecyclerAdapter.SelectViewHolder){
           if(adapter.isSelectMode()){
               return toggleItemSelection(adapter,recyclerView,child,holder,position,e,e2);
           }
            setSelectMode(adapter,true);
            adapter.setItemSelected(position, true);
            holder.itemView.setSelected(true);
            holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            updateSelectionCount(adapter);
            return true;
        }
        return false;
    }

    /**
     * Reapplies the adapter's current mode to the views, then the saved label state and the batch
     * visibility. The Bundle must be non-null, and the batch visibility set here overrides the one
     * setSelectMode chose.
     */
    public boolean restoreState(SelectCellRecyclerAdapter adapter,Bundle savedInstanceState) {
        if(adapter == null){
            return false;
        }
        setSelectMode(adapter,adapter.isSelectMode());
        updateSelectAll(adapter,savedInstanceState.getBoolean("select_all_status", false),false);

        updateSelectionCount(adapter);

        if (batchText != null) {
            batchText.setVisibility(savedInstanceState.getBoolean("select_show_batch", false) ? View.VISIBLE : View.GONE);
        }

        return true;
    }

    public boolean saveState(Bundle outState) {
        if (selectAllText != null) {
            // Stores true when the tag is not "all", meaning the label reads deselect all;
            // restoreState passes this value back as selectAll.
            outState.putBoolean("select_all_status", !"all".equals(selectAllText.getTag()));
        }
        if (batchText != null) {
            outState.putBoolean("select_show_batch", batchText.getVisibility() == View.VISIBLE);
        }
        return true;
    }

    /**
     * Does nothing unless both the count text and the bottom container exist. Zero selected shows
     * the plain prompt and hides the bottom container; 3 selected formats the count string with 3
     * and shows it.
     */
    public void updateSelectionCount(SelectCellRecyclerAdapter adapter) {
        if(adapter == null){
            return;
        }
        if (selectCountText == null || bottomContainer == null) {
            return;
        }
        int selected = adapter.getSelectedCount();
        if (selected < 1) {
            selectCountText.setText(com.fenlazo.R.string.string_choose_file);
            bottomContainer.setVisibility(View.GONE);
        } else {
            selectCountText.setText(String.format(DeviceUtils.getAppResources().getString(com.fenlazo.R.string.string_choose_file_num), selected));
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect at once and also sets what setSelectMode(false) restores.
     */
    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
        if (backButton != null) {
            backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBatchVisible(boolean batchVisible) {
        if (batchText != null) {
            batchText.setVisibility(batchVisible ? View.VISIBLE : View.GONE);
        }
    }
    
    public void setSelectionListener(SelectionDoneListener listener) {
        this.selectionListener = listener;
    }
}
