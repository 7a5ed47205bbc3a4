/*
 * Drives a timed buzz-in contest through the modes closed, idle, rushing, answered and unanswered,
 * with different controls for the teacher and for students. The teacher opens the tool and starts
 * a 30-second round, which is announced through JniManager and mirrored on students by
 * onToolMessage. A student's tap during a round sends a rush request, and the success broadcast is
 * handled by studentRushSuccess. A CountDownTimer writes the seconds left into the shared
 * TimerState and switches to the unanswered mode when it runs out. onHistoryState rebuilds the
 * current mode and recomputes the time left from the round's start time.
 */
package com.sc.lk.room.view.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.sc.base.activity.BaseActivity;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.FullInfo;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.task.TimingTask;
import com.sc.lk.room.utils.ViewEntityUtils;
import com.sc.lk.room.view.base.TranslationLinearLayout;
import com.sc.lk.room.view.littleboard.LittleToolsOperate;
import com.sc.lk.room.view.littleboard.entity.TimerState;
import com.sc.lk.room.view.littleboard.entity.ToolRect;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/**
 * @Description: 抢答
 */

public class RushAnswerView extends TranslationLinearLayout implements View.OnClickListener, LittleToolsOperate {

    private static final String TAG = "RushAnswerView";

    /**
     * showMode values; MODE_INIT, MODE_RUSHING and MODE_SUCCESS are also written to
     * timerState.status for syncing.
     */
    private static final int MODE_CLOSE = -1;
    private static final int MODE_INIT = 0;
    private static final int MODE_RUSHING = 1;
    private static final int MODE_SUCCESS = 2;
    private static final int MODE_NO_ANSWER = 3;
    /**
     * 默认倒计时 30s
     */
    private static final int DEFAULT_COUNT_DOWN = 30;
    private static final float DEFAULT_X = 0.425f;
    private static final float DEFAULT_Y = 0.1f;

    public static final float RATIO_SIZE = 0.15f;
    private TextView rushTime;
    private TextView rushBtn;
    private ImageView backgroundView;
    private CountDownTimer timer;
    /**
     * Read once in init; decides which controls and texts each mode shows.
     */
    private boolean isTeacher;
    private int showMode = MODE_CLOSE;
    /**
     * Pixel offsets converted from dp in init, used only in the student's rushing layout to lift
     * the button 25dp and lower the time 35dp; every other mode resets both to 0.
     */
    private int rushBtnTransY;
    private int rushTimeTransY;
    /**
     * Shared state sent to others: status, seconds left in time, winner in uuid, position in
     * toolRect, and intime, without which onHistoryState ignores the state.
     */
    private TimerState timerState;


    public RushAnswerView(Context context) {
        super(context);
        init();
    }

    public RushAnswerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 平移 流程控制
     *
     * @param percentX
     * @param percentY
     */
    public void translatePercentXY(Float percentX, Float percentY) {
        // Null coordinates keep the stored position and only reapply it.
        if (percentX != null && percentY != null) {
            timerState.toolRect.x = percentX;
            timerState.toolRect.y = percentY;
        }
        setPercentTranslateX(timerState.toolRect.x);
        setPercentTranslateY(timerState.toolRect.y);
    }

    private void init() {
        rushBtnTransY = ScreenUtils.dip2px(getContext(), -25);
        rushTimeTransY = ScreenUtils.dip2px(getContext(), 35);
        timerState = initToolState(TimerState.class);
        isTeacher = DataManager.getInstance().isTeacher();
        // One layout serves teacher and student; only the close button is hidden for students.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_rush_answer_teacher, this, true);
        rushTime = findViewById(R.id.rushTime);
        rushBtn = findViewById(R.id.rushBtn);
        rushBtn.setOnClickListener(this);
        backgroundView = findViewById(R.id.backgroundView);
        View closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        closeView.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        //gif 预加载
        Glide.with(getContext()).load(R.mipmap.icon_bg_gif_inner_room_rush_answer).asGif();
    }

    private void sendRushAnswerData() {
        sendToolData(11, timerState);
    }

    /**
     * 收到学生抢答成功的广播
     */
    public void studentRushSuccess(int uid) {
        // Repeated success notices are ignored once a winner is shown.
        if (showMode == MODE_SUCCESS) {
            return;
        }
        if (timer != null) {
            // 关闭倒计时
            timer.cancel();
        }
        showModeSuccess(uid);
        // Only the instance on the winning student's own client sends the success state.
        if (DataManager.getInstance().isSelf(uid)) {
            // 同步抢答成功的数据
            sendRushAnswerData();
        }
    }

