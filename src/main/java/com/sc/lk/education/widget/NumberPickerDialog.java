/*
 * Shows a dialog at the bottom of the screen whose three NumberPickers pick, by type, one of three
 * things: a date from today within six years (1), an hour and five-minute slot on the day given to
 * setDate, cut to times still ahead when that day is today or empty (2), or a duration from 15
 * minutes to 3 hours (3). setType, setDate and setSelectTime only store state until onCreate finds
 * the pickers and calls init. init fills the shared label arrays and installs listeners that
 * rebuild a later picker's list when an earlier one moves. On confirm, onClick turns picker
 * indices back into labels and passes them to OnSelect.
 */
package com.sc.lk.education.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 说明：弹窗dialog
 */
public class NumberPickerDialog extends Dialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    /**
     * Selects the init branch: 1 for year/month/day, 2 for hour/minute of a day, 3 for a duration.
     * Any other value leaves the pickers without lists. It is also passed back unchanged through
     * OnSelect.
     */
    public int type;
    private NumberPicker hourPicker, minutePicker, yearPicker;
    /**
     * Each array holds the labels its picker currently shows, index for index, because onClick
     * turns a picker value into text by indexing it. So every place that swaps a picker's
     * displayed values also reassigns the matching array. years keeps its last value when a later
     * init switches to type 2 or 3.
     */
    public String[] hours, minutes, years;
    private static final String TAG = "NumberPickerDialog";
    /**
     * Receives the chosen labels on confirm. onClick calls it without a null check, so setOnSelect
     * has to be called before the dialog is confirmed.
     */
    private OnSelect onSelect;
    /**
     * Date part of the string given to setDate. Type 2 compares it with today's date to decide
     * whether past hours and minutes are removed. It stays null until setDate runs.
     */
    private String selectDay;
    /**
     * Set through setSelectTime. When true, init moves that type's pickers onto the stored labels
     * after building the lists.
     */
    private boolean hasDateChoice, hasTimeChoice, hasDurationChoice;
    /**
     * Labels of an earlier choice, matched with equals against the picker lists, so they must
     * carry the same suffixes. In a Java declaration list an initializer binds only to its own
     * declarator, so the day, time-minute and duration-minute labels start as empty strings and
     * the others as null.
     */
    private String dateYearLabel, dateMonthLabel, dateDayLabel = "", timeHourLabel, timeMinuteLabel = "", durationHourLabel, durationMinuteLabel = "";

    /**
     * Uses the DialogFullScreen style and lets a touch outside the dialog cancel it. The pickers
     * do not exist until onCreate.
     */
    public NumberPickerDialog(@NonNull Context context) {
        super(context, R.style.DialogFullScreen);
        setCanceledOnTouchOutside(true);
    }

    /**
     * type： 1 直播时间
     * 2：授课时间
     * 3: 授课时常
     */
    public void setType(int type) {
        Log.e(TAG, "setType:type=" + type);
        // The picker fields are null until onCreate, so before show only the type is stored and
        // onCreate runs init() with it.
        this.type = type;
        if (yearPicker != null) {
            init();
        }
    }

    /**
     * Only the type 2 branch of init reads selectDay, so this must run before the dialog is first
     * shown, or before setType(2) on a dialog that is already showing.
     */
    public void setDate(String time) {
        Log.e(TAG, "验证 time:" + time);
        // The first 10 characters are taken as the date, so "2021-03-07 10:00" stores "2021-03-07".
        // The string must be at least 10 characters long.
        selectDay = time.substring(0, 10);
        Log.e(TAG, "验证 day:" + selectDay);
    }

    /**
     * Stores a previous choice for init() to restore; the year label is kept only for type
     * 1. It takes effect on the next init(), so call it before setType or show.
     */
    public void setSelectTime(int type, boolean isSelect, String year, String hour, String minute) {
        Log.e(TAG, "type:" + type + ",isSelect:" + isSelect);
        // Each branch keeps the arguments as picker labels, so they need the exact text the
        // pickers show: for example "10月" and "08日" for type 1, "08时" and "30分" for type 2, or
        // "1小时" and "30分钟" for type 3. A type other than 1 to 3 changes nothing.
        if (type == 1) {
            hasDateChoice = isSelect;
            this.dateYearLabel = year;
            this.dateMonthLabel = hour;
            this.dateDayLabel = minute;
            Log.e(TAG, "type:" + type + ",type1arg1:" + this.dateYearLabel + ",type1arg2:" + this.dateMonthLabel + ",type1arg3:" + this.dateDayLabel);
        } else if (type == 2) {
            hasTimeChoice = isSelect;
            this.timeHourLabel = hour;
            this.timeMinuteLabel = minute;
            Log.e(TAG, "type:" + type + ",type2arg2:" + this.timeHourLabel + ",type2arg3:" + this.timeMinuteLabel);
        } else if (type == 3) {
            hasDurationChoice = isSelect;
            this.durationHourLabel = hour;
            this.durationMinuteLabel = minute;
            Log.e(TAG, "type:" + type + ",type3arg2:" + this.durationHourLabel + ",type3arg3:" + this.durationMinuteLabel);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold NumberPickers with ids hour, minute and year, and TextViews with
        // ids cancel and confirm, as looked up below.
        setContentView(R.layout.dialog_hour_minute_);
        Window window = this.getWindow();
        if (window != null) {
            // Anchors the dialog to the bottom of the screen. getWindow can return null, hence the
            // check.
            window.setGravity(Gravity.BOTTOM);
        }

        // The hour picker shows months in type 1 and hours in types 2 and 3. The minute picker
        // shows days in type 1 and minutes or duration minutes otherwise.
        hourPicker = findViewById(R.id.hour);
        minutePicker = findViewById(R.id.minute);
        yearPicker = findViewById(R.id.year);
        TextView cancel = findViewById(R.id.cancel);
        TextView confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // init runs only after the three pickers are found, because every branch uses them
        // directly. setType relies on yearPicker being non-null to know this point has passed.
        init();
    }

    /**
     * Rebuilds the pickers for the current type from a fresh clock reading. It sets visibility,
     * label arrays, ranges and selections, installs the change listeners, then applies any stored
     * earlier choice. Each call replaces the previous listeners and lists, so calling it again
     * through setType switches modes in place.
     */
    private void init() {
        //获取系统时间
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare with the 1-based month labels.
        int month = calender.get(Calendar.MONTH) + 1;
        int today = calender.get(Calendar.DAY_OF_MONTH);
        //type类型为1，直播时间
        if (type == 1) {
            // The listeners below capture these lists before they are filled further down. The
            // listeners only read them when the user scrolls; by then they hold the months from
            // this month on and the days from today on.
            ArrayList<String> minutesCanSelect = new ArrayList<String>();
            ArrayList<String> hoursCanSelect = new ArrayList<String>();

            //展示年月日
            yearPicker.setVisibility(View.VISIBLE);
            //重要-显示
            yearPicker.setDisplayedValues(null);
            //设置年：从今年起六年
            years = new String[6];
            // With current year Y, years becomes Y年 up to (Y+5)年, so index 0 is this year.
            int tempYear = year;
            for (int i = 0; i < years.length; i++) {
                years[i] = tempYear + "年";
                tempYear++;
            }
            //显示年
            yearPicker.setMaxValue(years.length - 1);
            // Displayed values are cleared before the range changes and set after it, so the
            // picker never indexes a label array shorter than its new range.
            yearPicker.setDisplayedValues(years);
            //设置最小年：今年
            yearPicker.setMinValue(0);

            //是否可循环滚动
            yearPicker.setWrapSelectorWheel(false);
            //默认显示今年位置
            yearPicker.setValue(0);
            Log.e(TAG, "今夕是何年" + year);
            // Switching the year rebuilds the month and day lists. Going back to this year limits
            // them to this month onward and today onward. Any later year shows all months and 31
            // days, starting at the 1st of January.
            yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    //点击当前年份，显示月份可选（较小的月份不显示）
                    if (newVal == 0) {
                        // hoursCanSelect holds the months from the current one on, filled below,
                        // so returning to this year restores that shortened month list.
                        String[] hoursCanSelectArray = hoursCanSelect.toArray(new String[hoursCanSelect.size()]);
                        Log.e(TAG, "hoursCanSelectArray.length 重要:" + hoursCanSelectArray.length);
                        hours = hoursCanSelectArray;
                        //先清空，再展示
                        hourPicker.setDisplayedValues(null);
                        //显示月份
                        hourPicker.setMaxValue(hours.length - 1);
                        hourPicker.setDisplayedValues(hours);
                        hourPicker.setMinValue(0);
                        // setMinValue and setMaxValue can turn wrapping back on when the range is
                        // large, so wrapping is switched off after them.
                        hourPicker.setWrapSelectorWheel(false);
                        hourPicker.setValue(0);
                        // The days go back to the current month's, from today to its last day.
                        minutes = minutesCanSelect.toArray(new String[minutesCanSelect.size()]);
                        minutePicker.setDisplayedValues(null);
                        // The day range comes from this month's real length, not from the list
                        // size. With today 28 in a 30-day month the max is 2, showing 28日 to 30日,
                        // while the minutes array still holds 31日 after them.
                        minutePicker.setMaxValue(calender.getActualMaximum(Calendar.DAY_OF_MONTH) - today);
                        minutePicker.setDisplayedValues(minutes);
                        minutePicker.setMinValue(0);
                        minutePicker.setValue(0);
                        minutePicker.setWrapSelectorWheel(false);
                        //不是点击当前年，选择其他年，月显示1-12月（全部月显示）,默认位置1月份
                    } else {
                        Log.e(TAG, "年切换，月需要从1-12，日");
                        // In a later year every month is allowed. The day list here is the full 31
                        // labels and is only cut to the month's length when the month picker
                        // moves.
                        hours = new String[]{"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};
                        //先清空，再展示
                        hourPicker.setDisplayedValues(null);
                        //显示月份
                        hourPicker.setMaxValue(hours.length - 1);
                        hourPicker.setDisplayedValues(hours);
                        hourPicker.setMinValue(0);
                        hourPicker.setWrapSelectorWheel(false);
                        //默认位置从1月份开始
                        hourPicker.setValue(0);

                        //点击其他年，日可选
                        minutes = new String[]{"01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"};
                        //先清空，再展示
                        minutePicker.setDisplayedValues(null);
                        //显示时间
                        minutePicker.setMaxValue(minutes.length - 1);
                        minutePicker.setDisplayedValues(minutes);
                        minutePicker.setMinValue(0);
                        minutePicker.setValue(0);
                        minutePicker.setWrapSelectorWheel(false);
                    }
                }
            });

            //默认一年的月份
            hours = new String[]{"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};
            //月可选，limit时间放入"hours"
            for (int i = 0; i < hours.length; i++) {
                Log.e(TAG, "i:" + i + ",month:" + month);
                // Keeps months at or after the current one. With month 10 the list becomes 10月,
                // 11月, 12月, so index 0 is the current month.
                if ((i + 1) >= month) {
                    Log.e(TAG, "i>=month 重要");
                    hoursCanSelect.add(hours[i]);
                }
            }
            String[] hoursCanSelectArray = hoursCanSelect.toArray(new String[hoursCanSelect.size()]);
            Log.e(TAG, "hoursCanSelectArray.length 重要:" + hoursCanSelectArray.length);
            hours = hoursCanSelectArray;

            //先清空展示
            hourPicker.setDisplayedValues(null);
            //隐藏不可选择月份的部分
            hourPicker.setMaxValue(hours.length - 1);
            hourPicker.setDisplayedValues(hours);
            hourPicker.setMinValue(0);
            hourPicker.setWrapSelectorWheel(false);
            //获悉当前月，当前月是选择中的位置
            hourPicker.setValue(0);
            // Moving the month picker rebuilds the day list for that month's length. Only the
            // first month of the current year starts from today.
            hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    //默认类型选择当月
                    if (newVal == 0 && yearPicker.getValue() == 0) {
                        // The first entry of the month list in the current year uses the days from
                        // today onward; other months start from the 1st.
                        String[] minutesCanSelectArray = minutesCanSelect.toArray(new String[minutesCanSelect.size()]);
                        Log.e(TAG, "hoursCanSelectArray.length 重要:" + minutesCanSelectArray.length);
                        minutes = minutesCanSelectArray;
                        // hours holds the labels shown now, so hours[newVal] is the month text.
                        // Removing 月 leaves a two-digit number such as "02" to compare.
                        String month = hours[newVal];
                        Log.e(TAG, "month:" + month);
                        String afterMonth = month.replace("月", "");
                        Log.e(TAG, "afterMonth:" + afterMonth);
                        if (afterMonth.equals("02")) {
                            int value = yearPicker.getValue();
                            String yearLabel = years[value];
                            String yearNumber = yearLabel.replaceAll("年", "");
                            Log.e(TAG, "year：" + yearNumber);
                            // TimeUtil gives February's length for the selected year. Only 29 and
                            // 28 are handled below.
                            int februaryDays = TimeUtil.getFebruaryDays(Integer.valueOf(yearNumber));
                            int n = 0;
                            if (februaryDays == 29) {
                                // minutes here starts at today, so removing two or three trailing
                                // labels trims the end of the month. With today 10, the list 10日
                                // to 31日 has 22 labels; a 28-day February keeps 19, ending at 28日.
                                n = minutes.length - 2;
                            } else if (februaryDays == 28) {
                                n = minutes.length - 3;
                            }

                            Log.e(TAG, "月份数：" + n);
                            String[] newArray = new String[n];
                            System.arraycopy(minutes, 0, newArray, 0, n);
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(newArray.length - 1);
                            minutePicker.setDisplayedValues(newArray);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        } else if (afterMonth.equals("04") || afterMonth.equals("06") || afterMonth.equals("09") || afterMonth.equals("11")) {
                            // A 30-day month drops only the last label, 31日.
                            int n = minutes.length - 1;
                            Log.e(TAG, "月份数：" + n);
                            String[] newArray = new String[n];
                            System.arraycopy(minutes, 0, newArray, 0, n);
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(newArray.length - 1);
                            minutePicker.setDisplayedValues(newArray);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        } else {
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(minutes.length - 1);
                            minutePicker.setDisplayedValues(minutes);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        }
                    } else {
                        // Any other month, or any month in a later year, starts from the full 31
                        // labels before cutting to the month's length.
                        String month = hours[newVal];
                        Log.e(TAG, "month:" + month);
                        String afterMonth = month.replace("月", "");
                        Log.e(TAG, "afterMonth:" + afterMonth);
                        minutes = new String[]{"01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"};
                        if (afterMonth.equals("02")) {
                            int value = yearPicker.getValue();
                            String yearLabel = years[value];
                            String yearNumber = yearLabel.replaceAll("年", "");
                            Log.e(TAG, "year：" + yearNumber);
                            int februaryDays = TimeUtil.getFebruaryDays(Integer.valueOf(yearNumber));
                            int n = 0;
                            if (februaryDays == 29) {
                                // From 31 labels, a 29-day February keeps 29 (01日 to 29日) and a
                                // 28-day one keeps 28.
                                n = minutes.length - 2;
                            } else if (februaryDays == 28) {
                                n = minutes.length - 3;
                            }

                            Log.e(TAG, "月份数：" + n);
                            String[] newArray = new String[n];
                            System.arraycopy(minutes, 0, newArray, 0, n);
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(newArray.length - 1);
                            minutePicker.setDisplayedValues(newArray);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        } else if (afterMonth.equals("04") || afterMonth.equals("06") || afterMonth.equals("09") || afterMonth.equals("11")) {
                            int n = minutes.length - 1;
                            Log.e(TAG, "月份数：" + n);
                            String[] newArray = new String[n];
                            System.arraycopy(minutes, 0, newArray, 0, n);
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(newArray.length - 1);
                            minutePicker.setDisplayedValues(newArray);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        } else {
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(minutes.length - 1);
                            minutePicker.setDisplayedValues(minutes);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        }
                    }
                }
            });
            //默认日
            minutes = new String[]{"01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"};
            //当前天可选
            for (int i = 0; i < minutes.length; i++) {
                Log.e(TAG, "i:" + i + ",today:" + today);
                // Keeps days from today onward. With today 28 the list is 28日 to 31日, whatever the
                // current month's length, until the length check below.
                if ((i + 1) >= today) {
                    Log.e(TAG, "i>=month 重要");
                    minutesCanSelect.add(minutes[i]);
                }
            }
            String[] minutesCanSelectArray = minutesCanSelect.toArray(new String[minutesCanSelect.size()]);
            Log.e(TAG, "hoursCanSelectArray.length 重要:" + minutesCanSelectArray.length);
            minutes = minutesCanSelectArray;
            //先清空，再展示
            minutePicker.setDisplayedValues(null);
            //显示时间
            minutePicker.setMaxValue(minutes.length - 1);
            minutePicker.setDisplayedValues(minutes);
            minutePicker.setMinValue(0);
            //默认位置当前天
            minutePicker.setValue(0);
            minutePicker.setWrapSelectorWheel(false);

            // The minute picker listener only logs; a day change needs no further rebuild.
            minutePicker.setOnValueChangedListener(this);
            //判断第一次选择月份是否是2月，如果第一次选择2月，则天数要缩小（区别闰年和非闰年）
            String afterMonth = hours[0].replace("月", "");
            Log.e(TAG, "afterMonth:" + afterMonth);
            if (afterMonth.equals("02")) {
                int value = yearPicker.getValue();
                String yearLabel = years[value];
                String yearNumber = yearLabel.replaceAll("年", "");
                Log.e(TAG, "year：" + yearNumber);
                int februaryDays = TimeUtil.getFebruaryDays(Integer.valueOf(yearNumber));
                int n = 0;
                if (februaryDays == 29) {
                    n = minutes.length - 2;
                } else if (februaryDays == 28) {
                    n = minutes.length - 3;
                }
                Log.e(TAG, "月份数：" + n);
                String[] newArray = new String[n];
                System.arraycopy(minutes, 0, newArray, 0, n);
                minutePicker.setDisplayedValues(null);
                minutePicker.setMaxValue(newArray.length - 1);
                minutePicker.setDisplayedValues(newArray);
                minutePicker.setMinValue(0);
                minutePicker.setValue(0);
                minutePicker.setWrapSelectorWheel(false);
            } else if (afterMonth.equals("04") || afterMonth.equals("06") || afterMonth.equals("09") || afterMonth.equals("11")) {
                int n = minutes.length - 1;
                Log.e(TAG, "月份数：" + n);
                String[] newArray = new String[n];
                System.arraycopy(minutes, 0, newArray, 0, n);
                minutePicker.setDisplayedValues(null);
                minutePicker.setMaxValue(newArray.length - 1);
                minutePicker.setDisplayedValues(newArray);
                minutePicker.setMinValue(0);
                minutePicker.setValue(0);
                minutePicker.setWrapSelectorWheel(false);
            } else {
                minutePicker.setDisplayedValues(null);
                //隐藏不可选择的日期
                minutePicker.setMaxValue(minutes.length - 1);
                minutePicker.setDisplayedValues(minutes);
                minutePicker.setMinValue(0);
                //默认选择当天
                minutePicker.setValue(0);
                minutePicker.setWrapSelectorWheel(false);
            }

            // Restores an earlier choice by label. Each loop keeps the index of the matching
            // label, or 0 when none matches.
            if (hasDateChoice) {
                Log.e(TAG, "有选择的时间");
                int year1Position = 0;
                for (int i = 0; i < years.length; i++) {
                    if (years[i].equals(dateYearLabel)) {
                        year1Position = i;
                    }
                }
                Log.e(TAG, "有选择的时间 year1Position：" + year1Position);
                // NumberPicker.setValue does not fire the change listener, so moving the year here
                // leaves the month and day lists as built above, and the next two loops search
                // those lists.
                yearPicker.setValue(year1Position);
                int hour1Position = 0;
                for (int i = 0; i < hours.length; i++) {
                    if (hours[i].equals(dateMonthLabel)) {
                        hour1Position = i;
                    }
                }
                Log.e(TAG, "有选择的时间 hour1Position：" + hour1Position);
                hourPicker.setValue(hour1Position);
                int minute1Position = 0;
                for (int i = 0; i < minutes.length; i++) {
                    if (minutes[i].equals(dateDayLabel)) {
                        minute1Position = i;
                    }
                }
                Log.e(TAG, "有选择的时间 minute1Position：" + minute1Position);
                minutePicker.setValue(minute1Position);
            }
        } else if (type == 2) {
            try {
                // Formats today as yyyy-MM-dd with zero padding. selectDay equals it only when
                // setDate was given a date written that way.
                String todayDate = String.format(Locale.CHINA, "%d-%02d-%02d", year, month, today);
                //隐藏年份选择
                yearPicker.setVisibility(View.GONE);
                //显示当前天的时间，当前可选时分秒,点击不可循环
                hours = new String[]{"00时", "01时", "02时", "03时", "04时", "05时", "06时", "07时", "08时", "09时", "10时", "11时", "12时", "13时", "14时", "15时", "16时", "17时", "18时", "19时", "20时", "21时", "22时", "23时"};
                minutes = new String[]{"00分", "05分", "10分", "15分", "20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分"};

                Log.e(TAG, "验证，selectDay：" + selectDay + ",today:" + today);

                //20分钟后的时间（跳过）
                String TimeLater = getLaterTime(calender, "20");
                //可选时间（包含时，分）
                String canSelect = getLaterTime(calender, "0");
                //20分钟后的分
                String minute2 = TimeLater.substring(TimeLater.length() - 2, TimeLater.length());
                int minuteLater = Integer.valueOf(minute2) / 5;
                Log.e(TAG, "minuteLater:" + minuteLater);
                //20分钟后的时
                String hourLater = TimeLater.substring(0, 2);
                Log.e(TAG, " hourLater：" + hourLater);
                //可选时间中的分
                String minute3 = canSelect.substring(canSelect.length() - 2, canSelect.length());
                //可选分钟的起始位置
                int minuteNow = Integer.valueOf(minute3) / 5;
                Log.e(TAG, "minuteNow:" + minuteNow);
                // The first two characters of the rounded current time are read as the first hour
                // still offered; for canSelect 10:35 it is "10".
                String hourNow = canSelect.substring(0, 2);
                Log.e(TAG, " hourNow" + hourNow);
                //展示选择分钟
                ArrayList<String> minutesCanSelect = new ArrayList<String>();
                // minuteNow is the rounded current minute divided by 5, which is that minute's
                // index in the five-minute list. For 35 it is 7, keeping 35分 to 55分.
                for (int i = 0; i < minutes.length; i++) {
                    Log.e(TAG, "i:" + i + ",today:" + today);
                    if (i >= minuteNow) {
                        Log.e(TAG, "i>=month 重要");
                        minutesCanSelect.add(minutes[i]);
                    }
                }
                String[] minutesCanSelectArray = minutesCanSelect.toArray(new String[minutesCanSelect.size()]);
                Log.e(TAG, "hoursCanSelectArray.length 重要:" + minutesCanSelectArray.length);

                // Hours and minutes are cut to what is still ahead only when the selected date is
                // today, or is empty.
                if (selectDay.equals("") || selectDay.equals(todayDate)) {
                    minutes = minutesCanSelectArray;
                }
                //默认选择时间位置
                int minutePosition = 0;
                // Preselects the minute of the time 20 minutes ahead, searched in whichever list
                // minutes now holds. For now 10:32 the rounded later time is 10:55, and 55分 sits
                // at index 4 of the trimmed list 35分 to 55分. No match leaves index 0.
                for (int i = 0; i < minutes.length; i++) {
                    String after = minutes[i].replace("分", "");
                    Log.e(TAG, "重要分钟 after:" + after + ",分钟:" + calender.get(Calendar.MINUTE) + ",minuteLater:" + minuteLater + ",minute2:" + minute2);

                    if (after.equals(minute2)) {
                        minutePosition = i;
                    }
                }
                Log.e(TAG, "重要：minutePosition:" + minutePosition);
                minutePicker.setOnValueChangedListener(this);
                minutePicker.setDisplayedValues(null);
                //显示可选分钟
                minutePicker.setMaxValue(minutes.length - 1);
                minutePicker.setDisplayedValues(minutes);
                // setValue is clamped to the picker's range, so it has to come after setMaxValue.
                minutePicker.setValue(minutePosition);
                minutePicker.setMinValue(0);
                minutePicker.setWrapSelectorWheel(false);

                //小时循环，默认从当前时间加20分钟后那个时间的小时
                //中间部分先处理一下，可选小时
                ArrayList<String> hoursCanSelect = new ArrayList<String>();
                // Keeps hours from hourNow on. With hourNow "10" the list is 10时 to 23时, so on
                // today index 0 is the current hour.
                for (int i = 0; i < hours.length; i++) {
                    Log.e(TAG, "i:" + i + ",Integer.valueOf(hourLater):" + Integer.valueOf(hourNow));
                    if (i >= Integer.valueOf(hourNow)) {
                        Log.e(TAG, "i>=month 重要");
                        hoursCanSelect.add(hours[i]);
                    }
                }
                String[] hoursCanSelectArray = hoursCanSelect.toArray(new String[hoursCanSelect.size()]);
                Log.e(TAG, "hoursCanSelectArray.length 重要:" + hoursCanSelectArray.length);
                if (selectDay.equals("") || selectDay.equals(todayDate)) {
                    hours = hoursCanSelectArray;
                }

                // hourPosition is the index of the hour 20 minutes ahead. For 10:32 it is 0 (10时).
                // For 10:45, whose later time is 11:05, it is 1, which is what the check below
                // tests.
                int hourPosition = 0;
                for (int i = 0; i < hours.length; i++) {
                    String hourDay = hours[i];
                    Log.e(TAG, "重要 hourDay:" + hourDay + ",分钟:" + calender.get(Calendar.HOUR_OF_DAY));

                    String after = hourDay.replace("时", "");
                    if (after.equals(hourLater)) {
                        hourPosition = i;
                    }
                }
                Log.e(TAG, "重要：hourPosition:" + hourPosition);
                hourPicker.setDisplayedValues(null);
                hourPicker.setMaxValue(hours.length - 1);
                hourPicker.setDisplayedValues(hours);
                // This listener is replaced by the one set just below, since a picker holds one
                // change listener.
                hourPicker.setOnValueChangedListener(this);

                hourPicker.setMinValue(0);
                //小时是选择中的位置
                hourPicker.setValue(hourPosition);
                hourPicker.setWrapSelectorWheel(false);

                //时间切换时，分钟的切换
                hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        Log.e(TAG, "授课时间中的分钟：oldVal：" + oldVal + ",newVal:" + newVal);
                        if (selectDay.equals("") || selectDay.equals(todayDate)) {
                            // On today, index 0 of the trimmed hour list is the current hour, so
                            // only there are past minutes removed. Every other hour gets all
                            // twelve slots from 00分.
                            if (newVal == 0) {
                                //时间循环至最开始的时间，分钟不可循环
                                minutes = minutesCanSelectArray;
                                //重新展示可选的分钟
                                //先清空，再展示
                                minutePicker.setDisplayedValues(null);
                                minutePicker.setMaxValue(minutes.length - 1);
                                minutePicker.setDisplayedValues(minutes);
                                minutePicker.setMinValue(0);
                                minutePicker.setValue(0);
                                minutePicker.setWrapSelectorWheel(false);
                            } else {
                                minutes = new String[]{"00分", "05分", "10分", "15分", "20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分"};
                                //先清空，再展示
                                minutePicker.setDisplayedValues(null);
                                minutePicker.setMaxValue(minutes.length - 1);
                                minutePicker.setDisplayedValues(minutes);
                                minutePicker.setMinValue(0);
                                minutePicker.setValue(0);
                                minutePicker.setWrapSelectorWheel(false);
                            }
                        } else {
                            // On any other day every hour offers all twelve minute slots.
                            minutes = new String[]{"00分", "05分", "10分", "15分", "20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分"};
                            //先清空，再展示
                            minutePicker.setDisplayedValues(null);
                            minutePicker.setMaxValue(minutes.length - 1);
                            minutePicker.setDisplayedValues(minutes);
                            minutePicker.setMinValue(0);
                            minutePicker.setValue(0);
                            minutePicker.setWrapSelectorWheel(false);
                        }
                    }
                });
                //加20分钟后到了下一个小时
                if (hourPosition >= 1) {
                    Log.e(TAG, "下一个小时，分钟可以全部选择");
                    //常量分钟，默认显示时间（近20分钟后）
                    minutes = new String[]{"00分", "05分", "10分", "15分", "20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分"};
                    // When the later time falls in a following hour, minutes is reset to all
                    // twelve slots and the later minute is preselected. For 10:45, the later time
                    // 11:05 selects 05分 at index 1.
                    int minutePosition1 = 0;
                    for (int i = 0; i < minutes.length; i++) {
                        String after = minutes[i].replace("分", "");
                        Log.e(TAG, "重要分钟 after:" + after + ",分钟:" + calender.get(Calendar.MINUTE) + ",minuteLater:" + minuteLater + ",minute2:" + minute2);
                        if (after.equals(minute2)) {
                            minutePosition1 = i;
                        }
                    }
                    Log.e(TAG, "重要：    minutePosition:" + minutePosition1);
                    minutePicker.setOnValueChangedListener(this);

                    //显示分钟
                    minutePicker.setDisplayedValues(null);
                    minutePicker.setMaxValue(minutes.length - 1);
                    minutePicker.setDisplayedValues(minutes);
                    minutePicker.setValue(minutePosition1);
                    minutePicker.setMinValue(0);
                    minutePicker.setWrapSelectorWheel(false);
                }

                // Restores the stored hour and minute by label in the lists now shown. setValue
                // does not trigger the hour listener, so the minute list is not rebuilt for the
                // restored hour, and a minute missing from it leaves index 0.
                if (hasTimeChoice) {
                    Log.e(TAG, "有选择的时间");
                    int hour2Position = 0;
                    for (int i = 0; i < hours.length; i++) {
                        if (hours[i].equals(timeHourLabel)) {
                            hour2Position = i;
                        }
                    }
                    Log.e(TAG, "有选择的时间 hour2Position：" + hour2Position);
                    hourPicker.setValue(hour2Position);
                    Log.e(TAG, "有选择的时间");
                    int minute2Position = 0;
                    for (int i = 0; i < minutes.length; i++) {
                        if (minutes[i].equals(timeMinuteLabel)) {
                            minute2Position = i;
                        }
                    }
                    Log.e(TAG, "有选择的时间 minute2Position：" + minute2Position);
                    minutePicker.setValue(minute2Position);
                }
            } catch (Exception e) {
                Log.e(TAG, "TimeAdd:" + e.toString());
            }
        } else if (type == 3) {
            //隐藏年份选择
            yearPicker.setVisibility(View.GONE);
            //中间部分先处理一下，授课时长选择小时时长
            hours = new String[]{"0小时", "1小时", "2小时", "3小时"};
            //先清空，再展示
            hourPicker.setDisplayedValues(null);
            hourPicker.setMaxValue(hours.length - 1);
            hourPicker.setDisplayedValues(hours);
            hourPicker.setMinValue(0);
            // A stored hour label is looked up in hours. When nothing matches, or no choice is
            // stored, 0小时 is selected.
            if (hasDurationChoice) {
                Log.e(TAG, "有选择的时间");
                int hourPosition = 0;
                for (int i = 0; i < hours.length; i++) {
                    if (hours[i].equals(durationHourLabel)) {
                        hourPosition = i;
                    }
                }
                Log.e(TAG, "有选择的时间 hourPosition：" + hourPosition);
                hourPicker.setValue(hourPosition);
            } else {
                Log.e(TAG, "没有选择的时间");
                hourPicker.setValue(0);
            }
            //监听选中时长
            hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.e(TAG, "授课时长中的小时：oldVal：" + oldVal + ",newVal:" + newVal);
                    // 0 hours offers 15 to 55 minutes, 3 hours offers only 00分钟, and 1 or 2 hours
                    // offer all twelve slots from 00分钟. So a duration stays between 15 minutes and
                    // 3 hours.
                    if (newVal == 0) {
                        minutes = new String[]{"15分钟", "20分钟", "25分钟", "30分钟", "35分钟", "40分钟", "45分钟", "50分钟", "55分钟"};
                        //先清空，再展示
                        minutePicker.setDisplayedValues(null);
                        minutePicker.setMaxValue(minutes.length - 1);
                        minutePicker.setDisplayedValues(minutes);
                        minutePicker.setMinValue(0);
                        //选0小时，分钟从15分钟开始选
                        minutePicker.setValue(6);
                        minutePicker.setWrapSelectorWheel(false);
                    } else if (newVal == 3) {
                        //选择3小时，分钟00分钟位置
                        minutes = new String[]{"00分钟"};
                        //先清空，再展示
                        minutePicker.setDisplayedValues(null);
                        minutePicker.setMaxValue(minutes.length - 1);
                        minutePicker.setDisplayedValues(minutes);
                        minutePicker.setMinValue(0);
                        minutePicker.setValue(0);
                        minutePicker.setWrapSelectorWheel(false);
                    } else {

                        //选择分钟
                        minutes = new String[]{"00分钟", "05分钟", "10分钟", "15分钟", "20分钟", "25分钟", "30分钟", "35分钟", "40分钟", "45分钟", "50分钟", "55分钟"};
                        //先清空，再展示
                        minutePicker.setDisplayedValues(null);
                        minutePicker.setMaxValue(minutes.length - 1);
                        minutePicker.setDisplayedValues(minutes);
                        minutePicker.setMinValue(0);
                        minutePicker.setValue(0);
                        minutePicker.setWrapSelectorWheel(false);
                    }

                }
            });
            // setMinValue and setMaxValue can turn wrapping back on, so it is switched off after
            // them.
            hourPicker.setWrapSelectorWheel(false);

            // hasDurationChoice is tested first, so durationHourLabel is read only after setSelectTime(3, …) has
            // stored it. "0小时" and having no stored choice both get the list starting at 15
            // minutes.
            if (hasDurationChoice && !durationHourLabel.equals("0小时")) {
                // Mirrors the hour listener for a stored duration, since restoring the hour with
                // setValue did not run it. 3小时 gets only 00分钟, and 1小时 or 2小时 get the full list.
                if (durationHourLabel.equals("3小时")) {
                    //选择3小时，分钟00分钟位置
                    minutes = new String[]{"00分钟"};
                    //先清空，再展示
                    minutePicker.setDisplayedValues(null);
                    minutePicker.setMaxValue(minutes.length - 1);
                    minutePicker.setDisplayedValues(minutes);
                    minutePicker.setMinValue(0);
                    minutePicker.setValue(0);
                } else {

                    //选择分钟
                    minutes = new String[]{"00分钟", "05分钟", "10分钟", "15分钟", "20分钟", "25分钟", "30分钟", "35分钟", "40分钟", "45分钟", "50分钟", "55分钟"};
                    //先清空，再展示
                    minutePicker.setDisplayedValues(null);
                    minutePicker.setMaxValue(minutes.length - 1);
                    minutePicker.setDisplayedValues(minutes);
                    minutePicker.setMinValue(0);

                    // The stored minute label is looked up in the full list; no match leaves 00分钟.
                    int minutePosition = 0;
                    for (int i = 0; i < minutes.length; i++) {
                        if (minutes[i].equals(durationMinuteLabel)) {
                            minutePosition = i;
                        }
                    }
                    Log.e(TAG, "有选择的时间 minutePosition：" + minutePosition);
                    minutePicker.setValue(minutePosition);
                }

            } else {
                //分钟从15分钟开始选
                minutes = new String[]{"15分钟", "20分钟", "25分钟", "30分钟", "35分钟", "40分钟", "45分钟", "50分钟", "55分钟"};
                //先清空，再展示
                minutePicker.setDisplayedValues(null);
                minutePicker.setMaxValue(minutes.length - 1);
                minutePicker.setDisplayedValues(minutes);
                minutePicker.setMinValue(0);
                // Index 6 is "45分钟", the same default as choosing 0 hours; a stored minute is
                // shown instead.
                int minutePosition = 6;
                // The stored minute counts only while a duration choice is flagged; otherwise
                // index 6 stays.
                for (int i = 0; i < minutes.length; i++) {
                    if (hasDurationChoice && minutes[i].equals(durationMinuteLabel)) {
                        minutePosition = i;
                    }
                }
                minutePicker.setValue(minutePosition);
            }
            minutePicker.setWrapSelectorWheel(false);
        }

    }

    /**
     * 获得 addMinute 分钟后的时间，分钟按5分钟向上取整
     *
     * @param calender  当前时间
     * @param addMinute 后几分钟
     * @return
     * @throws ParseException
     */
    private String getLaterTime(Calendar calender, String addMinute) throws ParseException {
        // Adds addMinute to the current hour and minute with TimeUtil.TimeAdd. It then rounds up
        // on the last character of the result, read as the minute's units digit: 0 stays, 1 to 5
        // becomes 5, and 6 to 9 goes on to the next ten. The type 2 code reads the first two and
        // last two characters of the result as hour and minute.
        String TimeLater = TimeUtil.TimeAdd(calender.get(Calendar.HOUR_OF_DAY) + ":" + calender.get(Calendar.MINUTE), addMinute);
        // begin is everything before the units digit, so a new digit can be appended to it.
        String begin = TimeLater.substring(0, TimeLater.length() - 1);
        String minutesString = TimeLater.substring(TimeLater.length() - 1, TimeLater.length());
        Log.e(TAG, "时间前：" + TimeLater + ",begin:" + begin + ",minutesString:" + minutesString);
        // The else-if below catches only 1 to 5, because 0 is handled here first. "10:32" becomes
        // "10:35".
        if (Integer.valueOf(minutesString) == 0) {
            TimeLater = begin + "0";
            Log.e(TAG, "minutesString=0");
        } else if (Integer.valueOf(minutesString) >= 0 && Integer.valueOf(minutesString) <= 5) {
            //个位1-5分钟，取5
            TimeLater = begin + "5";
            Log.e(TAG, "minutesString=0-5");
        } else if (Integer.valueOf(minutesString) >= 6 && Integer.valueOf(minutesString) <= 9) {
            //个位6-9分钟，进到下一个整10分钟
            TimeLater = TimeUtil.TimeAdd(begin + "5", "5");
            Log.e(TAG, "minutesString=6-9");
        }
        Log.e(TAG, "时间后：" + TimeLater);
        return TimeLater;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.e(TAG, "type:" + type + ",oldVal:" + oldVal + ",newVal:" + newVal);
    }


    @Override
    public void onClick(View view) {
        // Confirm reads the label under each picker from the arrays kept in step with them, hands
        // the labels to onSelect and closes. Cancel closes without a callback.
        switch (view.getId()) {
            case R.id.confirm:
                String year = "";
                // years keeps its labels after a switch from type 1, so the visibility test keeps
                // the year empty in types 2 and 3. Null or empty arrays give empty strings.
                if (years != null && years.length > 0 && yearPicker.getVisibility() == View.VISIBLE) {
                    year = years[yearPicker.getValue()];
                }
                String hour = "";
                if (hours != null && hours.length > 0) {
                    hour = hours[hourPicker.getValue()];
                }
                String minute = "";
                if (minutes != null && minutes.length > 0) {
                    minute = minutes[minutePicker.getValue()];
                }

                // onSelect gets the labels with their suffixes, such as "10月" or "30分钟". It must
                // have been set, or this call throws.
                onSelect.onSelect(type, year, hour, minute);
                Log.e("confirm", "year:" + year + ",hour:" + hour + ",minute:" + minute);
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }

    }

    /**
     * Must be set before the user confirms; this callback is the only way a choice leaves the
     * dialog.
     */
    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    /**
     * Receives the type and the three labels shown at confirm. year is empty unless the year
     * picker is visible.
     */
    public interface OnSelect {
        void onSelect(int type, String year, String hour, String minute);
    }
}
