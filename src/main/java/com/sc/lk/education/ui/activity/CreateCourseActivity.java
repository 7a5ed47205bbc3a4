/*
 * Runs one screen that creates a course, edits a course, creates a lesson, edits a lesson or adds
 * students to a lesson, chosen by the static type that each start method sets before launching.
 * onCreate builds the header and student grid, then queryPriceList begins a chain: the price list
 * response builds the selection dialog and then either sets create defaults and asks for the user
 * limit, or loads course or lesson detail to fill the fields. The right title button sends one of
 * four save requests, each guarded by isRequest. On return from the add-student screen, the public
 * static lists rebuild the grid, and a successful save clears them and finishes with RESULT_OK.
 */
package com.sc.lk.education.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.base.activity.BaseActivity;
import com.sc.lk.education.R;
import com.sc.lk.education.adapter.UserImageAdapter;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.fragment.SureCancelDialogFragment;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.utils.TimeUtil;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.widget.DatePickerDialog;
import com.sc.lk.room.utils.JsonChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for the title bar, header row clicks, student grid cells, ApiPost
 * responses, touches on the name field and date picker confirms, so all UI and network events end
 * up in the methods below.
 */
public class CreateCourseActivity extends BaseActivity implements CommomTitleView.OnClickByTitleAction,
        View.OnClickListener, UserImageAdapter.OnItemClickListener, ApiPost.Callback, View.OnTouchListener, DatePickerDialog.OnConfirmClickListener {

    private static final String TAG = "CreateCourseActivity";
    public static final int TYPE_CREATE_COURSE = 0;
    public static final int TYPE_EDIT_COURSE = 1;
    public static final int TYPE_CREATE_CPI = 2;
    public static final int TYPE_EDIT_CPI = 3;
    public static final int TYPE_ADD_STUDENT = 4;

    /**
     * Static, so it is shared by every instance and overwritten by the next start call; onCreate,
     * the header builder, the price list handler and operateRequest all read it, so it must be set
     * before the activity is created.
     */
    public static int type;

    /**
     * 不修改：可选学生列表
     */
    public static final List<StudentInfo> sourceData = new ArrayList<>();
    /**
     * 新增：选中的学生列表
     */
    public static final List<StudentInfo> addData = new ArrayList<>();
    /**
     * 移除：删除的选中的学生列表
     */
    public static final List<StudentInfo> subData = new ArrayList<>();
    /**
     * 当前选择的学生
     */
    public static final List<StudentInfo> selectedData = new ArrayList<>();

    /**
     * 删除操作的临时记录
     */
    public static final List<StudentInfo> tempDelData = new ArrayList<>();

    /**
     * Filled by handleCourseDetail from the comma-separated stuIds field of the course detail;
     * cleared with the other lists in cleanAllList.
     */
    public static final List<Integer> maxStudentCpiUserIdList = new ArrayList<>();

    /**
     * Stays null until the create-course setup or a detail response sets it; onClickRight ignores
     * the confirm tap while it is null.
     */
    public static CourseInfo courseInfo;

    /**
     * Tags attached to each request through addTag("tag", ...) and read back in onSuccess and
     * onError to route the response; only HTTP_REQUEST_CREATE_EDIT resets isRequest on failure.
     */
    private static final int HTTP_REQUEST_CI_DETAIL = 2;
    private static final int HTTP_REQUEST_CPI_INFO = 3;
    private static final int HTTP_REQUEST_MAX_STUDENT = 4;
    private static final int HTTP_REQUEST_PRICE_LIST = 5;
    private static final int HTTP_REQUEST_CREATE_EDIT = 6;
    /**
     * Default duration given to setSelectTime for both create modes, shown through
     * DatePickerDialog.getFormatLong and sent as cpiLong.
     */
    private static final int DEFAULT_CPI_LONG = 45;

    /**
     * Request code for AddStudentActivity; onActivityResult ignores every other code.
     */
    private static final int REQUEST_CODE_ADD = 999;

    private EditText ciName;
    private TextView ciBeginDate;
    /**
     * Selected start date and time, changed in place by the date and time picker callbacks; null
     * until setSelectTime runs, which happens only in the two create modes or after handleCpiInfo.
     */
    private Calendar cpiBeginTimeDate;
    private TextView ciBeginTime;
    private TextView coursePeriod;
    private int cpiLong;
    private TextView stageNum;
    private TextView priceDetail;
    private AlertDialog priceSelectDialog;
    private DatePickerDialog pickerDialog;
    private PriceSelectAdapter priceAdapter;
    private TextView studentCount;
    /**
     * Sizes of addData and subData at the last rebuild; onActivityResult compares them to decide
     * whether studentList must be rebuilt.
     */
    private int willAddCount;
    private int willSubCount;

    /**
     * True while a save request is in flight, so repeated confirm taps send nothing; reset only
     * when that save fails, and left set after success because the screen then finishes.
     */
    private boolean isRequest;

    private String ciId;
    private String cpiId;

    private UserImageAdapter userAdapter;
    /**
     * Backs the student grid; the adapter holds this same instance, so it is only cleared and
     * refilled, never replaced.
     */
    private final List<StudentInfo> studentList = new ArrayList<>();

    private SureCancelDialogFragment dialogFragment;

    /**
     * Each start method stores its mode in the static type before calling start, because the new
     * activity reads type during onCreate.
     */
    public static void startCreateCourse(Activity act, int requestCode) {
        type = TYPE_CREATE_COURSE;
        start(act, null, null, requestCode);
    }

    public static void startEditCourse(Activity act, String ciId, int requestCode) {
        type = TYPE_EDIT_COURSE;
        start(act, ciId, null, requestCode);
    }

    public static void startCreateLesson(Activity act, String ciId, int requestCode) {
        type = TYPE_CREATE_CPI;
        start(act, ciId, null, requestCode);
    }

    public static void startEditLesson(Activity act, String ciId, String cpiId, int requestCode) {
        type = TYPE_EDIT_CPI;
        start(act, ciId, cpiId, requestCode);
    }

    public static void startAddStudent(Activity act, String ciId, String cpiId, int requestCode) {
        type = TYPE_ADD_STUDENT;
        start(act, ciId, cpiId, requestCode);
    }

    /**
     * ciId and cpiId may be null, as in create-course mode, and the activity reads them back with
     * getStringExtra. The static lists are cleared in this same main-thread call, before the new
     * screen's onCreate can run.
     */
    private static void start(Activity act, String ciId, String cpiId, int requestCode) {
        Intent intent = new Intent(act, CreateCourseActivity.class);
        intent.putExtra("ciId", ciId);
        intent.putExtra("cpiId", cpiId);
        act.startActivityForResult(intent, requestCode);
        cleanAllList();
    }

    /**
     * Resets all shared static state; also called after a successful save so the next launch
     * starts empty.
     */
    private static void cleanAllList() {
        addData.clear();
        subData.clear();
        sourceData.clear();
        selectedData.clear();
        tempDelData.clear();
        maxStudentCpiUserIdList.clear();
        courseInfo = null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course_);

        Intent intent = getIntent();
        ciId = intent.getStringExtra("ciId");
        cpiId = intent.getStringExtra("cpiId");

        CommomTitleView titleView = findViewById(R.id.titleView);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.RIGHT, "确定");
        titleView.setOnClickByTitleAction(this);

        RecyclerView userListView = findViewById(R.id.studentListView);
        userListView.setLayoutManager(new GridLayoutManager(this, getColumnCount()));
        // The header is built here, before setTitleContent, because setSelectTime writes into
        // ciBeginDate, ciBeginTime and coursePeriod, which getRecyclerViewHead assigns.
        userAdapter = new UserImageAdapter(this, getRecyclerViewHead(userListView), studentList);
        userAdapter.setOnItemClickListener(this);
        userListView.setAdapter(userAdapter);

        setTitleContent(titleView);

        pickerDialog = new DatePickerDialog(this);
        pickerDialog.setOnConfirmClickListener(this);

        // Starts the request chain last; every later load and default follows from the price list
        // response.
        queryPriceList();

    }

    /**
     * Create-course mode makes a fresh CourseInfo with the user's niId and, like create-lesson
     * mode, seeds the default start time and duration. Edit-course mode hides the view that
     * findViewById resolves for desTextView. Edit-lesson and add-student modes share one title and
     * get their values later from handleCpiInfo.
     */
    private void setTitleContent(CommomTitleView titleView) {
        switch (type) {
            case TYPE_CREATE_COURSE:
                courseInfo = new CourseInfo();
                courseInfo.niId = UserInfoManager.getInstance().queryNiId();
                titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "创建课程");
                setSelectTime(DatePickerDialog.getDefaultShowCalendar(), DEFAULT_CPI_LONG);
                break;
            case TYPE_EDIT_COURSE:
                titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "修改课程");
                findViewById(R.id.desTextView).setVisibility(View.GONE);
                break;
            case TYPE_CREATE_CPI:
                titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "添加课节");
                setSelectTime(DatePickerDialog.getDefaultShowCalendar(), DEFAULT_CPI_LONG);
                break;
            case TYPE_ADD_STUDENT:
            case TYPE_EDIT_CPI:
                titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "修改课节");
                break;
        }
    }

    /**
     * Stores the calendar and duration, then fills the labels from getFormatDate: elements 0 and 2
     * are joined with a space for the date label, and element 1 is the time label.
     */
    @SuppressLint("SetTextI18n")
    private void setSelectTime(Calendar begin, int cpiLong) {
        cpiBeginTimeDate = begin;
        this.cpiLong = cpiLong;
        String[] format = DatePickerDialog.getFormatDate(cpiBeginTimeDate);
        ciBeginDate.setText(format[0] + " " + format[2]);
        ciBeginTime.setText(format[1]);
        coursePeriod.setText(DatePickerDialog.getFormatLong(cpiLong));
    }

    /**
     * Phones always use 6 columns. On a pad the screen width is divided by
     * ScreenUtils.dip2px(this, 60) with integer division; for example, 1250 px divided by 120 px
     * gives 10 columns.
     */
    private int getColumnCount() {
        int columnCount = 6;
        if (Constants.isPad) {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int itemWidth = ScreenUtils.dip2px(this, 60);
            columnCount = screenWidth / itemWidth;
        }
        return columnCount;
    }

    /**
     * Inflated without attaching to the RecyclerView, because the adapter places the header
     * itself. Outside create-course mode the name field hides its cursor until touched, see
     * onTouch. The date, time and duration rows are hidden in edit-course mode, and add-student
     * mode disables and greys the whole header.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View getRecyclerViewHead(RecyclerView userListView) {
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_create_course_head, userListView, false);

        ciName = headView.findViewById(R.id.courseNameEdit).findViewById(R.id.ciName);
        if (type != TYPE_CREATE_COURSE) {
            ciName.setCursorVisible(false);
            ciName.setOnTouchListener(this);
        }

        View[] views = initRecycleViewHeadItem(headView, R.id.beginData, "开课日期");
        views[0].setVisibility(type == TYPE_EDIT_COURSE ? View.GONE : View.VISIBLE);
        ciBeginDate = (TextView) views[1];
        views = initRecycleViewHeadItem(headView, R.id.beginTime, "开课时间");
        views[0].setVisibility(type == TYPE_EDIT_COURSE ? View.GONE : View.VISIBLE);
        ciBeginTime = (TextView) views[1];
        views = initRecycleViewHeadItem(headView, R.id.coursePeriod, "授课时长");
        views[0].setVisibility(type == TYPE_EDIT_COURSE ? View.GONE : View.VISIBLE);
        coursePeriod = (TextView) views[1];

        View stageNumView = headView.findViewById(R.id.stageNum);
        stageNumView.setOnClickListener(this);
        TextView desTextView = stageNumView.findViewById(R.id.desTextView);
        desTextView.setText("视频人数");
        stageNum = stageNumView.findViewById(R.id.contentTextView);
        priceDetail = stageNumView.findViewById(R.id.contentTextView1);

        views = initRecycleViewHeadItem(headView, R.id.setStudent, "设置学生（0）");
        studentCount = (TextView) views[1];

        if (type == TYPE_ADD_STUDENT) {
            enableDisableViewGroup(headView, false);
            setHeaderNotAvailable(headView);
        }

        return headView;
    }

    /**
     * Applies the enabled, focusable and clickable flags to the view and then recursively to every
     * descendant, depth first.
     */
    public static void enableDisableViewGroup(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setClickable(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                enableDisableViewGroup(childView, enabled);
            }
        }
    }

    /**
     * Only recolours the name row, the video count row and the three time rows and swaps their
     * arrows to the grey icon; disabling is done separately by enableDisableViewGroup.
     */
    private void setHeaderNotAvailable(View root) {
        View courseNameEdit = root.findViewById(R.id.courseNameEdit);
        TextView name = courseNameEdit.findViewById(R.id.name);
        name.setTextColor(Color.LTGRAY);
        EditText editText = courseNameEdit.findViewById(R.id.ciName);
        editText.setTextColor(Color.LTGRAY);

        View stageNum = root.findViewById(R.id.stageNum);
        TextView desTextView = stageNum.findViewById(R.id.desTextView);
        desTextView.setTextColor(Color.LTGRAY);
        TextView contentTextView1 = stageNum.findViewById(R.id.contentTextView1);
        contentTextView1.setTextColor(Color.LTGRAY);
        TextView contentTextView = stageNum.findViewById(R.id.contentTextView);
        contentTextView.setTextColor(Color.LTGRAY);
        ImageView rightIcon = stageNum.findViewById(R.id.rightIcon);
        rightIcon.setImageResource(R.drawable.icon_yun_file_dir_right_gray);

        setHeaderNotAvailable(root, R.id.beginData);
        setHeaderNotAvailable(root, R.id.beginTime);
        setHeaderNotAvailable(root, R.id.coursePeriod);
    }

    private void setHeaderNotAvailable(View root, int resId) {
        View view = root.findViewById(resId);
        TextView desTextView = view.findViewById(R.id.desTextView);
        desTextView.setTextColor(Color.LTGRAY);
        TextView contentTextView = view.findViewById(R.id.contentTextView);
        contentTextView.setTextColor(Color.LTGRAY);
        ImageView rightIcon = view.findViewById(R.id.rightIcon);
        rightIcon.setImageResource(R.drawable.icon_yun_file_dir_right_gray);
    }

    /**
     * Returns a pair: element 0 is the row root, with this activity as its click listener, and
     * element 1 is the text view callers update later. The student row returns its own label and
     * hides its arrow, because that label carries the count.
     */
    private View[] initRecycleViewHeadItem(View headView, int rootId, String desTxt) {
        View[] views = new View[2];
        View itemRoot = headView.findViewById(rootId);
        itemRoot.setOnClickListener(this);
        TextView desTextView = itemRoot.findViewById(R.id.desTextView);
        desTextView.setText(desTxt);
        views[0] = itemRoot;
        if (rootId == R.id.setStudent) {
            views[1] = desTextView;
            itemRoot.findViewById(R.id.rightIcon).setVisibility(View.INVISIBLE);
        } else {
            views[1] = itemRoot.findViewById(R.id.contentTextView);
        }
        return views;
    }

    @Override
    public void onClickLeft(View view) {
        finish();
    }

    /**
     * A null courseInfo means the setup or detail response has not arrived yet, so the tap does
     * nothing.
     */
    @Override
    public void onClickRight(View view) {
        if (courseInfo == null) {
            return;
        }
        operateRequest();
    }

    /**
     * Edit-lesson and add-student modes both save through editCpiRequest; only its validation
     * differs.
     */
    private void operateRequest() {
        switch (type) {
            case TYPE_CREATE_COURSE:
                createCourseRequest();
                break;
            case TYPE_EDIT_COURSE:
                editCourseRequest();
                break;
            case TYPE_CREATE_CPI:
                createCpiRequest();
                break;
            case TYPE_EDIT_CPI:
            case TYPE_ADD_STUDENT:
                editCpiRequest();
                break;
        }
    }

    /**
     * Moves the cursor to the end after text is set in code. Create-course mode skips it, since
     * its name field is filled only by typing.
     */
    private void setCiNameSelectionEnd() {
        if (type == TYPE_CREATE_COURSE) {
            return;
        }
        ciName.setSelection(ciName.getText().toString().length());
    }

    /**
     * Returns true and shows the toast when the text is empty, so callers can stop at the first
     * failing check with a single return.
     */
    private boolean isTextViewContentEmpty(TextView textView, String toast) {
        if (TextUtils.isEmpty(textView.getText())) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private boolean checkCiNameEmpty() {
        return isTextViewContentEmpty(ciName, "请输入课程名称");
    }

    private boolean checkCiBeginDateEmpty() {
        return isTextViewContentEmpty(ciBeginDate, "开课日期不能为空");
    }

    private boolean checkCiBeginTimeEmpty() {
        return isTextViewContentEmpty(ciBeginTime, "授课时间不能为空");
    }

    private boolean checkCoursePeriodEmpty() {
        return isTextViewContentEmpty(coursePeriod, "授课时长不能为空");
    }

    /**
     * A null adapter means the price list never loaded or came back empty; a null selection means
     * no entry has been chosen yet.
     */
    private boolean isPriceListEmpty() {
        if (priceAdapter == null || priceAdapter.getSelected() == null) {
            Toast.makeText(this, "台上人数不能为空", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Returns the formatted date, the formatted time and the duration as a string, in that order;
     * cpiBeginTimeDate must already be set.
     */
    private String[] getTimeRequestParams() {
        String[] timeParams = new String[3];
        String[] strings = DatePickerDialog.getFormatDate(cpiBeginTimeDate);
        timeParams[0] = strings[0];
        timeParams[1] = strings[1];
        timeParams[2] = String.valueOf(cpiLong);
        return timeParams;
    }

    /**
     * Parses date and time joined by a space with the pattern yyyy-MM-dd HH:mm and rejects any
     * moment before now, showing a toast.
     */
    private boolean checkBeforeCurrentTime(String beginData, String beginTime) {
        Date selectTime = TimeUtil.stringToDate(beginData + " " + beginTime, "yyyy-MM-dd HH:mm");
        Date currentTime = new Date();
        if (selectTime.before(currentTime)) {
            ToastUtils.getToastUtils().makeText(this, "所选时间不能小于当前时间");
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first failure shows its own toast. The whole studentList
     * is sent as stuIds, since a new course has no students to remove, and flag 1 marks a create.
     */
    private void createCourseRequest() {
        if (isRequest) return;
        if (checkCiNameEmpty()) return;
        if (checkCiBeginDateEmpty()) return;
        if (checkCiBeginTimeEmpty()) return;
        if (checkCoursePeriodEmpty()) return;
        if (isPriceListEmpty()) return;

        String[] timeParams = getTimeRequestParams();
        if (checkBeforeCurrentTime(timeParams[0], timeParams[1])) {
            return;
        }

        isRequest = true;
        ApiPost.get().host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("course")
                .method("saveOrUpdate")
                .addParam("source", "1")
                .addParam("ciName", ciName.getText().toString())
                .addParam("stageNum", priceAdapter.getSelected().sccId)
                .addParam("stuIds", getUserIds(studentList))
                .addParam("flag", "1")

                .addParam("ciBeginDate", timeParams[0])
                .addParam("ciBeginTime", timeParams[1])
                .addParam("cpiLong", timeParams[2])
                .addParam("tiId", UserInfoManager.getInstance().queryUserID())
                .addParam("uiId", UserInfoManager.getInstance().queryUserID())

                .addParam("niId", courseInfo.niId)
                .addParam("ciType", "1")
                .addParam("courseDoitStatus", "1")

                .addTag("tag", HTTP_REQUEST_CREATE_EDIT)
                .send(this);
    }

    /**
     * Only the name and the price choice are validated, because the time rows are hidden in this
     * mode and no time is sent. Only the changes, addData as stuIds and subData as delStuIds, are
     * sent under flag 2 with the course id.
     */
    private void editCourseRequest() {
        if (isRequest) return;
        if (checkCiNameEmpty()) return;
        if (isPriceListEmpty()) return;

        isRequest = true;
        ApiPost.get().host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("course")
                .method("saveOrUpdate")
                .addParam("source", "1")
                .addParam("ciName", ciName.getText().toString())
                .addParam("stageNum", priceAdapter.getSelected().sccId)

                .addParam("stuIds", getUserIds(addData))
                .addParam("delStuIds", getUserIds(subData))
                .addParam("flag", "2")
                .addParam("ciId", ciId)

                .addTag("tag", HTTP_REQUEST_CREATE_EDIT)
                .send(this);
    }

    /**
     * Besides the create-course checks, the lesson is refused when studentList holds more than
     * courseInfo.allowMaxUser students, which loaded from the course detail; for example, a limit
     * of 64 and 65 students opens the contact dialog and sends nothing.
     */
    private void createCpiRequest() {
        if (isRequest) return;
        if (checkCiNameEmpty()) return;
        if (checkCiBeginDateEmpty()) return;
        if (checkCiBeginTimeEmpty()) return;
        if (checkCoursePeriodEmpty()) return;
        if (isPriceListEmpty()) return;
        String[] timeParams = getTimeRequestParams();
        if (checkBeforeCurrentTime(timeParams[0], timeParams[1])) {
            return;
        }

        if (studentList.size() > courseInfo.allowMaxUser) {
            buyServiceDialog("人数已达到课节上限，请扩容");
            return;
        }

        isRequest = true;
        ApiPost.get().host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("coursePeroid")
                .method("saveOrUpdate")
                .addParam("flag", "1")

                .addParam("ciId", ciId)
                .addParam("cpiDate", timeParams[0])
                .addParam("cpiBeginTime", timeParams[1])
                .addParam("cpiLong", timeParams[2])

                .addParam("tiId", UserInfoManager.getInstance().queryUserID())
                .addParam("uiId", UserInfoManager.getInstance().queryUserID())
                .addParam("niId", courseInfo.niId)
                .addParam("ciType", "1")
                .addParam("courseDoitStatus", "1")
                .addParam("source", "1")

                .addParam("cpiName", ciName.getText().toString())
                .addParam("stageNumber", priceAdapter.getSelected().sccId)
                .addParam("stuIds", getUserIds(studentList))
                .addParam("cpiStatus", "1")
                .addTag("tag", HTTP_REQUEST_CREATE_EDIT)
                .send(this);
    }

    /**
     * The time parameters are read before the checks, since both modes send them. In add-student
     * mode the header is disabled and all its values come from the loaded lesson, so the field and
     * past-time checks are skipped and only the student changes differ.
     */
    private void editCpiRequest() {
        if (isRequest) return;

        String[] timeParams = getTimeRequestParams();
        if (type != TYPE_ADD_STUDENT) {
            if (checkCiNameEmpty()) return;
            if (checkCiBeginDateEmpty()) return;
            if (checkCiBeginTimeEmpty()) return;
            if (checkCoursePeriodEmpty()) return;
            if (isPriceListEmpty()) return;

            if (checkBeforeCurrentTime(timeParams[0], timeParams[1])) {
                return;
            }
        }

        isRequest = true;
        ApiPost.get().host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("coursePeroid")
                .method("saveOrUpdate")
                .addParam("flag", "2")

                .addParam("cpiId", cpiId)
                .addParam("ciId", ciId)
                .addParam("cpiDate", timeParams[0])
                .addParam("cpiBeginTime", timeParams[1])
                .addParam("cpiLong", timeParams[2])

                .addParam("ciType", "1")
                .addParam("courseDoitStatus", "1")
                .addParam("source", "1")

                .addParam("cpiName", ciName.getText().toString())
                .addParam("stageNumber", priceAdapter.getSelected().sccId)
                .addParam("stuIds", getUserIds(addData))
                .addParam("delStuIds", getUserIds(subData))
                .addParam("cpiStatus", "1")

                .addTag("tag", HTTP_REQUEST_CREATE_EDIT).send(this);
    }

    /**
     * For the three time rows the shared picker is shown and then switched to the tapped row's
     * mode, seeded with the current value. The video count row does nothing until handlePriceList
     * has built priceSelectDialog.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beginData:
                pickerDialog.show();
                pickerDialog.setShowModeDate(cpiBeginTimeDate);
                break;
            case R.id.beginTime:
                pickerDialog.show();
                pickerDialog.setShowModeTime(cpiBeginTimeDate);
                break;
            case R.id.coursePeriod:
                pickerDialog.show();
                pickerDialog.setShowModeLong(cpiLong);
                break;
            case R.id.stageNum:
                if (priceSelectDialog != null) {
                    priceSelectDialog.show();
                }
                break;
        }
    }

    /**
     * When the size of addData or subData differs from the last recorded count, studentList is
     * rebuilt as sourceData minus the entries whose uiId is in subData, followed by addData. For
     * example, source {1,2,3}, sub {2} and add {7} give {1,3,7}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_ADD || resultCode != RESULT_OK) {
            return;
        }
        if (addData.size() != willAddCount || subData.size() != willSubCount) {
            willAddCount = addData.size();
            willSubCount = subData.size();
            studentList.clear();
            for (StudentInfo sourceInfo : sourceData) {
                boolean isExit = false;
                for (StudentInfo subInfo : subData) {
                    if (subInfo.uiId == sourceInfo.uiId) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    studentList.add(sourceInfo);
                }
            }
            studentList.addAll(addData);
            notifyStudentListDataSetChanged();
        }
    }

    /**
     * First request of the chain; its handler builds the price dialog and then sends the
     * mode-specific follow-up request.
     */
    private void queryPriceList() {
        ApiPost.get().host(ApiService.BASE_URL)
                .path("mbs/sys/execute")
                .service("systemCharge")
                .method("queryList")
                .addParam("sccType", "7")
                .addTag("tag", HTTP_REQUEST_PRICE_LIST)
                .send(this);
    }

    /**
     * Sent only in create-course mode; onSuccess stores the response's proxyUiId field in
     * courseInfo.allowMaxUser.
     */
    private void queryAllowMaxUser() {
        ApiPost.get().host(ApiService.BASE_URL)
                .path("aas/sys/execute")
                .service("organization")
                .method("queryDetail")
                .addParam("niId", courseInfo.niId)
                .addTag("tag", HTTP_REQUEST_MAX_STUDENT)
                .send(this);
    }

    /**
     * Used for both edit-course and create-lesson modes; the response goes to handleCourseDetail.
     */
    private void findCourseDetailById(String ciId) {
        ApiPost.get().host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("course")
                .method("findCourseDetailById")
                .addParam("ciId", ciId)
                .addTag("tag", HTTP_REQUEST_CI_DETAIL)
                .send(this);
    }

    /**
     * Used for edit-lesson and add-student modes; the response goes to handleCpiInfo.
     */
    private void findCoursePeriodDetailById(String cpiId) {
        ApiPost.get().host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("coursePeroid")
                .method("findCoursePeroidDetailById")
                .addParam("cpiId", cpiId)
                .addTag("tag", HTTP_REQUEST_CPI_INFO)
                .send(this);
    }

    /**
     * Filled by fastjson from the price list by field name; isSelected is set only locally, to
     * colour the selected row.
     */
    private static class PriceEntity {
        public String sccId;
        public String sccName;
        public String sccClassPrice;
        public boolean isSelected;
    }

    private static class CourseDetailEntity {
        public CourseInfo courseInfo;
        public List<StudentInfo> studentList;
        public String stuIds;
    }

    /**
     * hasCpiTotal supplies the suffix of the default lesson name, and allowMaxUser the limit
     * checked in createCpiRequest.
     */
    public static class CourseInfo {
        public int allowMaxUser;
        public String ciName;
        public String stageNum;
        public int hasCpiTotal;
        public String niId;
    }

    /**
     * uiId is the identity used to match students when subtracting subData and when building the
     * id strings.
     */
    public static class StudentInfo {
        public int uiId;
        public String headimg;
        public String nickName;
        public String realName;
        public String phone;
    }

    /**
     * allowMaxUser keeps 64 when the response has no such field, because fastjson only sets the
     * fields present.
     */
    public static class CpiDetailEntity {
        public int allowMaxUser = 64;
        public String cpiBeginTime;
        public int cpiLong;
        public String cpiName;
        public String niId;
        public String stageNumber;
        public List<StudentInfo> studentList;
    }

    /**
     * Only the add cell acts: it opens the student picker, whose result returns through
     * onActivityResult with REQUEST_CODE_ADD.
     */
    @Override
    public void onItemClick(boolean isAdd, int position) {
        if (isAdd) {
            AddStudentActivity.startForResult(this, ciId, cpiId, REQUEST_CODE_ADD);
        }
    }

    /**
     * The same students go into sourceData, the unchanged baseline used by onActivityResult, and
     * into the visible list. Edit-course mode shows the course name; create-lesson mode appends
     * the next lesson number, so a course with 3 lessons gives name-4. priceAdapter already exists
     * here, since this request is only sent from handlePriceList.
     */
    private void handleCourseDetail(String body) {
        CourseDetailEntity entity = JSONObject.parseObject(body, CourseDetailEntity.class);
        if (entity.studentList != null) {
            sourceData.addAll(entity.studentList);
            studentList.addAll(entity.studentList);
            notifyStudentListDataSetChanged();
        }

        courseInfo = entity.courseInfo;

        if (!TextUtils.isEmpty(entity.stuIds)) {
            String[] ids = entity.stuIds.split(",");
            for (String id : ids) {
                // Integer.parseInt throws NumberFormatException on any piece that is not a whole
                // number.
                maxStudentCpiUserIdList.add(Integer.parseInt(id));
            }
        }

        priceAdapter.setSelected(courseInfo.stageNum);
        ciName.setText(type == TYPE_EDIT_COURSE ? courseInfo.ciName : courseInfo.ciName + "-" + (courseInfo.hasCpiTotal + 1));
        setCiNameSelectionEnd();
    }

    /**
     * Builds a fresh CourseInfo holding only niId and allowMaxUser, which is enough for the
     * confirm check and editCpiRequest, and parses the stored start time back into a Calendar for
     * the time rows.
     */
    @SuppressLint("SetTextI18n")
    private void handleCpiInfo(String body) {
        CpiDetailEntity entity = JSONObject.parseObject(body, CpiDetailEntity.class);
        ciName.setText(entity.cpiName);
        setCiNameSelectionEnd();
        courseInfo = new CourseInfo();
        courseInfo.niId = entity.niId;
        courseInfo.allowMaxUser = entity.allowMaxUser;
        setSelectTime(DatePickerDialog.string2Calendar(entity.cpiBeginTime), entity.cpiLong);

        priceAdapter.setSelected(entity.stageNumber);

        if (entity.studentList != null) {
            sourceData.addAll(entity.studentList);
            studentList.addAll(entity.studentList);
            notifyStudentListDataSetChanged();
        }

    }

    /**
     * An empty or missing list leaves priceAdapter and the dialog null and skips the follow-up
     * request, so in edit modes courseInfo stays null and confirm does nothing. The dialog is
     * created before the mode switch because setSelected dismisses it. Create-course mode
     * preselects index 1, the second entry, which setSelected ignores when there are fewer than
     * two entries.
     */
    private void handlePriceList(String body) {
        List<PriceEntity> priceList = JSONObject.parseArray(body, PriceEntity.class);

        if (priceList == null || priceList.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogFullScreen);
        RecyclerView priceSelectView = new RecyclerView(this);
        priceSelectView.setLayoutManager(new LinearLayoutManager(this));
        priceSelectView.setBackgroundResource(android.R.color.white);
        priceAdapter = new PriceSelectAdapter(priceList);
        priceSelectView.setAdapter(priceAdapter);
        builder.setView(priceSelectView);
        priceSelectDialog = builder.create();

        // Makes the dialog span the full width at the bottom of the screen, with no decor padding
        // around the list.
        Window window = priceSelectDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.white);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }

        switch (type) {
            case TYPE_CREATE_COURSE:
                priceAdapter.setSelected(1);
                queryAllowMaxUser();
                break;
            case TYPE_EDIT_COURSE:
            case TYPE_CREATE_CPI:
                findCourseDetailById(ciId);
                break;
            case TYPE_EDIT_CPI:
            case TYPE_ADD_STUDENT:
                findCoursePeriodDetailById(cpiId);
                break;
        }
    }


    /**
     * Single-selection list for the video count; selectedPosition is -1 while nothing is chosen.
     */
    private class PriceSelectAdapter extends BaseQuickAdapter<PriceEntity, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        private int selectedPosition = -1;

        public PriceSelectAdapter(List<PriceEntity> data) {
            super(R.layout.simple_list_text_layout, data);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, PriceEntity item) {
            helper.setText(R.id.desTextView, item.sccName);
            helper.setTextColor(R.id.desTextView,
                    ContextCompat.getColor(mContext, item.isSelected ? R.color.room_yun_file_bule : R.color.black));
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            setSelected(position);
        }

        /**
         * Finds the first entry whose sccId equals the given id; when none matches, -1 is passed
         * on and the selection is left unchanged.
         */
        public void setSelected(String sccId) {
            int selectedPosition = -1;
            for (int i = 0; i < getData().size(); i++) {
                PriceEntity entity = getData().get(i);
                if (entity.sccId.equals(sccId)) {
                    selectedPosition = i;
                    break;
                }
            }
            setSelected(selectedPosition);
        }

        /**
         * Updates the flag and redraws that row; on selection it also writes the entry's name and
         * price, plus a price suffix, into the header row.
         */
        @SuppressLint("SetTextI18n")
        private void setSelected(int position, boolean isSelected) {
            PriceEntity entity = getData().get(position);
            entity.isSelected = isSelected;
            notifyItemChanged(position);
            if (isSelected) {
                stageNum.setText(entity.sccName);
                priceDetail.setText(entity.sccClassPrice + "元/人/小时");
            }
        }

        /**
         * Ignores out-of-range indexes and the current selection. Otherwise it clears the old row,
         * marks the new one and dismisses the dialog, including when called from code rather than
         * a tap.
         */
        public void setSelected(int index) {
            if (index < 0 || index >= getData().size() || index == selectedPosition) {
                return;
            }
            if (selectedPosition != -1) {
                setSelected(selectedPosition, false);
            }
            selectedPosition = index;
            setSelected(selectedPosition, true);
            priceSelectDialog.dismiss();
        }

        public PriceEntity getSelected() {
            return selectedPosition == -1 ? null : getData().get(selectedPosition);
        }

    }

    /**
     * The fragment is created once and reused, with only the message changing. Its confirm button
     * opens WebViewActivity on ApiService.ABOUTUS_URL, and showNow adds it at once.
     */
    private void buyServiceDialog(String content) {
        if (dialogFragment == null) {
            dialogFragment = new SureCancelDialogFragment();
            dialogFragment.setSureButton("联系商务", new SureCancelDialogFragment.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialog, TextView view) {
                    WebViewActivity.start(CreateCourseActivity.this, ApiService.ABOUTUS_URL, "联系商务");
                }
            });
            dialogFragment.setCancelButton("稍后再说", null);
        }
        dialogFragment.setMessageText(content);
        dialogFragment.showNow(getSupportFragmentManager(), "FreeBuyService");
    }

    /**
     * Must follow every change to studentList so the grid and the count in the student row label
     * stay in step.
     */
    @SuppressLint("SetTextI18n")
    private void notifyStudentListDataSetChanged() {
        userAdapter.notifyDataSetChanged();
        studentCount.setText("设置学生（" + studentList.size() + "）");
    }

    /**
     * JsonChecker validates the response envelope first. On failure only a failed save resets
     * isRequest so the user can retry, while failed loads just show the error.
     */
    @Override
    public void onSuccess(ApiPost apiPost, String result) {
        JsonChecker.CheckResult result1 = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
        int tag = (int) apiPost.getTag("tag");
        if (!result1.isSuccess) {
            if (tag == HTTP_REQUEST_CREATE_EDIT) {
                isRequest = false;
            }
            Toast.makeText(this, result1.errorMsg, Toast.LENGTH_SHORT).show();
            Log.d(TAG, result1.errorMsg);
            return;
        }
        Log.e(TAG, "body:" + result1.body);
        switch (tag) {
            case HTTP_REQUEST_CREATE_EDIT:
                // 保存成功
                cleanAllList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("createCourse", "2");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, 600);
                break;
            case HTTP_REQUEST_PRICE_LIST:
                handlePriceList(result1.body);
                break;
            case HTTP_REQUEST_MAX_STUDENT:
                JSONObject bodyJson = JSONObject.parseObject(result1.body);
                courseInfo.allowMaxUser = bodyJson.getInteger("proxyUiId");
                break;
            case HTTP_REQUEST_CPI_INFO:
                handleCpiInfo(result1.body);
                break;
            case HTTP_REQUEST_CI_DETAIL:
                handleCourseDetail(result1.body);
                break;
        }
    }

    /**
     * Transport failures only log, except that a failed save clears isRequest; a failed load
     * leaves its fields unfilled.
     */
    @Override
    public void onError(ApiPost apiPost, Throwable e) {
        Log.d(TAG, e.toString());
        int tag = (int) apiPost.getTag("tag");
        if (tag == HTTP_REQUEST_CREATE_EDIT) {
            isRequest = false;
        }
    }

    /**
     * Returning false lets the EditText handle the touch as usual; the only change is that the
     * hidden cursor appears on first touch.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        ciName.setCursorVisible(true);
        return false;
    }

    @Override
    public void onModeLongConfirmClick(int time) {
        setSelectTime(cpiBeginTimeDate, time);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onModeDateConfirmClick(Calendar show) {
        // Both the date and time confirms copy the picker's full time into the existing calendar,
        // so its returned calendar must carry both parts.
        cpiBeginTimeDate.setTime(show.getTime());
        setSelectTime(cpiBeginTimeDate, cpiLong);
    }

    @Override
    public void onModeTimeConfirmClick(Calendar show) {
        cpiBeginTimeDate.setTime(show.getTime());
        setSelectTime(cpiBeginTimeDate, cpiLong);
    }


    /**
     * Joins the ids with a comma after each one, trailing comma included: {3,8} gives "3,8," and
     * an empty list gives "".
     */
    private String getUserIds(List<StudentInfo> data) {
        StringBuilder stringBuilder = new StringBuilder();
        for (StudentInfo info : data) {
            stringBuilder.append(info.uiId);
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    /**
     * Writes the ids in addData, subData and tempDelData to the error log, one line per list, in
     * logDataList's comma format.
     */
    public static void logData() {
        logDataList("add", addData);
        logDataList("sub", subData);
        logDataList("del", tempDelData);
    }

    private static void logDataList(String dataName, List<StudentInfo> data) {
        StringBuilder sb = new StringBuilder();
        for (StudentInfo info : data) {
            sb.append(info.uiId);
            sb.append(",");
        }
        Log.e(TAG, dataName + "=" + sb.toString());
    }
}