    @Override
    public void showToolView(Float percentX, Float percentY) {
        // Students never show the idle view; they first see the tool when a round starts.
        if (!isTeacher) {
            return;
        }
        showMode = MODE_INIT;
        rushTime.setTranslationY(0);
        rushBtn.setTranslationY(0);
        timerState.status = MODE_INIT;
        rushTime.setVisibility(View.INVISIBLE);
        rushBtn.setText("开始抢答");
        rushBtn.setVisibility(View.VISIBLE);
        rushTextViewMode(true);
        translatePercentXY(percentX, percentY);
        setVisibility(View.VISIBLE);
    }

    /**
     * 显示 正在抢答模式
     */
    @SuppressLint("SetTextI18n")
    private void showModeRushing(long time, Float x, Float y) {
        // time is the seconds left, and null x and y keep the stored position; a fresh countdown
        // starts here, so calling again restarts the timer from time.
        showMode = MODE_RUSHING;
        timerState.status = showMode;
        timerState.time = time;
        rushTime.setVisibility(View.VISIBLE);
        rushTime.setText(timerState.time + "s");
        Glide.with(getContext()).load(R.mipmap.icon_bg_gif_inner_room_rush_answer).asGif().into(backgroundView);
        // 倒计时
        startCountDown(timerState.time);
        rushBtn.setVisibility(View.VISIBLE);
        // The teacher sees a plain status label, while students get a button with a background
        // that sends the rush request, moved by the stored offsets.
        if (isTeacher) {
            rushTime.setTranslationY(0);
            rushBtn.setTranslationY(0);
            rushBtn.setText("正在抢答");
            rushTextViewMode(false);
        } else {
            rushTime.setTranslationY(rushTimeTransY);
            rushBtn.setTranslationY(rushBtnTransY);
            rushBtn.setText("抢答");
            rushTextViewMode(true);
        }
        translatePercentXY(x, y);
        setVisibility(View.VISIBLE);
    }

    /**
     * 抢答成功模式
     */
    private void showModeSuccess(int stuUid) {
        showMode = MODE_SUCCESS;
        rushTime.setTranslationY(0);
        rushBtn.setTranslationY(0);
        timerState.status = showMode;
        timerState.uuid = stuUid;
        rushTime.setVisibility(View.VISIBLE);
        UserInfo userInfo = UserManager.getInstance().getUserInfo(stuUid);
        // The uid may not resolve to a known user, in which case "??" is shown.
        rushTime.setText(userInfo == null ? "??" : userInfo.userName);
        rushBtn.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(R.mipmap.icon_bg_inner_room_rush_answer).into(backgroundView);
        if (isTeacher) {
            rushBtn.setText("重新设置");
            rushTextViewMode(true);
        } else {
            rushBtn.setText("抢答成功");
            rushTextViewMode(false);
        }
        // Passing the stored coordinates only reapplies the current position.
        translatePercentXY(timerState.toolRect.x, timerState.toolRect.y);
        setVisibility(View.VISIBLE);
    }

    /**
     * 没人抢答
     */
    private void showModeNoAnswer() {
        // Reached when the countdown finishes or a restored round has no time left; students lose
        // the button and the teacher gets the reset option.
        showMode = MODE_NO_ANSWER;
        rushTime.setTranslationY(0);
        rushBtn.setTranslationY(0);
        if (timer != null) {
            timer.cancel();
        }
        rushTime.setVisibility(View.VISIBLE);
        rushTime.setText("无人抢答");
        Glide.with(getContext()).load(R.mipmap.icon_bg_inner_room_rush_answer).into(backgroundView);
        if (isTeacher) {
            rushBtn.setVisibility(View.VISIBLE);
            rushBtn.setText("重新设置");
            rushTextViewMode(true);
        } else {
            rushBtn.setVisibility(View.GONE);
        }
        translatePercentXY(timerState.toolRect.x, timerState.toolRect.y);
        setVisibility(View.VISIBLE);
    }

