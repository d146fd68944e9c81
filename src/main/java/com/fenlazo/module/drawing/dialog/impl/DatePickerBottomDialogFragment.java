/*
 * Shows a bottom sheet with five number wheels for year, month, day, hour and minute, and reports
 * the chosen moment as whole seconds since the epoch. A caller uses showDialog, which stores the
 * callback and packs the title and timestamp into the arguments. initViews reads those arguments
 * back, seeds every wheel from a Calendar and registers this fragment as the change listener of
 * the year and month wheels. onValueChange keeps the day wheel's range matching the chosen month,
 * and a tap on done builds the timestamp from the wheels before the sheet is dismissed.
 */
package com.fenlazo.module.drawing.dialog.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.dialog.MenuBottomSheetDialogFragment;

import app.cache.CacheStore;
import app.data.ValueCallback2;
import app.device.util.ClickFilter;
import app.ui.list.picker.DoneTitleHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerBottomDialogFragment extends MenuBottomSheetDialogFragment implements NumberPicker.OnValueChangeListener {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private ValueCallback2<Long> callback;

    /**
     * Rebuilds a moment in the default time zone from the wheel values, subtracting one from the
     * month because Calendar months start at 0 and setting seconds to zero. Milliseconds left over
     * from getInstance are dropped by the integer division by 1000, so the result is the seconds
     * count of the chosen minute.
     */
    private long getTimestamp(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                yearPicker.getValue(),
                monthPicker.getValue() - 1,
                dayPicker.getValue(),
                hourPicker.getValue(),
                minutePicker.getValue(),
                0
        );
        return calendar.getTimeInMillis()/1000;
    }
    @Override
    public void initViews(View content, Bundle arguments, Bundle saveInstanceState) {
        new DoneTitleHolder(content, this)
                .setTitle(arguments.getString("title", "选择时间"));

        Calendar calendar = Calendar.getInstance();
        // The timestamp arrives in seconds. Zero or a negative value, including the default when
        // the key is missing, means the current time; otherwise it is multiplied by 1000 to get
        // the milliseconds Date expects.
        long value = arguments.getLong("timestamp", 0L);
        calendar.setTime(new Date(value<1?System.currentTimeMillis():value * 1000));

        yearPicker = content.findViewById(R.id.number_picker_year);
        monthPicker = content.findViewById(R.id.number_picker_month);
        dayPicker = content.findViewById(R.id.number_picker_day);
        hourPicker = content.findViewById(R.id.number_picker_hour);
        minutePicker = content.findViewById(R.id.number_picker_minute);

        int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months run 0 to 11 while the wheel shows 1 to 12, so one is added here.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setWrapSelectorWheel(false);

        dayPicker.setMinValue(1);
        // The day range is the real length of the seeded month, for example 29 for February in a
        // leap year.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DATE));
        dayPicker.setValue(calendar.get(Calendar.DATE));
        dayPicker.setWrapSelectorWheel(false);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setWrapSelectorWheel(false);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setWrapSelectorWheel(false);


        // Only year and month changes can alter the month's length, so only these two wheels call
        // onValueChange. Day, hour and minute are read only when done is pressed.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
    }

    public ValueCallback2<Long> getCallback() {
        return callback;
    }

    public void setCallback(ValueCallback2<Long> callback) {
        this.callback = callback;
    }

    /**
     * The arguments must be set before show so that initViews can read them. The callback is kept
     * only in the field and is not put into the Bundle.
     */
    public void showDialog(@NonNull FragmentManager manager, String title, long timestamp, ValueCallback2<Long> callback){
        setCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putLong("timestamp", timestamp);
        setArguments(bundle);

        show(manager, getClass().getName());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_fragment_dialog_bottom_date_picker;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, as judged by the shared ClickFilter taken from
        // CacheStore.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.done:
                // A null yearPicker means initViews has not run, so no timestamp can be built.
                // Because there is no break, done falls through into close, and the sheet is
                // dismissed after the callback either way.
                if (callback != null && yearPicker != null) {
                    callback.accept(getTimestamp());
                }
            case R.id.close:
                dismissAllowingStateLoss();
                break;
        }

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Parses the year and month back through SimpleDateFormat to get a Calendar on day 1 of
        // that month, then resizes the day wheel. For example, moving from day 31 of a month to
        // February of a non-leap year sets the maximum to 28 and clamps the day to 28. If parsing
        // fails, the day wheel stays unchanged.
        String date = String.format(Locale.CHINA, "%d-%d", yearPicker.getValue(), monthPicker.getValue());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
            int day = dayPicker.getValue();
            int max = calendar.getActualMaximum(Calendar.DATE);
            dayPicker.setMaxValue(max);
            dayPicker.setValue(Math.min(day, max));
        } catch (Exception ignored) {

        }
    }
}
