/*
 * Shows the students of the course being created and lets the user take them off, using data held
 * in static lists on CreateCourseActivity. The list is sourceData minus every entry already in
 * tempDelData, narrowed by the text typed in the search box. Tapping a row's image adds that
 * student to tempDelData and subData and drops the row. On exit, RESULT_OK is returned only if at
 * least one student was removed.
 */
package com.sc.lk.education.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.lk.education.R;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.view.CommomTitleView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class RemoveStudentActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction {
    private static final String TAG = "RemoveStudentActivity";
    @BindView(R.id.titleView)
    CommomTitleView titleView;
    @BindView(R.id.search_student_name)
    EditText searchStudentName;
    @BindView(R.id.student_list_)
    RecyclerView studentListView;

    private RemoveUserListAdapter adapter;

    public static void startForResult(Activity act, int requestCode) {
        Intent intent = new Intent(act, RemoveStudentActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_add_student_;
    }

    @Override
    protected void initEventAndData() {
        // The add-student layout is reused, so its bottom bar and select-all view are hidden and
        // pull-to-refresh is turned off.
        findViewById(R.id.bottom).setVisibility(View.GONE);
        findViewById(R.id.allSelectedView).setVisibility(View.GONE);
        findViewById(R.id.room_yun_file_swipe).setEnabled(false);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "已有学生");
        titleView.setOnClickByTitleAction(this);


        searchStudentName.addTextChangedListener(textWatcher);
        studentListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RemoveUserListAdapter();
        adapter.setEmptyView(R.layout.activity_add_student_empty, studentListView);
        studentListView.setAdapter(adapter);
        // Null means no keyword, so every student not yet removed is shown.
        adapter.updateNewData(null);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = s.toString();
            Log.e(TAG, "name:" + name);
            adapter.updateNewData(name);
        }
    };

    /**
     * Becomes true on the first removal and is never reset; onBackPressed reads it to decide the
     * result code.
     */
    private boolean isDelete;

    @Override
    public void onBackPressed() {
        if (isDelete) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }

    @Override
    public void onClickRight(View v) {

    }

    private class RemoveUserListAdapter extends BaseQuickAdapter<CreateCourseActivity.StudentInfo, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {

        public RemoveUserListAdapter() {
            super(R.layout.item_remove_student_list_);
            setOnItemChildClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(@NonNull BaseViewHolder helper, CreateCourseActivity.StudentInfo item) {
            TextView desTextView = helper.getView(R.id.name);
            // Uses realName when it is not empty and nickName otherwise, then the phone in
            // brackets: nickName "abc", empty realName and phone "123" give "abc(123)".
            String des = (TextUtils.isEmpty(item.realName) ? item.nickName : item.realName) + "(" + item.phone + ")";
            desTextView.setText(des);
            // The item is stored as the image's tag so onItemChildClick can read it back without a
            // position lookup into the data.
            helper.setTag(R.id.img, item);
            helper.addOnClickListener(R.id.img);
        }

        /**
         * Rebuilt from scratch on every call: each source student is checked against every removed
         * entry by uiId, then filtered by keyword, and the result replaces the adapter data.
         */
        public void updateNewData(String name) {
            List<CreateCourseActivity.StudentInfo> data = new ArrayList<>();
            for (CreateCourseActivity.StudentInfo bean : CreateCourseActivity.sourceData) {
                boolean isRemoved = false;
                for (CreateCourseActivity.StudentInfo userBean : CreateCourseActivity.tempDelData) {
                    if (bean.uiId == userBean.uiId) {
                        isRemoved = true;
                        break;
                    }
                }
                if (!isRemoved && (hasKeywords(name, bean.nickName, bean.realName, bean.phone))) {
                    data.add(bean);
                }
            }
            setNewData(data);
        }

        /**
         * An empty or null keyword matches everything; realName is null-checked here, but nickName
         * and phone are called directly, so they must not be null.
         */
        private boolean hasKeywords(String name, String nickName, String realName, String phoneNumber) {
            return TextUtils.isEmpty(name) || nickName.contains(name) || (realName != null && realName.contains(name)) || phoneNumber.contains(name);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.img) {
                isDelete = true;
                CreateCourseActivity.StudentInfo userBean = (CreateCourseActivity.StudentInfo) view.getTag();
                // Changing the shared static lists is the only way the removal reaches
                // CreateCourseActivity; tempDelData also keeps the student hidden on later
                // searches.
                CreateCourseActivity.tempDelData.add(userBean);
                CreateCourseActivity.subData.add(userBean);
                // Removes the row by position without rebuilding the list.
                remove(position);
                CreateCourseActivity.logData();
            }
        }
    }
}
