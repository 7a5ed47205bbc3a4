/*
 * Shows a bottom dialog with three NumberPicker wheels in one of three modes: date (year, month,
 * day), time (hour and minute, with the middle wheel hidden) or duration (hours and minutes). In
 * date and time modes, the selection lives in the static Calendar DATE_SHOW, which every instance
 * shares. The set*DisplayedValues methods rebuild a wheel's labels from DATE_SHOW and move
 * DATE_SHOW onto the selected label. onValueChange keeps DATE_SHOW and the dependent wheels in
 * step as the user scrolls. Wheels in date and time modes never offer a moment before the time the
 * mode was set. The picker fields are assigned in onCreate, so a setShowMode* method must run
 * after the dialog has been shown or created. The static helpers parse and format the values that
 * the callbacks return.
 */
package com.sc.lk.education.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;
import com.shawnlin.numberpicker.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialog extends Dialog implements View.OnClickListener
        , NumberPicker.OnValueChangeListener {

    private static final String TAG = "DatePickerDialog";

    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1.
     */
    private static final String[] WEEK_DES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 25 labels, from "0小时" to "24小时", so a duration can reach 24 hours.
     */
    private static final String[] LONG_HOURS = new String[25];

    static {
        for (int i = 0; i < LONG_HOURS.length; i++) {
            LONG_HOURS[i] = i + "小时";
        }
    }

    /**
     * With a zero hour, the minute wheel runs 15 to 55 in steps of 5, which is 9 labels, so the
     * shortest duration is 15 minutes. Otherwise it runs 0 to 55, which is 12 labels.
     */
    private static final int LONG_MINUTES_MIN_SIZE = 9;
    private static final int LONG_MINUTES_MAX_SIZE = 12;

    /**
     * At 24 hours the only minute label is 0, so a duration tops out at exactly 24 hours.
     */
    private static final String[] LONG_MINUTES_ZERO = {"0分钟"};
    private static final String[] LONG_MINUTES_MIN = new String[LONG_MINUTES_MIN_SIZE];

    private static final String[] LONG_MINUTES_MAX = new String[LONG_MINUTES_MAX_SIZE];

    static {
        int minute = 15;
        for (int i = 0; i < LONG_MINUTES_MIN_SIZE; i++) {
            LONG_MINUTES_MIN[i] = minute + "分钟";
            minute = minute + 5;
        }
        int minute1 = 0;
        for (int i = 0; i < LONG_MINUTES_MAX_SIZE; i++) {
            LONG_MINUTES_MAX[i] = minute1 + "分钟";
            minute1 = minute1 + 5;
        }
    }

    /**
     * Static, so it is shared by every dialog. Confirm passes this same object to the listener,
     * not a copy.
     */
    private static final Calendar DATE_SHOW = Calendar.getInstance(Locale.CHINA);

    /**
     * getFormatDate cuts fixed substrings out of this pattern, so its offsets depend on this exact
     * layout.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * On a pad, the button bar is one item height and the picker panel is three.
     */
    private static final int PAD_ITEM_HEIGHT = 50;

    private static final int PAD_ITEM_TEXT_SIZE = 16;

    private OnConfirmClickListener listener;

    private NumberPicker picker1;

    private NumberPicker picker2;

    private NumberPicker picker3;

    /**
     * The lower bound for date and time wheels. It is read fresh each time setShowModeDate or
     * setShowModeTime runs.
     */
    private Calendar dateNow;

    private static final int SHOW_MODE_DATE = 1;

    private static final int SHOW_MODE_TIME = 2;

    private static final int SHOW_MODE_LONG = 3;

    /**
     * Selects the branch taken in onClick and onValueChange.
     */
    private int mode = SHOW_MODE_DATE;

    public DatePickerDialog(@NonNull Context context) {
        super(context, R.style.DialogFullScreen);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        if (Constants.isPad) {
            View buttonPanel = findViewById(R.id.buttonPanel);
            ViewGroup.LayoutParams params = buttonPanel.getLayoutParams();
            params.height = ScreenUtils.dip2px(getContext(), PAD_ITEM_HEIGHT);
            buttonPanel.setLayoutParams(params);

            View pickerPanel = findViewById(R.id.pickerPanel);
            params = pickerPanel.getLayoutParams();
            params.height = ScreenUtils.dip2px(getContext(), PAD_ITEM_HEIGHT * 3);
            pickerPanel.setLayoutParams(params);
        }
        initButtonView(R.id.cancel);
        initButtonView(R.id.confirm);
        // Until these are assigned, calling any setShowMode* method would fail on a null picker.
        picker1 = initPickerItem(R.id.picker1);
        picker2 = initPickerItem(R.id.picker2);
        picker3 = initPickerItem(R.id.picker3);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    /**
     * DATE_SHOW takes the given time. Year, month and day are then built in that order, because
     * each range depends on the field before it.
     */
    public void setShowModeDate(Calendar calendar) {
        mode = SHOW_MODE_DATE;
        picker2.setVisibility(View.VISIBLE);
        dateNow = Calendar.getInstance(Locale.CHINA);
        DATE_SHOW.setTime(calendar.getTime());
        setYearDisplayedValues();
        setMonthDisplayedValues();
        setDayDisplayedValues();
    }

    /**
     * The hour wheel is built first. It may move DATE_SHOW to the next hour or day, and the minute
     * range depends on that hour.
     */
    public void setShowModeTime(Calendar calendar) {
        mode = SHOW_MODE_TIME;
        picker2.setVisibility(View.GONE);
        dateNow = Calendar.getInstance(Locale.CHINA);
        DATE_SHOW.setTime(calendar.getTime());
        setHourDisplayedValues();
        setMinuteDisplayedValues();
    }

    /**
     * hour : 0 ~ 24
     * minute < 60
     */
    public void setShowModeLong(int minutes) {
        // Example: 90 minutes gives hour 1 and minute 30. The hour wheel selects index 1, and the
        // 0–55 column selects "30分钟" at index 6. A minute with no matching label, such as 7,
        // leaves index 0 selected.
        mode = SHOW_MODE_LONG;
        picker2.setVisibility(View.GONE);
        int hour = minutes / 60;
        setPickerDisplayedValues(picker1, LONG_HOURS, hour);
        int minute = minutes % 60;
        if (hour == 0) {
            int index = 0;
            for (int i = 0; i < LONG_MINUTES_MIN.length; i++) {
                if ((minute + "分钟").equals(LONG_MINUTES_MIN[i])) {
                    index = i;
                    break;
                }
            }
            setPickerDisplayedValues(picker3, LONG_MINUTES_MIN, index);
        } else if (hour == 24) {
            setPickerDisplayedValues(picker3, LONG_MINUTES_ZERO, 0);
        } else {
            int index = 0;
            for (int i = 0; i < LONG_MINUTES_MAX.length; i++) {
                if ((minute + "分钟").equals(LONG_MINUTES_MAX[i])) {
                    index = i;
                    break;
                }
            }
            setPickerDisplayedValues(picker3, LONG_MINUTES_MAX, index);
        }
    }

    private void initButtonView(int resId) {
        TextView textView = findViewById(resId);
        if (Constants.isPad) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PAD_ITEM_TEXT_SIZE);
        }
        textView.setOnClickListener(this);
    }

    private NumberPicker initPickerItem(int resId) {
        NumberPicker picker = findViewById(resId);
        // With wrapping off, a wheel stops at its first and last label. Every change goes through
        // onValueChange.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        if (Constants.isPad) {
            picker.setSelectedTextSize(R.dimen.sp16);
            picker.setTextSize(R.dimen.sp16);
            picker.setDividerDistance(ScreenUtils.dip2px(getContext(), PAD_ITEM_HEIGHT));
        }
        return picker;
    }

    /**
     * The wheel's range runs from 0 to the last array index, so each wheel value is an index into
     * data.
     */
    private void setPickerDisplayedValues(NumberPicker picker, String[] data, int index) {
        picker.setMinValue(0);
        picker.setMaxValue(data.length - 1);
        picker.setDisplayedValues(data);
        picker.setValue(index);
    }

    private void setYearDisplayedValues() {
        // Six years, starting with the current one. A shown year outside that range leaves index 0
        // selected, and DATE_SHOW is moved to that year so it matches the wheel.
        String[] years = new String[6];
        int year = dateNow.get(Calendar.YEAR);
        int index = 0;
        int yearShow = DATE_SHOW.get(Calendar.YEAR);
        for (int i = 0; i < years.length; i++) {
            years[i] = year + "年";
            if (yearShow == year) {
                index = i;
            }
            year++;
        }
        if (index == 0) {
            DATE_SHOW.set(Calendar.YEAR, dateNow.get(Calendar.YEAR));
        }
        setPickerDisplayedValues(picker1, years, index);
    }

    /**
     * In the current year, months start at the current month; in any other year they start at
     * January. Labels add 1 because Calendar.MONTH starts at 0. Example: now is March (2) of the
     * shown year, so the labels run 3月 to 12月, 10 entries. A shown month before March leaves index
     * 0 selected, and DATE_SHOW snaps to March.
     */
    private void setMonthDisplayedValues() {
        int start;
        if (isTheSame(Calendar.YEAR)) {
            start = dateNow.get(Calendar.MONTH);
        } else {
            start = DATE_SHOW.getMinimum(Calendar.MONTH);
        }
        int firstValue = start;
        int end = DATE_SHOW.getActualMaximum(Calendar.MONTH);
        int index = 0;
        int monthShow = DATE_SHOW.get(Calendar.MONTH);
        String[] months = new String[end - start + 1];
        for (int i = 0; i < months.length; i++) {
            months[i] = (start + 1) + "月";
            if (start == monthShow) {
                index = i;
            }
            start++;
        }
        if (index == 0) {
            DATE_SHOW.set(Calendar.MONTH, firstValue);
        }
        setPickerDisplayedValues(picker2, months, index);
    }

    /**
     * Works like the month wheel, but the end is the shown month's real length. Example: on the
     * 20th of a 31-day current month, the labels run 20日 to 31日, 12 entries. In other months the
     * first label is 1日, and an out-of-range shown day snaps to the first label.
     */
    private void setDayDisplayedValues() {
        int start;
        if (isTheSame(Calendar.MONTH)) {
            start = dateNow.get(Calendar.DAY_OF_MONTH);
        } else {
            start = DATE_SHOW.getMinimum(Calendar.DAY_OF_MONTH);
        }
        int firstValue = start;
        int end = DATE_SHOW.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.e(TAG, "setDayDisplayedValues:end=" + end);
        int index = 0;
        int dayShow = DATE_SHOW.get(Calendar.DATE);
        String[] days = new String[end - start + 1];
        for (int i = 0; i < days.length; i++) {
            days[i] = start + "日";
            if (start == dayShow) {
                index = i;
            }
            start++;
        }
        if (index == 0) {
            DATE_SHOW.set(Calendar.DAY_OF_MONTH, firstValue);
        }
        setPickerDisplayedValues(picker3, days, index);
    }

    private void setHourDisplayedValues() {
        int start;
        // Minute slots start strictly after the current minute. From :55 on, the current hour has
        // no slot left, so hours start at the next one. Example: at 14:57 the first hour is 15.
        if (isTheSame(Calendar.DAY_OF_MONTH)) {
            int minute = dateNow.get(Calendar.MINUTE);
            int plus = minute < 55 ? 0 : 1;
            start = dateNow.get(Calendar.HOUR_OF_DAY) + plus;
        } else {
            start = dateNow.getMinimum(Calendar.HOUR_OF_DAY);
        }
        // From 23:55 no slot is left today, so the first free one is 00:00 the next day.
        if (start > DATE_SHOW.getActualMaximum(Calendar.HOUR_OF_DAY)) {
            DATE_SHOW.add(Calendar.DAY_OF_MONTH, 1);
            DATE_SHOW.set(Calendar.HOUR_OF_DAY, 0);
            DATE_SHOW.set(Calendar.MINUTE, 0);
            start = 0;
        }
        int firstValue = start;
        int end = DATE_SHOW.getActualMaximum(Calendar.HOUR_OF_DAY);
        int index = 0;
        int hourShow = DATE_SHOW.get(Calendar.HOUR_OF_DAY);
        String[] hours = new String[end - start + 1];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = formatNumber(start) + "时";
            if (start == hourShow) {
                index = i;
            }
            start++;
        }
        if (index == 0) {
            DATE_SHOW.set(Calendar.HOUR_OF_DAY, firstValue);
        }
        setPickerDisplayedValues(picker1, hours, index);
    }

    private void setMinuteDisplayedValues() {
        int start;
        if (isTheSame(Calendar.HOUR_OF_DAY)) {
            int minute = dateNow.get(Calendar.MINUTE);
            // Rounds up to the next multiple of 5 past now: 12 becomes 15, and 15 becomes 20.
            start = minute + (5 - minute % 5);
        } else {
            start = DATE_SHOW.getMinimum(Calendar.MINUTE);
        }
        int firstValue = start;
        int end = DATE_SHOW.getActualMaximum(Calendar.MINUTE);
        int index = 0;
        int minuteShow = DATE_SHOW.get(Calendar.MINUTE);
        // Counts 5-minute slots from start to 59. Starting at 15 gives (59 - 15 + 1) / 5 = 9
        // labels, 15 to 55. Starting at 0 gives 12 labels.
        String[] minutes = new String[(end - start + 1) / 5];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = formatNumber(start) + "分";
            if (start == minuteShow) {
                index = i;
            }
            start += 5;
        }
        if (index == 0) {
            DATE_SHOW.set(Calendar.MINUTE, firstValue);
        }
        setPickerDisplayedValues(picker3, minutes, index);
    }

    private String formatNumber(int number) {
        // Pads to two digits, so 5 becomes "05".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * True when now and the shown time agree on the given field and on every coarser field. Any
     * field other than the four listed gives false.
     */
    private boolean isTheSame(int field) {
        int yearNow = dateNow.get(Calendar.YEAR);
        int monthNow = dateNow.get(Calendar.MONTH);
        int dayNow = dateNow.get(Calendar.DAY_OF_MONTH);
        int hourNow = dateNow.get(Calendar.HOUR_OF_DAY);

        int yearShow = DATE_SHOW.get(Calendar.YEAR);
        int monthShow = DATE_SHOW.get(Calendar.MONTH);
        int dayShow = DATE_SHOW.get(Calendar.DAY_OF_MONTH);
        int hourShow = DATE_SHOW.get(Calendar.HOUR_OF_DAY);

        if (field == Calendar.YEAR) {
            return yearNow == yearShow;
        } else if (field == Calendar.MONTH) {
            return yearNow == yearShow && monthNow == monthShow;
        } else if (field == Calendar.DAY_OF_MONTH) {
            return yearNow == yearShow && monthNow == monthShow && dayNow == dayShow;
        } else if (field == Calendar.HOUR_OF_DAY) {
            return yearNow == yearShow && monthNow == monthShow && dayNow == dayShow && hourNow == hourShow;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cancel) {
            dismiss();
        } else if (viewId == R.id.confirm) {
            dismiss();
            if (listener != null) {
                if (mode == SHOW_MODE_DATE) {
                    listener.onModeDateConfirmClick(DATE_SHOW);
                } else if (mode == SHOW_MODE_TIME) {
                    listener.onModeTimeConfirmClick(DATE_SHOW);
                } else if (mode == SHOW_MODE_LONG) {
                    String[] hours = picker1.getDisplayedValues();
                    String[] minutes = picker3.getDisplayedValues();
                    int h = Integer.parseInt(hours[picker1.getValue()].replace("小时", ""));
                    int m = Integer.parseInt(minutes[picker3.getValue()].replace("分钟", ""));
                    listener.onModeLongConfirmClick(h * 60 + m);
                }
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The wheel moves by dif, and DATE_SHOW moves by the same amount in the matching field.
        int dif = newVal - oldVal;
        if (mode == SHOW_MODE_DATE) {
            if (picker == picker1) {
                DATE_SHOW.add(Calendar.YEAR, dif);
                // The month range differs only in the first, current, year. So months are rebuilt
                // only when the year wheel enters or leaves index 0. Days are always rebuilt,
                // because the year can change February's length.
                if ((oldVal != 0 && newVal == 0) || (oldVal == 0 && newVal != 0)) {
                    setMonthDisplayedValues();
                }
                setDayDisplayedValues();
            } else if (picker == picker2) {
                DATE_SHOW.add(Calendar.MONTH, dif);
                setDayDisplayedValues();
            } else {
                DATE_SHOW.add(Calendar.DAY_OF_MONTH, dif);
            }
        } else if (mode == SHOW_MODE_TIME) {

            if (picker == picker1) {
                DATE_SHOW.add(Calendar.HOUR_OF_DAY, dif);
                // Only the current hour limits the minutes, so they are rebuilt after each hour
                // change.
                setMinuteDisplayedValues();
            } else {
                String[] minutes = picker3.getDisplayedValues();
                // The minute is read from its label, for example "05分" gives 5, not added from
                // dif. Wheel indexes step by 1, but minutes step by 5.
                int m = Integer.parseInt(minutes[picker3.getValue()].replace("分", ""));
                DATE_SHOW.set(Calendar.MINUTE, m);
            }
        } else if (mode == SHOW_MODE_LONG) {
            if (picker == picker1) {
                // Moving into or out of hour 0 or hour 24 swaps the minute column and selects its
                // first label.
                if (oldVal != 0 && newVal == 0) {
                    setPickerDisplayedValues(picker3, LONG_MINUTES_MIN, 0);
                } else if (oldVal == 0 && newVal != 0) {
                    setPickerDisplayedValues(picker3, LONG_MINUTES_MAX, 0);
                } else if (oldVal != 24 && newVal == 24) {
                    setPickerDisplayedValues(picker3, LONG_MINUTES_ZERO, 0);
                } else if (oldVal == 24 && newVal != 24) {
                    setPickerDisplayedValues(picker3, LONG_MINUTES_MAX, 0);
                }
            }
        }
    }

    /**
     * Expects the yyyy-MM-dd HH:mm:ss pattern. If parsing fails, it logs the error and returns
     * null.
     */
    public static Calendar string2Calendar(String string) {
        Calendar calendar = null;
        try {
            Date date = DATE_FORMAT.parse(string);
            calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
        } catch (ParseException e) {
            Log.e(TAG, "string2Date:e=" + e.toString());
        }
        return calendar;
    }

    public static Calendar getDefaultShowCalendar() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // When the minute is not a multiple of 10, it is rounded up to the next multiple of 5 and
        // 20 is added. At 12 past, this adds 23, giving 35 past; at 40 past, 20 gives 00.
        int m = minute % 10 == 0 ? 20 : 5 - minute % 5 + 20;
        calendar.add(Calendar.MINUTE, m);
        return calendar;
    }

    public static String[] getFormatDate(Calendar calendar) {
        String[] result = new String[3];
        String date = DATE_FORMAT.format(calendar.getTime());
        // Characters 0–10 of the formatted string are the date, and 11–16 are HH:mm.
        result[0] = date.substring(0, 10);
        result[1] = date.substring(11, 16);
        result[2] = WEEK_DES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        Log.e(TAG, "年月日：" + result[0]);
        Log.e(TAG, "时分：" + result[1]);
        Log.e(TAG, "星期：" + result[2]);
        return result;
    }

    /**
     * Example: 90 gives "1小时30分钟", 60 gives "1小时" and 45 gives "45分钟". Zero is handled first
     * because both parts would otherwise be empty.
     */
    public static String getFormatLong(int minutes) {
        if (minutes == 0) {
            return "0分钟";
        }
        int hour = minutes / 60;
        int minute = minutes % 60;
        String hs = hour == 0 ? "" : hour + "小时";
        String ms = minute == 0 ? "" : minute + "分钟";
        return hs + ms;
    }


    /**
     * There is one callback per mode. onClick calls only the one that matches the current mode.
     */
    public interface OnConfirmClickListener {
        void onModeDateConfirmClick(Calendar calendar);

        void onModeTimeConfirmClick(Calendar calendar);

        void onModeLongConfirmClick(int minutes);
    }

}
