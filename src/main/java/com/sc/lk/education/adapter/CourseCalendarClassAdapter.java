/*
 * Binds class-period rows (ResponseCpiList) into one of two layouts chosen by type, showing the
 * name, teacher, a time range, a status label with an icon, and edit and share buttons. convert
 * reads cpiFlag to pick the status and which buttons show, and writes a numeric status back onto
 * the item. setTime then runs last and may replace that label from the item's useTime, either with
 * a countdown or with the in-progress state. changeStatus sets the label's text, colour and icon
 * for every path. Row, share and edit clicks are forwarded to the listener given to
 * setTeacherCourseClick, which must be set before any click arrives.
 */
package com.sc.lk.education.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.inface.OnCoursePeriodClickListen;
import com.sc.lk.education.model.http.response.ResponseCpiList;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.utils.TimeUtil;

import java.util.Date;

/**
 * Implements OnCoursePeriodClickListen itself: editListen, shareListen and enterRoomListen pass
 * straight through to listen, while copyListener and courseDetailsListen do nothing.
 */
public class CourseCalendarClassAdapter extends BaseQuickAdapter<ResponseCpiList, BaseViewHolder>
        implements OnCoursePeriodClickListen, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private static final String TAG = "CourseCalendarAdapter";
    /**
     * The 80dp start margin, converted to pixels once here, that type 2 applies to classStatus on
     * every bind.
     */
    private final int marginStartCalendar;
    private OnCoursePeriodClickListen listen;

    /**
     * Current user id, read once at construction and compared with each item's principalId to
     * decide whether the edit button shows for flags 1 and 2.
     */
    private final String selfId;
    /**
     * 1 selects the first layout and a date, weekday and time range; 2 selects the calendar
     * layout, a time-only range, the role label and the margin. Any other value gets the calendar
     * layout with empty time text.
     */
    private final int type;

    public CourseCalendarClassAdapter(Context ctx, int type) {
        super(type == 1 ? R.layout.item_student_teacher_course_ : R.layout.item_student_teacher_course_calendar);
        this.type = type;

        marginStartCalendar = ScreenUtils.dip2px(ctx, 80);

        selfId = UserInfoManager.getInstance().queryUserID();

        // Registers this adapter as the row click handler, so onItemClick forwards the tapped row
        // to listen.
        setOnItemClickListener(this);
    }

    public void setTeacherCourseClick(OnCoursePeriodClickListen listen) {
        this.listen = listen;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ResponseCpiList responseCpiList = mData.get(position);
        listen.enterRoomListen(responseCpiList, view);
    }

    @Override
    public void copyListener(ResponseCpiList bean, String account, String password) {

    }

    @Override
    public void courseDetailsListen(ResponseCpiList bean) {

    }

    @Override
    public void editListen(ResponseCpiList responseCpiList, View view) {
        listen.editListen(responseCpiList, view);
    }

    @Override
    public void shareListen(ResponseCpiList responseCpiList) {
        listen.shareListen(responseCpiList);
    }

    @Override
    public void enterRoomListen(ResponseCpiList responseCpiList, View view) {
        listen.enterRoomListen(responseCpiList, view);
    }

    private void convertRoleType(BaseViewHolder holder, String courseRole) {
        //0是学生，1是课程负责人，2是老师
        TextView roleType = holder.getView(R.id.roleType);
        // courseRole must not be null, because a switch on a null String throws
        // NullPointerException. Unknown roles leave whatever label a recycled view already showed.
        switch (courseRole) {
            case "1":
                roleType.setText("课程负责人课节");
                roleType.setBackgroundResource(android.R.color.transparent);
                break;
            case "2":
                roleType.setText("老师课节");
                roleType.setBackgroundResource(R.drawable.teacher_bg);
                break;
            case "0":
                roleType.setText("学生课节");
                roleType.setBackgroundResource(R.drawable.student_bg);
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, ResponseCpiList item) {
        TextView ciName = holder.getView(R.id.ciName);
        ciName.setText(item.getCpiName());

        // Only the calendar layout has the role label and the shifted status margin.
        if (type == 2) {
            convertRoleType(holder, item.getCourseRole());
            View classStatus = holder.getView(R.id.classStatus);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) classStatus.getLayoutParams();
            params.setMarginStart(marginStartCalendar);
        }

        TextView teacherName = holder.getView(R.id.teacherName);
        teacherName.setText("教师：" + item.getTeacherName());

        // For type 2, a begin time of 09:00 and an end time of 09:45 give "09:00-09:45".
        holder.setText(R.id.cpiBeginTime, getTime(item.getCpiBeginTime(), item.getCpiEndTime()));

        String cpiFlag = item.getCpiFlag();
        TextView classStatus = holder.getView(R.id.classStatus);
        // A null flag, or any flag other than 1, 2 or 3, leaves the status and buttons as the
        // recycled view last had them.
        if (cpiFlag != null) {
            ImageView edit = holder.getView(R.id.edit);
            ImageView share = holder.getView(R.id.share);

            String principalId = item.getPrincipalId();
            Log.d(TAG, "课程负责人id:" + principalId + ",老师id:"+item.getTiId()+ ",自己的用户id:" + selfId + ",cpiFlag:" + cpiFlag);
            // Flag 1 shows the not-started look (code 2) with both buttons hidden. Only the course
            // principal gets the edit button back, with the message icon.
            if (cpiFlag.equals("1")) {
                changeStatus(item.getCourseRole(),classStatus, 2, null);
                share.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.share2));
                share.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);

                // Writes the status into the data model: flags 1, 2 and 3 map to 0, 1 and 2.
                item.setStatus(0);

                if (principalId.equals(selfId)) {
                    edit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.message));
                    share.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                }
            }

            // Flag 2 shows the in-progress look (code 1), with the same button rules as flag 1.
            if (cpiFlag.equals("2")) {
                changeStatus(item.getCourseRole(),classStatus, 1, null);
                share.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.share2));
                share.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);

                item.setStatus(1);

                if (principalId.equals(selfId)) {
                    edit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.message));
                    share.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                }
            }

            if (cpiFlag.equals("3")) {//3是结课
                // Ended rows show the edit button for every user, not only the principal.
                edit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.message));
                share.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);

                item.setStatus(2);

                // Shows replay when at least one recording exists, otherwise shows ended.
                if (isOpenRecordTotal(item.getOpenRecordTotal())) {
                    changeStatus(item.getCourseRole(),classStatus, 5, null);//观看回放
                } else {
                    changeStatus(item.getCourseRole(),classStatus, 4, null);//课节已结束
                }
            }
        }

        // Listeners and tags are reset on every bind, so onClick reads the item currently bound to
        // this recycled view.
        holder.getView(R.id.share).setOnClickListener(this);
        holder.getView(R.id.share).setTag(item);
        holder.getView(R.id.edit).setOnClickListener(this);
        holder.getView(R.id.edit).setTag(item);

        // Runs after the flag handling so that a countdown or in-progress state from useTime
        // overrides it.
        setTime(holder, item);
    }

    /**
     * Returns false for null or non-numeric input. For example, "0" gives false and "3" gives
     * true.
     */
    private boolean isOpenRecordTotal(String openRecordTotal) {
        boolean isResult = false;
        if (openRecordTotal != null) {
            try {
                int total = Integer.parseInt(openRecordTotal);
                isResult = total >= 1;
            } catch (NumberFormatException e) {
                Log.e(TAG, "isOpenRecordTotalOverOne:e=" + e.toString());
            }
        }
        return isResult;
    }

    /**
     * Parses both times as yyyy-MM-dd HH:mm:ss. If either time is null, or type is neither 1 nor
     * 2, the result is "".
     */
    private String getTime(String beginTime, String endTime) {
        String time = "";
        Log.d(TAG, "getTime,beginTime:" + beginTime + ",endTime:" + endTime);
        if (beginTime != null && endTime != null) {
            if (type == 1) {
                Date beginDate = TimeUtil.getDate(beginTime, "yyyy-MM-dd HH:mm:ss");
                String weekOfDate = TimeUtil.getWeekOfDate(beginDate);
                String date = TimeUtil.dateToString(beginDate, "yyyy/MM/dd");

                String start = TimeUtil.dateToString(TimeUtil.getDate(beginTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm");
                String end = TimeUtil.dateToString(TimeUtil.getDate(endTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm");
                // Gives the yyyy/MM/dd date, the weekday, then the HH:mm-HH:mm range.
                return date + " " + weekOfDate + " " + start + "-" + end;
            } else if (type == 2) {
                String start = TimeUtil.dateToString(TimeUtil.getDate(beginTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm");
                String end = TimeUtil.dateToString(TimeUtil.getDate(endTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm");
                return start + "-" + end;
            }
        }
        return time;
    }

    /**
     * @param content 倒计时文字，其他状态下不使用
     */
    private void changeStatus(String courseRole,TextView classStatus, int status, String content) {
        //1进行中 2未开始 3倒计时 4已结束 5观看回放
        Drawable drawable = null;
        // content is used only by code 3 for non-principal roles.
        String text = content;
        // Code 0 clears the text but loads no drawable, so the final block skips it and only the
        // colour changes.
        if (status == 0) {
            text = "";
            classStatus.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (status == 1) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.classing);
            // Role "1" gets a different in-progress wording from every other role.
            text = "1".equals(courseRole)? "进行中" : "上课中";
            classStatus.setTextColor(Color.parseColor("#2D9DFF"));
        } else if (status == 2) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.unstart);
            text = "未开始";
            classStatus.setTextColor(Color.parseColor("#696969"));
        } else if (status == 3) {
            // For role "1", the countdown code falls back to exactly the not-started look of code
            // 2.
            if("1".equals(courseRole)){
                drawable = ContextCompat.getDrawable(mContext, R.drawable.unstart);
                text = "未开始";
                classStatus.setTextColor(Color.parseColor("#696969"));
            }else{
                drawable = ContextCompat.getDrawable(mContext, R.drawable.clock);
                classStatus.setTextColor(Color.parseColor("#FFB354"));
            }
        } else if (status == 4) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.finsh);
            text = "已结束";
            classStatus.setTextColor(Color.parseColor("#696969"));
        } else if (status == 5) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.play);
            text = "观看回放";
            classStatus.setTextColor(Color.parseColor("#2D9DFF"));
        }

        // The text and icon are applied only when a drawable was loaded, so codes outside 1 to 5
        // change nothing here.
        if (drawable != null) {
            //设置图片显示的位置及大小
            drawable.setBounds(0, 0, ScreenUtils.dip2px(mContext, 15),
                    ScreenUtils.dip2px(mContext, 15));
            // setCompoundDrawables uses the bounds already on the drawable, which is why setBounds
            // must run first.
            classStatus.setCompoundDrawables(drawable, null, null, null);
            classStatus.setText(text);
        }
    }

    /**
     * useTime is in milliseconds. Above 1999 it shows a countdown; from 1 to 1998 it switches the
     * row to in progress. A value of 0 or below, or exactly 1999, keeps the flag-based status. For
     * example, 125000 becomes 125 seconds, which gives a countdown.
     */
    private void setTime(BaseViewHolder holder, ResponseCpiList responseCpiList) {
        if (responseCpiList.getUseTime() > 1999) {
            long seconds = responseCpiList.getUseTime() / 1000;
            setTimeShow(responseCpiList.getCourseRole(), seconds, holder);
        }

        if (responseCpiList.getUseTime() > 0 && responseCpiList.getUseTime() < 1999) {//变为进行中
            setFinish(holder, responseCpiList);
            // Mutates the item so that later binds treat it as flag "2", in progress.
            responseCpiList.setCpiFlag("2");
            responseCpiList.setStatus(1);
        }
    }

    /**
     * Shows share, hides edit and applies the in-progress status code 1.
     */
    private void setFinish(BaseViewHolder holder, ResponseCpiList item) {
        ImageView edit = holder.getView(R.id.edit);
        ImageView share = holder.getView(R.id.share);
        TextView classStatus = holder.getView(R.id.classStatus);
        Log.d(TAG, "------setFinish---进行中" + item.getCpiId() + ",UseTime:" + item.getUseTime());
        share.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.share2));
        share.setVisibility(View.VISIBLE);
        edit.setVisibility(View.GONE);

        changeStatus(item.getCourseRole(),classStatus, 1, null);
    }

    private void setTimeShow(String courseRole,long seconds, BaseViewHolder holder) {
        // Minutes are taken modulo 60, so hours are dropped: 3725 seconds gives minute 2 and
        // second 5.
        long longMinute = (seconds / 60 % 60);//分
        int minute = (int) longMinute;
        long longSecond = (seconds % 60);//秒
        int second = (int) longSecond;

        // One second is subtracted before display. For 125 seconds, second 5 becomes 4, giving
        // 02'04". For 120 seconds, second 0 becomes -1, which borrows to 01'59".
        second--;

        if (second < 0) {
            minute--;
            second = 59;
            // When minute and second are both 0, the display wraps to 59'59". For example, 3600
            // seconds does this.
            if (minute < 0) {
                minute = 59;
            }
        }
        //左边补零
        String mMin;
        if (minute < 10) {
            mMin = "0" + minute;
        } else {
            mMin = minute + "";
        }

        String mSecond;
        if (second < 10) {
            mSecond = "0" + second;
        } else {
            mSecond = second + "";
        }

        String strTime = mMin + "'" + mSecond + "\"";

        TextView classStatus = holder.getView(R.id.classStatus);
        changeStatus(courseRole,classStatus, 3, strTime);
    }

    @Override
    public void onClick(View view) {
        // The tag is the item set in convert. Views other than share and edit are ignored.
        ResponseCpiList courseListBean = (ResponseCpiList) view.getTag();
        switch (view.getId()) {
            case R.id.share:
                listen.shareListen(courseListBean);
                break;
            case R.id.edit:
                listen.editListen(courseListBean, view);
                break;
        }
    }
}
