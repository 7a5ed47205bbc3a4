package com.sc.lk.education.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** Job 14: the dialogs and pickers callers show. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    private static String shown(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    @Test
    public void editDialogAnswersWithTheEditedText() {
        SureCancelEditDialogFragment dialog = new SureCancelEditDialogFragment();
        dialog.setMessageText("修改课程名称");
        dialog.setEditTextContent("数学");
        dialog.setSureButton("保存", (d, v) -> answers.add("sure:" + d.getEditTextContent()));
        dialog.setCancelButton("取消", (d, v) -> answers.add("cancel"));
        dialog.showNow(host.getSupportFragmentManager(), "edit");
        View view = dialog.getView();
        assertEquals("修改课程名称", ((TextView) view.findViewById(R.id.messageTextView)).getText().toString());
        EditText edit = view.findViewById(R.id.editText);
        assertEquals("数学", edit.getText().toString());
        edit.setText("数学提高班");
        view.findViewById(R.id.sureTextView).performClick();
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
        assertEquals(Math.round(258 * density) - Math.round(53 * density), label.getTranslationX() * 2, 1f);

        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void durationPickerAnswersTheChosenDuration() {
        NumberPickerDialog dialog = new NumberPickerDialog(host);
        dialog.setOnSelect((type, year, hour, minute) -> answers.add(type + "|" + year + "|" + hour + "|" + minute));
        dialog.show();
        dialog.setType(3);
        NumberPicker hour = dialog.findViewById(R.id.hour);
        NumberPicker minute = dialog.findViewById(R.id.minute);
        assertEquals(View.GONE, dialog.findViewById(R.id.year).getVisibility());
        assertEquals("0小时", shown(hour));
        assertEquals("45分钟", shown(minute));
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());

        // A stored choice is shown again; cancel answers nothing.
        NumberPickerDialog again = new NumberPickerDialog(host);
        again.setOnSelect((type, year, h, m) -> answers.add(type + "|" + year + "|" + h + "|" + m));
        again.setSelectTime(3, true, "", "1小时", "30分钟");
        again.show();
        again.setType(3);
        assertEquals("1小时", shown(again.findViewById(R.id.hour)));
        assertEquals("30分钟", shown(again.findViewById(R.id.minute)));
        again.findViewById(R.id.confirm).performClick();
        NumberPickerDialog cancelled = new NumberPickerDialog(host);
        cancelled.show();
        cancelled.setType(3);
        cancelled.findViewById(R.id.cancel).performClick();
        assertFalse(cancelled.isShowing());
        assertEquals(Arrays.asList("3||0小时|45分钟", "3||1小时|30分钟"), answers);
    }

    @Test
    public void datePickerFirstChoiceIsToday() {
        NumberPickerDialog dialog = new NumberPickerDialog(host);
        dialog.setOnSelect((type, year, hour, minute) -> answers.add(type + "|" + year + "|" + hour + "|" + minute));
        dialog.show();
        dialog.setType(1);
        Calendar now = Calendar.getInstance();
        NumberPicker year = dialog.findViewById(R.id.year);
        assertEquals((now.get(Calendar.YEAR) + 5) + "年", year.getDisplayedValues()[year.getMaxValue()]);
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(String.format("1|%d年|%02d月|%02d日", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), answers.get(0));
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
        popup.showAsDropDown(host.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        RecyclerView list = popup.getContentView().findViewById(R.id.rv);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View last = list.getChildAt(1);
        assertEquals("1001", ((TextView) first.findViewById(R.id.courseNumber)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.line).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.line).getVisibility());
        last.performClick();
        first.findViewById(R.id.deleteView).performClick();
        assertEquals(Arrays.asList("row1", "delete0"), answers);
    }
}
