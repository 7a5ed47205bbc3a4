/*
 * Two tabs switch between SourceAuthorizeFragment pages: type 1 for students and type 2 for
 * lessons. Each page is added on its first show and afterwards only hidden or shown, so its state
 * survives tab changes. The download checkbox belongs to this activity and is exposed as 1 or 0
 * through getEnableDownload. exit closes the screen.
 */
package com.sc.lk.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.fragment.SourceAuthorizeFragment;
import com.sc.lk.education.view.CommomTitleView;

/**
 * Authorises a cloud file (the "nfrId" extra) to students and to lessons: one page each, and whether the file
 * may be downloaded. A page's confirm closes the screen once its submits have succeeded.
 */
public class SourceAuthorizeActivity extends FragmentActivity implements View.OnClickListener,
        CommomTitleView.OnClickByTitleAction {
    /**
     * Fragment tags by page index; index i also selects tabs[i] and page type i + 1.
     */
    private static final String[] TAGS = {"students", "lessons"};
    private TextView[] tabs;
    private CheckBox download;

    public static void start(Context context, String nfrId) {
        Intent intent = new Intent(context, SourceAuthorizeActivity.class);
        intent.putExtra("nfrId", nfrId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_authorize);
        CommomTitleView titleView = findViewById(R.id.titleView);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "授权");
        titleView.setOnClickByTitleAction(this);
        download = findViewById(R.id.enableDownload);
        tabs = new TextView[]{findViewById(R.id.studentTab), findViewById(R.id.lessonTab)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showPage(0);
    }

    /** 1 when the students may download the file, else 0. */
    public int getEnableDownload() {
        return download.isChecked() ? 1 : 0;
    }

    public void exit() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the first tab selects the second page.
        showPage(v == tabs[0] ? 0 : 1);
    }

    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment page = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // The lookup by tag finds pages the fragment manager restored after recreation, so
            // showPage(0) in onCreate does not add them twice.
            if (i == index && page == null) {
                transaction.add(R.id.container, SourceAuthorizeFragment.getInstance(i + 1), TAGS[i]);
            } else if (page != null) {
                if (i == index) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
            // The selected tab takes room_yun_file_bule and the other takes textHint.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.room_yun_file_bule : R.color.textHint));
        }
        // commitNow applies the change at once, so a quick second tap finds the added page by its
        // tag instead of adding another.
        transaction.commitNow();
    }

    @Override
    public void onClickLeft(View view) {
        finish();
    }

    @Override
    public void onClickRight(View view) {
    }
}
