package com.sc.lk.education.ui.fragment.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import com.sc.lk.education.adapter.CourseCalendarClassAdapter;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.inface.OnCoursePeriodClickListen;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.response.ResponseCpiList;
import com.sc.lk.education.ui.activity.CreateCourseActivity;
import com.sc.lk.education.ui.activity.WebViewActivity;
import com.sc.lk.education.ui.fragment.CourseMainFragment;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.utils.JsonChecker;

/**
 * A page of the course home: loads its rows from the server, reloads on {@link #refresh()} and tells the host
 * when that reload ended; the row actions of its lessons and courses.
 */
public abstract class BaseItemFragment extends Fragment implements OnCoursePeriodClickListen, ApiPost.Callback {
    public interface OnRefreshListener {
        void onRefreshEnd();
    }

    protected static final int PAGE_SIZE = 20;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    protected int page = 1;
    /** The lesson rows of the page, whose countdowns tick here; null on the course page. */
    protected CourseCalendarClassAdapter lessonAdapter;
    private final Handler handler = new Handler();

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Reloads the first page; true when a reload started, which ends with onRefreshEnd. */
    public boolean refresh() {
        if (getView() == null) {
            return false;
        }
        refreshing = true;
        page = 1;
        query();
        return true;
    }

    /** Asks for the current page. */
    protected abstract void query();

    /** Shows one page of the reply's body. */
    protected abstract void onPage(String body);

    protected ApiPost post(String path, String service, String method) {
        return ApiPost.get().host(ApiService.BASE_URL).path(path).service(service).method(method)
                .addParam("uiId", UserInfoManager.getInstance().queryUserID())
                .addParam("niId", UserInfoManager.getInstance().queryNiId());
    }

    @Override
    public void onSuccess(ApiPost apiPost, String result) {
        JsonChecker.CheckResult checked = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
        if (getView() != null) {
            if (checked.isSuccess) {
                onPage(checked.body);
                startCountdown();
            } else {
                ToastUtils.getToastUtils().makeText(getContext(), checked.errorMsg);
            }
        }
        endRefresh();
    }

    @Override
    public void onError(ApiPost apiPost, Throwable e) {
        endRefresh();
    }

    private void endRefresh() {
        if (refreshing) {
            refreshing = false;
            if (onRefreshListener != null) {
                onRefreshListener.onRefreshEnd();
            }
        }
    }

    /** Counts down the lessons about to begin, one second a tick, until each has begun. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean counting = false;
            for (ResponseCpiList lesson : lessonAdapter.getData()) {
                if (lesson.getUseTime() > 0) {
                    lesson.setUseTime(Math.max(0, lesson.getUseTime() - 1000));
                    counting = true;
                }
            }
            if (counting) {
                lessonAdapter.notifyDataSetChanged();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void startCountdown() {
        if (lessonAdapter != null) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    @Override
    public void enterRoomListen(ResponseCpiList bean, View view) {
        RoomActivity.start(getActivity(), bean.getCpiId(), bean.getTiId(), bean.getStuNum());
    }

    /** The lesson's edit button: a menu to edit the lesson, add students to it, or add a lesson to its course. */
    @Override
    public void editListen(ResponseCpiList bean, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add(0, CreateCourseActivity.TYPE_EDIT_CPI, 0, "编辑课节");
        menu.getMenu().add(0, CreateCourseActivity.TYPE_ADD_STUDENT, 1, "添加学生");
        menu.getMenu().add(0, CreateCourseActivity.TYPE_CREATE_CPI, 2, "添加课节");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == CreateCourseActivity.TYPE_EDIT_CPI) {
                CreateCourseActivity.startEditLesson(getActivity(), bean.getCiId(), bean.getCpiId(), CourseMainFragment.CODE_CREATE);
            } else if (item.getItemId() == CreateCourseActivity.TYPE_ADD_STUDENT) {
                CreateCourseActivity.startAddStudent(getActivity(), bean.getCiId(), bean.getCpiId(), CourseMainFragment.CODE_CREATE);
            } else {
                CreateCourseActivity.startCreateLesson(getActivity(), bean.getCiId(), CourseMainFragment.CODE_CREATE);
            }
            return true;
        });
        menu.show();
    }

    @Override
    public void shareListen(ResponseCpiList bean) {
        openWeb(ApiService.SHARE_URL + "cpiId=" + bean.getCpiId(), bean.getCpiName(), bean);
    }

    @Override
    public void copyListener(ResponseCpiList bean, String account, String password) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("account", "账号：" + account + " 密码：" + password));
        ToastUtils.getToastUtils().makeText(getContext(), "已复制账号和密码");
    }

    @Override
    public void courseDetailsListen(ResponseCpiList bean) {
        openWeb(ApiService.SHARE_URL + "ciId=" + bean.getCiId(), bean.getCiName(), bean);
    }

    /** Opens the page, shared with its title, the row's teacher and begin time, and its picture (or the default). */
    private void openWeb(String url, String title, ResponseCpiList bean) {
        String headImg = TextUtils.isEmpty(bean.getHeadImg()) ? ApiService.DEFAULT_NIID_IMG_URL : bean.getHeadImg();
        String desc = bean.getTeacherName() == null ? title : "教师：" + bean.getTeacherName() + " 开课时间：" + bean.getCpiBeginTime();
        WebViewActivity.start(getActivity(), url, title, headImg, desc, title);
    }
}