    /**
     * true gives the button look, with blue text on its background shape; false makes it a plain
     * white label.
     */
    private void rushTextViewMode(boolean withBackground) {
        if (withBackground) {
            rushBtn.setBackgroundResource(R.drawable.shape_room_rush_answer_btn_bg);
            rushBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.room_base_blue));
        } else {
            rushBtn.setBackground(null);
            rushBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    @Override
    public void closeToolView() {
        // Cancelling the timer stops onFinish from reopening the view as unanswered after it is
        // closed.
        showMode = MODE_CLOSE;
        // 关闭倒计时计时器
        if (timer != null) {
            timer.cancel();
        }
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing on detach stops the countdown for a view that has left the window.
        super.onDetachedFromWindow();
        closeToolView();
    }

    /**
     * 开始倒计时
     *
     * @param countdown
     */
    @SuppressLint("SetTextI18n")
    private void startCountDown(long countdown) {
        // Any running countdown is cancelled first so only one timer writes to rushTime; countdown
        // is in seconds, so 30 gives a 30000 ms timer ticking every 1000 ms.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the hosting context is destroyed the timer cancels itself instead of
                // touching views.
                if (BaseActivity.isContextDestroyed(getContext())) {
                    cancel();
                    return;
                }
                // Integer division keeps whole seconds (28400 ms left becomes 28), and storing the
                // value means a state sent mid-round carries the time left.
                timerState.time = millisUntilFinished / 1000;
                rushTime.setText(timerState.time + "s");
            }

            @Override
            public void onFinish() {
                if (BaseActivity.isContextDestroyed(getContext())) {
                    return;
                }
                showModeNoAnswer();
            }
        };
        this.timer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeView:
                closeToolView();
                // Close code 2 is sent with no position; onToolMessage closes for any content
                // other than 1.
                JniManager.getInstance().sendRushAnswerState(2, null, null);
                sendIndexData();
                break;
            case R.id.rushBtn:
                if (isTeacher) {
                    // A press during a round is ignored; from idle, answered or unanswered it
                    // starts a new 30-second round.
                    if (showMode == MODE_RUSHING) {
                        return;
                    }
                    showModeRushing(DEFAULT_COUNT_DOWN, null, null);
                    // Code 1 with the current position is what onToolMessage turns into
                    // showModeRushing on students.
                    JniManager.getInstance().sendRushAnswerState(1,
                            timerState.toolRect.x, timerState.toolRect.y);
                    sendRushAnswerData();
                } else {
                    // Students can send a rush request only while a round runs; the outcome
                    // arrives through studentRushSuccess.
                    if (showMode == MODE_RUSHING) {
                        JniManager.getInstance().sendRushAnswerRush();
                    }
                }
                break;
            case R.id.testRushAnswerBtn:
                // 测试
                bringToFront();
                // The view is raised above its siblings, opened at the default spot, and its state
                // is synced to others.
                showToolView(DEFAULT_X, DEFAULT_Y);
                sendIndexData();
                sendRushAnswerData();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean isTranslateAble() {
        return DataManager.getInstance().isTeacher();
    }

    @Override
    public void onTranslateEnd(float translateX, float translateY) {
        if (timerState == null) {
            return;
        }
        // The position is converted to fractions; the move message (code 4) goes out only when the
        // status is not idle, while the full state is sent every time.
        timerState.toolRect.x = ViewEntityUtils.transX2Percent(this, translateX);
        timerState.toolRect.y = ViewEntityUtils.transY2Percent(this, translateY);
        if (timerState.status != MODE_INIT) {
            JniManager.getInstance().sendToolsTranslate(4, timerState.toolRect.x
                    , timerState.toolRect.y);
        }

        sendRushAnswerData();
    }

    @Override
    public <T extends ToolState> T initToolState(Class<T> clazz) {
        TimerState state = new TimerState();
        state.toolRect = new ToolRect();
        return clazz.cast(state);
    }

    @Override
    public void onToolMessage(JSONObject jsonObject) {
        // content 1 starts a round at the sender's x and y with the default 30 seconds, whatever
        // time was sent; every other content value closes the tool.
        int status = jsonObject.getIntValue("content");
        Float x = jsonObject.getFloat("x");
        Float y = jsonObject.getFloat("y");
        if (status == MODE_RUSHING) {
            showModeRushing(DEFAULT_COUNT_DOWN, x, y);
        } else {
            closeToolView();
        }
    }

    /**
     * Copies field by field into the existing timerState; toolRect and rect become shared
     * references with the source.
     */
    private void copyToolState(TimerState source) {
        timerState.intime = source.intime;
        timerState.status = source.status;
        timerState.time = source.time;
        timerState.uuid = source.uuid;
        timerState.toolRect = source.toolRect;
        timerState.rect = source.rect;
    }

    @Override
    public <T extends ToolState> void onHistoryState(T toolState) {
        if (toolState == null) {
            return;
        }
        if (toolState.intime == null) {
            return;
        }
        if (!(toolState instanceof TimerState)) {
            return;
        }
        copyToolState((TimerState) toolState);
        switch (timerState.status) {
            case MODE_INIT:
                showToolView(null, null);
                break;
            // Seconds left are the round start parsed from intime (in ms, divided by 1000), plus
            // the saved time, minus TimingTask.currentTime. For example, 1000000 ms gives 1000,
            // plus time 30, minus currentTime 1012, leaves 18. A result of 0 or less shows the
            // unanswered mode.
            case MODE_RUSHING:
                // 剩余的时间
                timerState.time = (int) (FullInfo.stringTime2long(toolState.intime) / 1000 + timerState.time
                        - TimingTask.currentTime);
                Log.e("FullData", "timerState.time=" + timerState.time);
                if (timerState.time <= 0) {
                    showModeNoAnswer();
                } else {
                    showModeRushing(timerState.time, null, null);
                }
                break;
            // A saved winner is shown directly, without a countdown.
            case MODE_SUCCESS:
                showModeSuccess(timerState.uuid);
                break;
            default:
                break;
        }
    }
}
