/*
 * Exercises the app's dialogs and pickers under Robolectric by showing each one in a bare
 * FragmentActivity, driving its views as a user would and checking both what it displays and what
 * it reports back. Callbacks append strings to the shared answers list, so each test ends by
 * comparing that list with the exact expected sequence. The wheel helpers read and turn
 * NumberPicker wheels, and clockAt shifts the default time zone so the time picker can be checked
 * against a known clock reading.
 */
package com.sc.lk.education.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.fragment.SureCancelEditDialogFragment;
import com.sc.lk.education.ui.fragment.SureCancleUpdateDialogFragment;
import com.sc.lk.education.widget.CourseNumberPopWindow;
import com.sc.lk.education.widget.NumberPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Job 14: the dialogs and pickers callers show. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly set-up host activity
     * and an empty answers list.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    /**
     * Reads the label under the wheel's current index; this only works on wheels that have
     * displayed values set, which all pickers checked here do.
     */
    private static String shown(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    /** Turns a wheel as the user would, telling its listener. */
    private static void turn(NumberPicker picker, int to) {
        // NumberPicker.setValue does not notify the change listener, so the listener is fetched
        // from the shadow and called by hand with the old and new index, letting the dialog
        // rebuild dependent wheels as it would on a real swipe.
        int from = picker.getValue();
        picker.setValue(to);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, to);
    }

    /** Sets the default time zone so that the clock reads hour:minute now; returns the zone it replaced. */
    public static TimeZone clockAt(int hour, int minute) {
        TimeZone old = TimeZone.getDefault();
        // Milliseconds in a day; currentTimeMillis modulo this is the current UTC time of day.
        long day = 86400000L;
        // Offset is the target time of day minus the UTC time of day, wrapped into 0 until one
        // day. Example: target 10:12 (36,720,000) at 22:00 UTC (79,200,000) gives -42,480,000,
        // wrapped to 43,920,000.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
        // Offsets of half a day or more are moved down by a day so the raw offset stays within
        // plus or minus twelve hours; the example becomes -42,480,000 (minus 11h48m), and 22:00
        // minus 11:48 reads 10:12.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "clock"));
        return old;
    }

    @Test
    public void editDialogAnswersWithTheEditedText() {
        SureCancelEditDialogFragment dialog = new SureCancelEditDialogFragment();
        dialog.setMessageText("修改课程名称");
        dialog.setEditTextContent("数学");
        // The sure callback reads the edit text back from the dialog, so the answer shows the text
        // as it stood when the button was clicked.
        dialog.setSureButton("保存", (d, v) -> answers.add("sure:" + d.getEditTextContent()));
        dialog.setCancelButton("取消", (d, v) -> answers.add("cancel"));
        dialog.showNow(host.getSupportFragmentManager(), "edit");
        View view = dialog.getView();
        assertEquals("修改课程名称", ((TextView) view.findViewById(R.id.messageTextView)).getText().toString());
        EditText edit = view.findViewById(R.id.editText);
        assertEquals("数学", edit.getText().toString());
        edit.setText("数学提高班");
        view.findViewById(R.id.sureTextView).performClick();
        // Idling the main looper lets the dismissal queued by the click finish, which is why the
        // fragment is gone from the manager right after.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("sure:数学提高班"), answers);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("edit"));

        // Without a cancel text the cancel button is hidden.
        SureCancelEditDialogFragment noCancel = new SureCancelEditDialogFragment();
        noCancel.showNow(host.getSupportFragmentManager(), "edit");
        assertEquals(View.GONE, noCancel.getView().findViewById(R.id.cancelTextView).getVisibility());
    }

    @Test
    public void updateDialogShowsProgressAndKeepsBack() {
        SureCancleUpdateDialogFragment dialog = new SureCancleUpdateDialogFragment();
        dialog.showNow(host.getSupportFragmentManager(), "update");
        dialog.setVersionName("V1.3.0");
        dialog.setProgress(50);
        View view = dialog.getView();
        assertEquals("V1.3.0", ((TextView) view.findViewById(R.id.versionName)).getText().toString());
        assertEquals(50, ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
        TextView label = view.findViewById(R.id.proTextView);
        assertEquals("50%", label.getText().toString());
        float density = host.getResources().getDisplayMetrics().density;
        // At 50% the label is shifted by half of the bar width minus the label width (258 and 53
        // dp rounded to pixels), so twice the translation must equal that difference, within one
        // pixel of rounding.
        assertEquals(Math.round(258 * density) - Math.round(53 * density), label.getTranslationX() * 2, 1f);

        // A full back press (down then up) is sent, and the dialog must still be showing
        // afterwards.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void durationPickerAnswersTheChosenDuration() {
        NumberPickerDialog dialog = new NumberPickerDialog(host);
        // Answers are recorded as type|year|hour|minute; for type 3 the year part comes back
        // empty, as the expected list shows.
        dialog.setOnSelect((type, year, hour, minute) -> answers.add(type + "|" + year + "|" + hour + "|" + minute));
        dialog.show();
        dialog.setType(3);
        NumberPicker hour = dialog.findViewById(R.id.hour);
        NumberPicker minute = dialog.findViewById(R.id.minute);
        // Type 3 hides the year wheel and leaves only the hour and minute wheels.
        assertEquals(View.GONE, dialog.findViewById(R.id.year).getVisibility());
        assertEquals("0小时", shown(hour));
        assertEquals("45分钟", shown(minute));
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());

        // A stored choice is shown again; cancel answers nothing.
        NumberPickerDialog again = new NumberPickerDialog(host);
        again.setOnSelect((type, year, h, m) -> answers.add(type + "|" + year + "|" + h + "|" + m));
        // The stored hour and minute labels must be preselected once the wheels are built for type
        // 3.
        again.setSelectTime(3, true, "", "1小时", "30分钟");
        again.show();
        again.setType(3);
        assertEquals("1小时", shown(again.findViewById(R.id.hour)));
        assertEquals("30分钟", shown(again.findViewById(R.id.minute)));
        again.findViewById(R.id.confirm).performClick();
        NumberPickerDialog cancelled = new NumberPickerDialog(host);
        cancelled.show();
        cancelled.setType(3);
        // This dialog has no select listener, and the final list holds just the two confirmed
        // answers, so nothing is added here.
        cancelled.findViewById(R.id.cancel).performClick();
        assertFalse(cancelled.isShowing());
        assertEquals(Arrays.asList("3||0小时|45分钟", "3||1小时|30分钟"), answers);

        // The type may also be set before show.
        NumberPickerDialog early = new NumberPickerDialog(host);
        // Calling setType before show must still yield the same default minute once the views
        // exist.
        early.setType(3);
        early.show();
        assertEquals("45分钟", shown(early.findViewById(R.id.minute)));
    }

    @Test
    public void datePickerFirstChoiceIsToday() {
        NumberPickerDialog dialog = new NumberPickerDialog(host);
        dialog.setOnSelect((type, year, hour, minute) -> answers.add(type + "|" + year + "|" + hour + "|" + minute));
        dialog.show();
        dialog.setType(1);
        Calendar now = Calendar.getInstance();
        NumberPicker year = dialog.findViewById(R.id.year);
        // The year wheel's last entry is five years past the current year.
        assertEquals((now.get(Calendar.YEAR) + 5) + "年", year.getDisplayedValues()[year.getMaxValue()]);
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming without turning any wheel answers today's date, with month and day
        // zero-padded to two digits.
        assertEquals(String.format("1|%d年|%02d月|%02d日", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), answers.get(0));
    }

    @Test
    public void datePickerDaysFollowTheShownYearAndMonth() {
        NumberPickerDialog dialog = new NumberPickerDialog(host);
        dialog.show();
        dialog.setType(1);
        NumberPicker year = dialog.findViewById(R.id.year);
        // For type 1 the hour and minute wheels carry the month and day.
        NumberPicker month = dialog.findViewById(R.id.hour);
        NumberPicker day = dialog.findViewById(R.id.minute);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        int last = now.getActualMaximum(Calendar.DAY_OF_MONTH);

        // next year's January has all its days
        turn(year, 1);
        // Moving to another month and back to index 0 makes the dialog rebuild the day wheel for
        // that month; index 30 as the maximum means 31 days.
        turn(month, 1);
        turn(month, 0);
        assertEquals("01日", shown(day));
        assertEquals(30, day.getMaxValue());

        // back in this year, after a month of another length, the days run from today to this month's end
        turn(month, last == 30 ? 1 : 3);
        turn(year, 0);
        assertEquals(String.format("%02d日", today), shown(day));
        assertEquals(last + "日", day.getDisplayedValues()[day.getMaxValue()]);
    }

    @Test
    public void timePickerCutsThePastOnlyOnToday() {
        // The clock is fixed at 10:12 local time, and the old zone is restored in finally so later
        // tests see the real default.
        TimeZone zone = clockAt(10, 12);
        try {
            Calendar now = Calendar.getInstance();
            // Today and the same month and day one year later, built from the shifted clock, are
            // passed to setDate in turn.
            String[] days = {String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
                    String.format("%d-%02d-%02d", now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))};
            List<String> firsts = new ArrayList<>();
            for (String date : days) {
                NumberPickerDialog dialog = new NumberPickerDialog(host);
                dialog.setDate(date);
                dialog.show();
                dialog.setType(2);
                NumberPicker hour = dialog.findViewById(R.id.hour);
                NumberPicker minute = dialog.findViewById(R.id.minute);
                // Each entry joins the first listed hour and minute with the preselected hour and
                // minute, so one string per date captures both where the list starts and what is
                // offered first.
                firsts.add(hour.getDisplayedValues()[0] + minute.getDisplayedValues()[0] + shown(hour) + shown(minute));
            }
            // today starts at 10:15 and offers 10:35 first; the same day of next year has the whole day
            assertEquals(Arrays.asList("10时15分10时35分", "00时00分10时35分"), firsts);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void courseNumberPopupReportsRowAndDelete() {
        CourseNumberPopWindow popup = new CourseNumberPopWindow(host, new ArrayList<>(Arrays.asList("1001", "1002")));
        popup.setOnViewClickListener(new CourseNumberPopWindow.OnViewClickListener() {
            @Override
            public void onItemClick(int position) {
                answers.add("row" + position);
            }

            @Override
            public void onDeleteClick(int position) {
                answers.add("delete" + position);
            }
        });
        // Anchoring on the decor view and idling the looper lets the RecyclerView lay out both
        // rows before their children are read.
        popup.showAsDropDown(host.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        RecyclerView list = popup.getContentView().findViewById(R.id.rv);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View last = list.getChildAt(1);
        assertEquals("1001", ((TextView) first.findViewById(R.id.courseNumber)).getText().toString());
        // The divider is visible under every row but the last, which keeps it invisible rather
        // than gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.line).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.line).getVisibility());
        last.performClick();
        first.findViewById(R.id.deleteView).performClick();
        // A click on a row reports its position, and the delete view inside a row reports that
        // row's position.
        assertEquals(Arrays.asList("row1", "delete0"), answers);
    }
}
