/*
 * Shows a two-list date picker: the left list holds recent months, and picking one fills the right
 * list with that month's days, newest first. StagePickerViewHolder joins both adapters to this
 * fragment as its PickerCallback, so month picks arrive in onItemSelected and day picks in
 * onSideSelected. When saved state cannot be restored, onRestoreFailed preselects a day from the
 * "timestamp" argument and keeps its key in selectedKey. A day pick that differs from that key
 * returns that day at 08:00 local time, as epoch seconds under "data", and the activity then
 * finishes.
 */
package com.fenlazo.ui.picker.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.ui.common.CircularRevealFragment;
import com.fenlazo.ui.holder.StagePickerViewHolder;

import app.core.AppContext;
import app.calendar.model.DaySelectItem;
import app.kit.main.page.calendar.model.item.MonthSelectItem;
import app.stage.picker.StagePickerCallbacks;
import app.kit.main.util.helper.MonthNames;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class DatePickerFragment extends CircularRevealFragment implements StagePickerViewHolder.PickerCallback {
    /**
     * Built in initViews; the selection callbacks and state methods dereference it, so they assume
     * initViews has run.
     */
    private StagePickerViewHolder viewHolder;
    private View rootView;
    /**
     * Set by onRestoreFailed; while it stays null, any day pick counts as a change.
     */
    private String selectedKey = null;

    public static class MonthAdapter extends StagePickerViewHolder.RadioRecyclerAdapter<MonthSelectItem, MonthAdapter.MonthViewHolder> {
        private final String[] monthNames = AppContext.getStringArray(R.array.date_picker_months);
        public static class MonthViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public MonthViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
            }
        }
        public MonthAdapter() {
            // The last twelve months, newest first, but none before 2022
            Calendar now = Calendar.getInstance();
            // MONTH is zero-based, so one is added to get 1 to 12; with the clock at March 2023
            // the loop adds 2023-3 down to 2022-4, twelve items.
            int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
            for (int i=0;i<12;i++) {
                // Checked before adding, so in February 2022 only 2022-2 and 2022-1 are added
                // before the year drops to 2021 and the loop ends.
                if (year < 2022) {
                    break;
                }
                getItems().add(new MonthSelectItem(year, month));
                if (--month < 1) {
                    month = 12;
                    --year;
                }
            }
        }
        @Override
        public void bindItem(@NonNull MonthViewHolder holder, @NonNull MonthSelectItem item, int position) {
            // Months run 1 to 12, so month - 1 indexes the resource array, which needs at least
            // twelve entries.
            holder.titleView.setText(monthNames[item.getMonth() - 1]);
        }

        @NonNull
        @Override
        public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthViewHolder(getLayoutInflater(parent).inflate(R.layout.item_picker_first_stage_view, parent, false));
        }
    }

    /**
     * Starts empty and is filled by loadDays each time a month is picked.
     */
    public static class DayAdapter extends StagePickerViewHolder.RadioRecyclerAdapter<DaySelectItem, DayAdapter.DayViewHolder> {
        public static class DayViewHolder extends RecyclerView.ViewHolder {
            public TextView yearView;
            public TextView dayView;
            public DayViewHolder(@NonNull View itemView) {
                super(itemView);
                yearView = itemView.findViewById(R.id.year);
                dayView = itemView.findViewById(R.id.day);
            }
        }

        @Override
        public void bindItem(@NonNull DayViewHolder holder, @NonNull DaySelectItem item, int position) {
            holder.yearView.setText(MonthNames.names[item.getMonth() - 1] + "." + item.getYear());
            holder.dayView.setText(item.getDay() + "");
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayViewHolder(getLayoutInflater(parent).inflate(R.layout.item_date_day_view, parent, false));
        }

        public void loadDays(int year, int month) {
            // The current month only lists the days up to today
            Calendar now = Calendar.getInstance();
            int day;
            if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1) {
                day = now.get(Calendar.DAY_OF_MONTH);
            }
            else {
                // Day 1 keeps the calendar inside the target month before its length is read;
                // February 2024 gives 29, so items 29 down to 1.
                now.set(year, month - 1, 1);
                day = now.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            getItems().clear();
            while (day > 0) {
                getItems().add(new DaySelectItem(year, month, day--));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(Object data) {
        // Only month items reload days; other data, or a right adapter that is not a DayAdapter,
        // is ignored.
        if (null != data && data instanceof MonthSelectItem && viewHolder.getRightAdapter() instanceof DayAdapter) {
            MonthSelectItem item = (MonthSelectItem) data;
            ((DayAdapter) viewHolder.getRightAdapter()).loadDays(item.getYear(), item.getMonth());
        }
    }

    @Override
    public void onSideSelected(boolean selected, Object data) {
        final Activity activity = getActivity();
        // Acts only when the flag is false and the data is a day item; the activity finishes
        // whether or not a result was set here.
        if (!selected && null != data && data instanceof DaySelectItem && activity != null) {
            DaySelectItem item = (DaySelectItem) data;
            if (!TextUtils.equals(selectedKey, item.getSelectKey())) {
                Calendar calendar = Calendar.getInstance();
                // Hour 8, minute 0 and second 0 are fixed; the millisecond field keeps the clock's
                // value, and dividing by 1000 drops it.
                calendar.set(item.getYear(), item.getMonth() - 1, item.getDay(), 8, 0, 0);
                Intent intent = new Intent();
                intent.putExtra("data", calendar.getTimeInMillis() / 1000);
                activity.setResult(Activity.RESULT_OK, intent);
            }
            activity.finish();
        }
    }

    @Override
    public void onRestoreFailed() {
        Bundle bundle = getArguments();
        // The argument is in seconds; a missing bundle, a missing key or a value below 1 falls
        // back to now.
        long time = null == bundle ? 0 : getArguments().getLong("timestamp", 0);
        if (time < 1) {
            time = System.currentTimeMillis() / 1000;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        // Keys join the numbers with "-", as the items do, so 2023 and March give "2023-3" and the
        // day key for 1 March is "2023-3-1"; selectKeys matches these against the items.
        String key = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
        // Kept so onSideSelected can tell whether the user picked a different day from the
        // preselected one.
        String dayKey = this.selectedKey = key + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // If the keys match no items, such as a timestamp older than the listed months, the newest
        // month, the left adapter's first item, is selected with no day.
        if (!viewHolder.selectKeys(key, dayKey)) {
            viewHolder.selectKeys(((StagePickerViewHolder.SelectableItem) viewHolder.getLeftAdapter().getItem(0)).getSelectKey(), null);
        }
    }

    @Override
    public void initViews(View view) {
        // findViewById reads this field, so it must not be called before initViews.
        rootView = view;
        viewHolder = new StagePickerViewHolder(
                this,
                new MonthAdapter(),
                new DayAdapter()
        );
    }

    @Override
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public boolean collectState(Bundle extras, HashMap<String, Serializable> outState) {
        return viewHolder.onSaveState(outState);
    }

    @Override
    public boolean applyState(Bundle extras, HashMap<String, Serializable> state) {
        // Any exception during restore is printed and reported as false rather than thrown.
        try {
            viewHolder.onRestoreState(state);
        }
        catch (Exception err) {
            err.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_date_picker;
    }

    @Override
    public void bindRecyclerViews(RecyclerView left, RecyclerView right) {
        StagePickerCallbacks.onAttach(this, left, right);
    }
}
