// Stand-in for the wheel picker library's WheelDatePicker, with only the members the app calls:
// a row of three number pickers for year, month and day.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class WheelDatePicker extends LinearLayout {
    private static final int MIN_YEAR = 2000;
    private static final int MAX_YEAR = 2100;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private int itemSpace;
    private int visibleItemCount;
    private boolean curved;
    private boolean atmospheric;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(rangeUpdater);
        monthPicker.setOnValueChangedListener(rangeUpdater);
        Calendar today = Calendar.getInstance();
        yearPicker.setValue(clamp(today.get(Calendar.YEAR), MIN_YEAR, MAX_YEAR));
        monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        updateDayRange();
        dayPicker.setValue(clamp(today.get(Calendar.DAY_OF_MONTH), 1, dayPicker.getMaxValue()));
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(dayPicker.getValue(), days);
        dayPicker.setMaxValue(days);
        dayPicker.setValue(day);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * This value is stored and never read, so it does not change the layout here, unlike the
     * library's wheel, which spaces its items by it. setVisibleItemCount, setCurved and
     * setAtmospheric below likewise only store their values.
     */
    public void setItemSpace(int space) {
        itemSpace = space;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
    }

    public void setSelectedYear(int year) {
        yearPicker.setValue(clamp(year, MIN_YEAR, MAX_YEAR));
        updateDayRange();
    }

    public void setSelectedMonth(int month) {
        monthPicker.setValue(clamp(month, 1, 12));
        updateDayRange();
    }

    public void setSelectedDay(int day) {
        dayPicker.setValue(clamp(day, 1, dayPicker.getMaxValue()));
    }

    public Date getCurrentDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(), 0, 0, 0);
        return c.getTime();
    }
}
