/*
 * The main screen, with two tabs that are each a fragment in R.id.container found by its tag.
 * onCreate wires both tab views to onClick and shows the first tab. showTab adds the chosen
 * fragment on first use, otherwise shows it and hides the other, restyles the tab labels and
 * commits at once. Activity results are forwarded to the course fragment.
 */
package com.sc.lk.education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.ui.fragment.CourseMainFragment;

/** The main screen: the course tab and the me tab. */
public class Main2Activity extends FragmentActivity implements View.OnClickListener {
    /**
     * A tag's index here is the tab index used by tabs, showTab and newTab.
     */
    private static final String[] TAGS = {"course", "me"};
    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is not skipped as a repeat.
     */
    private int current = -1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, Main2Activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        tabs = new TextView[]{findViewById(R.id.tabCourse), findViewById(R.id.tabMe)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the course tab opens the me tab.
        showTab(v.getId() == R.id.tabCourse ? 0 : 1);
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // Fragments restored after a recreation are found by tag and reused rather than added
            // a second time.
            if (i == index && fragment == null) {
                transaction.add(R.id.container, newTab(i), TAGS[i]);
            } else if (fragment != null) {
                if (i == index) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.room_yun_file_bule : R.color.textHint));
        }
        // commitNow applies the change synchronously, so the next findFragmentByTag sees the
        // fragment just added.
        transaction.commitNow();
        current = index;
    }

    /** Results of screens the course pages start with this activity (CreateCourseActivity) go to the course tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the course tab was never created, the result is dropped.
        Fragment course = getSupportFragmentManager().findFragmentByTag(TAGS[0]);
        if (course != null) {
            course.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment newTab(int index) {
        if (index == 0) {
            Bundle args = new Bundle();
            // The course tab gets the stored user's niId, which is null when nobody is stored.
            args.putString("niId", UserInfoManager.getInstance().queryNiId());
            Fragment course = new CourseMainFragment();
            course.setArguments(args);
            return course;
        }
        if (index == 1) return new com.sc.lk.education.ui.fragment.UserFragment();
        return new Fragment();
    }
}
