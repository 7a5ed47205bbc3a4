/*
 * Screen for choosing which students to add to the course being edited in CreateCourseActivity. It
 * pages a user list from the server through ApiPost, re-querying on every search keystroke, on
 * pull-to-refresh and on load-more, and drops answers to queries that a newer one has replaced.
 * Each tick or untick is mirrored into CreateCourseActivity's static lists (selectedData, addData,
 * subData), which also supply the counts, the course limits and the rows shown first, so no result
 * travels back in the Intent. isAllowAdd checks the limits before bulk or invited selections, and
 * startForResult refuses to open the screen while CreateCourseActivity.courseInfo is null.
 */
package com.sc.lk.education.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sc.lk.education.R;
import com.sc.lk.education.adapter.UserListAdapter;
import com.sc.lk.education.adapter.UserListAdapter.UserEntity;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.ui.fragment.SureCancelDialogFragment;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.room.utils.JsonChecker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class AddStudentActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction, View.OnClickListener, UserListAdapter.OnSelectedChangeListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, ApiPost.Callback, TextWatcher {

    /**
     * Opens this screen with the course and lesson ids as extras. It only toasts and returns when
     * courseInfo is null, because queries and limit checks here read it without a null check.
     */
    public static void startForResult(Activity act, String ciId, String cpiId, int requestCode) {
        if (CreateCourseActivity.courseInfo == null) {
            Toast.makeText(act, "courseInfo is null,please check", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(act, AddStudentActivity.class);
        intent.putExtra("ciId", ciId);
        intent.putExtra("cpiId", cpiId);
        act.startActivityForResult(intent, requestCode);
    }

    private static final String TAG = "AddStudentActivity";

    @BindView(R.id.room_yun_file_swipe)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request codes that onActivityResult uses to tell the invite screen's answer from the removal
     * screen's answer.
     */
    private static final int REQUEST_CODE_INVITE = 0;
    private static final int REQUEST_CODE_REMOVE = 999;

    @BindView(R.id.titleView)
    CommomTitleView titleView;

    @BindView(R.id.confirm)
    TextView confirm;

    @BindView(R.id.student_list_)
    RecyclerView studentListView;

    @BindView(R.id.names)
    TextView names;

    @BindView(R.id.search_student_name)
    EditText searchStudentName;

    /**
     * Whether the search box currently shows the delete icon, so afterTextChanged swaps the
     * drawable only when the text turns empty or non-empty.
     */
    private boolean isShowDel;

    private UserListAdapter adapter;
    private String ciId;
    private String cpiId;
    /**
     * State of the select-all toggle, flipped on each tap of allSelectedView and shown by
     * allSelectIconView.
     */
    private boolean isAllSelected;
    private View allSelectIconView;
    /**
     * Next page to request; starts at 1 and goes up only after a full page arrives.
     */
    private int page = 1;
    /**
     * Search text of the last query sent; isCurrent compares answers against it.
     */
    private String lastSearch;
    private static final int PAGE_SIZE = 20;

    private SureCancelDialogFragment dialogFragment;

    @Override
    protected int getLayout() {
        return R.layout.activity_add_student_;
    }

    @Override
    public void onRefresh() {
        // Clearing lastSearch makes queryStudentList take its reset branch, since a String never
        // equals null, so page becomes 1 and lastSearch becomes the current text.
        page = 1;
        lastSearch = null;
        queryStudentList(searchStudentName.getText().toString());
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEventAndData() {
        Intent intent = getIntent();
        ciId = intent.getStringExtra("ciId");
        cpiId = intent.getStringExtra("cpiId");

        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "添加学生");
        titleView.setTitleContent(CommomTitleView.Location.RIGHT, "邀请");
        titleView.setOnClickByTitleAction(this);
        confirm.setOnClickListener(this);

        names.setOnClickListener(this);

        studentListView.setLayoutManager(new LinearLayoutManager(this));

        // Looks the layout up again even though it is also bound, so the listeners below have a
        // non-null view.
        swipeRefreshLayout = findViewById(R.id.room_yun_file_swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new UserListAdapter(this);
        adapter.setOnSelectedChangeListener(this);
        adapter.setOnLoadMoreListener(this, studentListView);
        adapter.setEmptyView(R.layout.activity_add_student_empty, studentListView);
        studentListView.setAdapter(adapter);

        searchStudentName.addTextChangedListener(this);
        searchStudentName.setOnTouchListener(this);

        // Shows the spinner until the first page answers; setRefreshingFalse hides it.
        swipeRefreshLayout.setRefreshing(true);

        View allSelectedView = findViewById(R.id.allSelectedView);
        ((TextView) allSelectedView.findViewById(R.id.name)).setText("全选");
        allSelectedView.setOnClickListener(this);
        allSelectIconView = allSelectedView.findViewById(R.id.img);

        setDescriptionText();

        // Runs last, after the adapter and listeners are in place, because the answer is written
        // into the adapter.
        onRefresh();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts as clearing when its x falls in the right padding band that holds the
            // compound drawable, between width minus total right padding and width minus plain
            // right padding.
            boolean isClean = (event.getX() > searchStudentName.getWidth() - searchStudentName.getTotalPaddingRight()) &&
                    (event.getX() < searchStudentName.getWidth() - searchStudentName.getPaddingRight());
            if(isClean){
                // Clearing the text fires afterTextChanged, which restores the search icon and
                // queries with an empty name.
                searchStudentName.setText("");
            }
        }
        // Returns false so the EditText still handles the touch itself, for focus and cursor.
        return false;
    }

    /**
     * 设置描述 text
     *
     */
    @SuppressLint("SetTextI18n")
    private void setDescriptionText() {
        // Students already in the course are sourceData minus the ones marked for removal in
        // tempDelData; e.g. 10 in the course and 2 marked gives "已选：8人", and 3 entries in
        // selectedData gives "本次3人".
        int chosenCount = CreateCourseActivity.sourceData.size()-CreateCourseActivity.tempDelData.size();
        final int addCount = CreateCourseActivity.selectedData.size();
        names.setTextColor(ContextCompat.getColor(this, R.color.room_yun_file_bule));
        names.setText("已选："+ chosenCount + "人，本次"+addCount+"人");
    }

    @Override
    public void onLoadMoreRequested() {
        Log.e(TAG, "onLoadMoreRequested");
        // Uses the current search text; if it still matches lastSearch, page keeps the value
        // onSuccess advanced it to.
        queryStudentList(searchStudentName.getText().toString());
    }

    @Override
    public void onClickLeft(View view) {
        finish();
    }

    @Override
    public void onClickRight(View view) {
        Log.e(TAG, "onClickRight");
        Intent intent = new Intent();
        // Passes the course's niId so the invite screen works within the same scope as the list
        // query.
        intent.putExtra("niId", CreateCourseActivity.courseInfo.niId);
        intent.setClass(this, InviteStudentActivity.class);
        startActivityForResult(intent, REQUEST_CODE_INVITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.names:
                // The removal screen opens only when the course is not in TYPE_ADD_STUDENT mode.
                if (CreateCourseActivity.type != CreateCourseActivity.TYPE_ADD_STUDENT) {
                    RemoveStudentActivity.startForResult(this, REQUEST_CODE_REMOVE);
                }
                break;
            case R.id.confirm:
                // Sends no extras: the chosen students are already held in CreateCourseActivity's
                // static lists.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.allSelectedView:
                // Unselect all: each row that was selected is redrawn and reported to
                // onSelectedChangeListener, which moves it out of the selection lists.
                if (isAllSelected) {
                    isAllSelected = false;
                    allSelectIconView.setBackgroundResource(R.drawable.check4);
                    for (int i=0;i<adapter.getData().size();i++) {
                        UserEntity entity = adapter.getData().get(i);
                        if (entity.isSelected) {
                            entity.isSelected = false;
                            adapter.notifyItemChanged(i);
                            onSelectedChangeListener(entity.isSelected, entity.userBean);
                        }
                    }
                } else {
                    isAllSelected = true;
                    allSelectIconView.setBackgroundResource(R.drawable.check3);
                    for (int i=0;i<adapter.getData().size();i++) {
                        UserEntity entity = adapter.getData().get(i);
                        if (!entity.isSelected) {
                            // The select loop leaves at the first row isAllowAdd refuses, without
                            // a dialog; rows before it stay selected and isAllSelected stays true.
                            if (!isAllowAdd(entity.userBean.uiId, false)) {
                                return;
                            }
                            entity.isSelected = true;
                            adapter.notifyItemChanged(i);
                            onSelectedChangeListener(entity.isSelected, entity.userBean);
                        }
                    }
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REMOVE && resultCode == RESULT_OK) {
            // After the removal screen, puts each student marked for removal back into the list if
            // no row with that uiId is shown yet, so the user can tick them again.
            for (CreateCourseActivity.StudentInfo userBean: CreateCourseActivity.tempDelData) {
                boolean isListed = false;
                for (UserListAdapter.UserEntity entity: adapter.getData()) {
                    if (entity.userBean.uiId == userBean.uiId) {
                        isListed = true;
                        break;
                    }
                }
                if (!isListed) {
                    adapter.addData(userBean, false);//添加到学生列表内
                }
            }
            setDescriptionText();
        } else if (requestCode == REQUEST_CODE_INVITE && resultCode == RESULT_OK) {
            String str = data.getStringExtra("studentInfo");
            if (str != null) {
                // The invite screen returns one student as JSON; it is shown as selected and
                // recorded only while the limits allow, otherwise shown but left out.
                CreateCourseActivity.StudentInfo userBean = JSONObject.parseObject(str, CreateCourseActivity.StudentInfo.class);

                if (isAllowAdd(userBean.uiId, false)) {
                    adapter.addData(userBean, true);//更新学生列表
                    onSelectedChangeListener(true, userBean);

                } else {
                    adapter.addData(userBean, false);//更新学生列表
                }
            }
        }
    }

    /**
     * Linear search by uiId; returns the first match or null.
     */
    private CreateCourseActivity.StudentInfo getUserBean(int uiId, List<CreateCourseActivity.StudentInfo> data) {
        CreateCourseActivity.StudentInfo result = null;
        for (CreateCourseActivity.StudentInfo bean: data) {
            if (bean.uiId == uiId) {
                result = bean;
                break;
            }
        }

        return result;
    }

    /**
     * 是否被允许添加
     */
    public boolean isAllowAdd(int userId, boolean isShowDialog) {
        boolean isAllowAddCpi = true;
        if (CreateCourseActivity.type == 1 && !CreateCourseActivity.maxStudentCpiUserIdList.contains(userId)) {
            int cpiAddNum = 0;
            for (CreateCourseActivity.StudentInfo info: CreateCourseActivity.addData) {
                if (!CreateCourseActivity.maxStudentCpiUserIdList.contains(info.uiId)) {
                    cpiAddNum ++;
                }
            }
            int cpiTotal = CreateCourseActivity.maxStudentCpiUserIdList.size() + cpiAddNum;
            if (cpiTotal >= CreateCourseActivity.courseInfo.allowMaxUser) {
                isAllowAddCpi = false;
            }
        }

        boolean isAllowAddC = true;
        int cTotal = CreateCourseActivity.sourceData.size() + CreateCourseActivity.addData.size() - CreateCourseActivity.subData.size();
        if (cTotal >= CreateCourseActivity.courseInfo.allowMaxUser) {
            isAllowAddC = false;
        }

        if (isAllowAddC) {
            if (isAllowAddCpi) {
                return true;
            }

            if (isShowDialog) {
                buyServiceDialog("人数已达到课节上限，请扩容");
            }

            return false;
        } else {
            if (isShowDialog) {
                buyServiceDialog("人数已达到课程上限，请扩容");
            }

            return false;
        }
    }

    /**
     * 弹出buy service dialog content
     */
    private void buyServiceDialog(String content) {
        // The dialog is built once and reused; only its message changes between calls.
        if (dialogFragment == null) {
            dialogFragment = new SureCancelDialogFragment();
            dialogFragment.setSureButton("联系商务", new SureCancelDialogFragment.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialog, TextView v) {
                    // The confirm button opens ApiService.ABOUTUS_URL in a web view.
                    WebViewActivity.start(AddStudentActivity.this, ApiService.ABOUTUS_URL,"联系商务");//客服
                }
            });
            dialogFragment.setCancelButton("稍后再说", null);
        }
        dialogFragment.setMessageText(content);
        // showNow adds the fragment at once under the tag "FreeBuyService".
        dialogFragment.showNow(getSupportFragmentManager(), "FreeBuyService");

    }

    @Override
    public void onSelectedChangeListener(boolean isSelected, CreateCourseActivity.StudentInfo userBean) {
        CreateCourseActivity.StudentInfo bean = getUserBean(userBean.uiId, CreateCourseActivity.selectedData);

        if (isSelected) {
            if (bean == null) {
                CreateCourseActivity.selectedData.add(userBean);
            }

            bean = getUserBean(userBean.uiId, CreateCourseActivity.subData);
            if (bean != null) {
                CreateCourseActivity.subData.remove(bean);
            }

            if (getUserBean(userBean.uiId, CreateCourseActivity.sourceData) == null) {
                // Unlike selectedData, addData is appended here without checking for an existing
                // uiId.
                CreateCourseActivity.addData.add(userBean);
            }
        } else {
            if (bean != null) {
                CreateCourseActivity.selectedData.remove(bean);
            }

            bean = getUserBean(userBean.uiId, CreateCourseActivity.addData);
            if (bean != null) {
                CreateCourseActivity.addData.remove(bean);
            }

            if (getUserBean(userBean.uiId, CreateCourseActivity.sourceData) != null) {
                CreateCourseActivity.subData.add(userBean);
            }
        }

        setDescriptionText();
        // Refreshes the "已选" line after every change so its counts match the lists.
        CreateCourseActivity.logData();
    }

    /**
     * Shape of the response body that fastjson fills; only rows is read.
     */
    private static class BodyEntity {      //body内容的entity
        public List<CreateCourseActivity.StudentInfo> rows;
    }

    /**
     * query student list
     *
     */
    private void queryStudentList(String inputName) {
        // New search text starts again from page 1. The same text keeps the current page, which is
        // how load-more asks for the next page.
        if (!inputName.equals(lastSearch)) {
            page = 1;
            lastSearch = inputName;
        }

        ApiPost apiPost = ApiPost.get().host(ApiService.BASE_URL).path("aas/sys/execute")
                .service("ujnInfo").method("queryUserList")
                .addParam("flag", "1").addParam("searchType", "3")
                .addParam("niId", CreateCourseActivity.courseInfo.niId)
                .addParam("nickName", lastSearch)
                .addParam("ciId", ciId)
                .addParam("cpiId", cpiId)
                .addParam("sysStatus", "1")
                .addParam("page", String.valueOf(page))
                .addParam("rows", String.valueOf(PAGE_SIZE));
        // The principal id is sent only when a course is being created.
        if (CreateCourseActivity.type == CreateCourseActivity.TYPE_CREATE_COURSE) {
            apiPost.addParam("principalId", UserInfoManager.getInstance().queryUserID());
        }
        // The answer comes back through onSuccess or onError with this ApiPost, whose page and
        // nickName params isCurrent checks.
        apiPost.send(this);
    }


    /**
     * Wraps each student in a row entity, pre-ticked when its uiId is in selectedData, so ticks
     * survive re-querying. isNewData replaces the list; otherwise rows are appended.
     */
    private void addStudentList(List<CreateCourseActivity.StudentInfo> beans, boolean isNewData) {
        List<UserEntity> list = new ArrayList<>();

        for (CreateCourseActivity.StudentInfo bean: beans) {
            UserEntity entity = new UserEntity();
            entity.userBean = bean;
            list.add(entity);

            for (CreateCourseActivity.StudentInfo willAdd: CreateCourseActivity.selectedData) {
                if (willAdd.uiId == bean.uiId) {
                    entity.isSelected = true;
                    break;
                }
            }
        }

        if (isNewData) {
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }
    }

    private void setRefreshingFalse() {
        // Only a page-1 answer resets the list: it stops the spinner and shows the students marked
        // for removal first, and onSuccess then appends the page's rows below them.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(false);
            addStudentList(CreateCourseActivity.tempDelData, true);
        }
    }

    /**
     * False for the answer to an earlier search or page, which a newer query has replaced (each
     * keystroke queries, and the answers can come back in any order).
     */
    private boolean isCurrent(ApiPost apiPost) {
        return String.valueOf(page).equals(apiPost.getParam("page")) && lastSearch.equals(apiPost.getParam("nickName"));
    }

    @Override
    public void onSuccess(ApiPost apiPost, String result) {
        // Drops answers whose page or name no longer match, before touching the list.
        if (!isCurrent(apiPost)) {
            return;
        }
        setRefreshingFalse();
        JsonChecker.CheckResult checkResult = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
        if(!checkResult.isSuccess) {
            adapter.loadMoreComplete();
            return;
        }

        BodyEntity entity = JSONObject.parseObject(checkResult.body, BodyEntity.class);
        if (entity == null || entity.rows == null || entity.rows.isEmpty()) {
            // An empty or missing row list ends paging with no further load-more.
            adapter.loadMoreEnd(false);
            return;
        }

        addStudentList(entity.rows, false);

        // A short page (e.g. 13 of 20) is the last one; a full page of 20 moves page to 2 so the
        // next load-more asks for it.
        if (entity.rows.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(false);
        } else {
            adapter.loadMoreComplete();
            ++ page;
        }
    }

    @Override
    public void onError(ApiPost apiPost, Throwable e) {
        if (!isCurrent(apiPost)) {
            return;
        }
        // On failure the page-1 reset still runs, so the spinner stops and the marked students
        // stay shown.
        setRefreshingFalse();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString();
        Log.e(TAG, "name:"+name);

        // The icon changes only when the text becomes empty or non-empty; typing more letters
        // keeps the delete icon without resetting it.
        if (name.equals("")) {
            isShowDel = false;
            setRightDrawable(R.drawable.search_file);
        }
        else if (!isShowDel) {
            isShowDel = true;
            setRightDrawable(R.drawable.delete);
        }

        // Every edit queries; stale answers are dropped by isCurrent.
        queryStudentList(name);
    }

    private void setRightDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        if(drawable != null) {
            // setCompoundDrawables draws at the drawable's own bounds, so they must be set first
            // or nothing appears.
            drawable.setBounds( 0,  0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchStudentName.setCompoundDrawables(null, null, drawable, null);
        }
    }
}
