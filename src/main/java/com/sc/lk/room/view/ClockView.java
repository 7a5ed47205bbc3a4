/*
 * Shows a flip-style minutes-and-seconds countdown whose four digit slots are set with up and down
 * buttons and then counted down once a second. Each second a Handler message posts this view as a
 * Runnable. Its run method takes one second off the remaining time, redraws the digits and
 * schedules the next message. At zero it switches to a red stopped look and plays an alarm. The
 * view moves between setting, timing and stopped styles, which change its height and which buttons
 * show. timerState records the status (0 setting, 1 timing, -1 closed), the remaining seconds and
 * the position as screen percentages. Teacher actions go out through JniManager and sendToolData,
 * and incoming messages or saved history start, close or restore the same state.
 */
package com.sc.lk.room.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.entity.FullInfo;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.task.TimingTask;
import com.sc.lk.room.utils.ViewEntityUtils;
import com.sc.lk.room.view.base.TranslationCardView;
import com.sc.lk.room.view.littleboard.LittleToolsOperate;
import com.sc.lk.room.view.littleboard.entity.TimerState;
import com.sc.lk.room.view.littleboard.entity.ToolRect;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/**
 * 计时器
 */

@SuppressLint({"ViewConstructor", "WrongConstant", "WrapConstant"})
public class ClockView extends TranslationCardView implements Handler.Callback, Runnable, View.OnClickListener, LittleToolsOperate {
    private static final String TAG = "ClockView";
    public static final float RATIO_WIDTH = 0.2f;
    private static final float DEFAULT_Y = 0.01f;
    private static final float DEFAULT_X = 0.01f;

    //上下按钮 █ ▲ ▼
    private final View[] upViews = new View[4];
    // Slot order in all four arrays: 0 is tens of minutes, 1 is units of minutes, 2 is tens of
    // seconds and 3 is units of seconds.
    private final View[] downViews = new View[4];
    private final View[] bodyViews = new View[4];

    private final TextView[] timeViews = new TextView[4];
    private Handler handler;

    private static final int STYLE_SETTING = 1;// 设置时长
    private static final int STYLE_TIMING = 2;//计时
    private static final int STYLE_STOP = 3;//倒计时结束
    private TextView startView;
    private static final int MSG_TASK = 10;
    private int txtBodyMargin;
    //上下按钮可见  设置时长
    private int settingHeight;
    private static final int STYLE_SETTING_HEIGHT = 290;
    //是否是教师(教师有关闭控制按钮)
    private boolean isTeacher;
    private static final int STYLE_TIMING_HEIGHT = 170;
    //教师 开始(重新开始)按钮需要露出，特殊的适应尺寸
    private static final int STYLE_TEACHER_STOP_HEIGHT = 230;
    private int teacherStopStyleHeight;
    //计时高度
    private int timingHeight;

    // Remaining seconds of the running countdown, lowered by run and mirrored into
    // timerState.time.
    private long delayTime;
    private TimerState timerState;

    public ClockView(@NonNull Context context) {
        super(context);
        init();

    }


    public ClockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        isTeacher = DataManager.getInstance().isTeacher();
        // The state gets a fresh ToolRect here, so the writes to toolRect.x and toolRect.y
        // elsewhere have an object to write into.
        timerState = initToolState(TimerState.class);
        timingHeight = ScreenUtils.dip2px(getContext(), STYLE_TIMING_HEIGHT);
        settingHeight = ScreenUtils.dip2px(getContext(), STYLE_SETTING_HEIGHT);
        teacherStopStyleHeight = ScreenUtils.dip2px(getContext(), STYLE_TEACHER_STOP_HEIGHT);
        handler = new Handler(this);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flip_clock, this, true);
        int dp10 = ScreenUtils.dip2px(getContext(), 10);
        // Thirty dp of top and bottom margin leaves room around each digit body for the arrow
        // buttons in setting style.
        txtBodyMargin = dp10 * 3;
        setRadius(dp10);

        int textSize = getResources().getDimensionPixelSize(R.dimen.clock_text_size);
        TextView tvShine = findViewById(R.id.shine);
        tvShine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        initItemView(R.id.charHighMinute, 0, textSize);
        initItemView(R.id.charLowMinute, 1, textSize);
        initItemView(R.id.charHighSecond, 2, textSize);
        initItemView(R.id.charLowSecond, 3, textSize);

        startView = findViewById(R.id.startView);
        startView.setOnClickListener(this);

        View closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        // Only a teacher sees the close button.
        closeView.setVisibility(DataManager.getInstance().isTeacher() ? View.VISIBLE : View.GONE);
        setNumberZero();
    }

    // The slot index is stored as each arrow button's tag, so one onClick handler knows which
    // digit to change.
    private void initItemView(int id, int index, int textSize) {
        View itemView = findViewById(id);

        timeViews[index] = itemView.findViewById(R.id.charView);
        timeViews[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        upViews[index] = itemView.findViewById(R.id.upBtn);
        upViews[index].setOnClickListener(this);
        upViews[index].setTag(index);

        downViews[index] = itemView.findViewById(R.id.downBtn);
        downViews[index].setOnClickListener(this);
        downViews[index].setTag(index);

        bodyViews[index] = itemView.findViewById(R.id.body);

    }

    private void visibleUpDownViews(boolean visible) {
        //控制上下按钮是否显示
        for (View upView : upViews) {
            upView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        for (View downView : downViews) {
            downView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        for (View bodyView : bodyViews) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bodyView.getLayoutParams();
            layoutParams.topMargin = visible ? txtBodyMargin : 0;
            layoutParams.bottomMargin = layoutParams.topMargin;
            bodyView.setLayoutParams(layoutParams);
        }
    }

    // If either coordinate is null, the stored position is kept and simply reapplied, so callers
    // pass null to mean "stay where you are".
    public void translatePercentXY(Float x, Float y) {
        if (x != null && y != null) {
            timerState.toolRect.x = x;
            timerState.toolRect.y = y;
        }
        setPercentTranslateX(timerState.toolRect.x);
        setPercentTranslateY(timerState.toolRect.y);
    }

    private void setNumberZero() {
        for (TextView timeView : timeViews) {
            timeView.setText("0");

        }
    }

    private void setTextColor(@ColorInt int color) {
        for (TextView tvTime : timeViews) {
            tvTime.setTextColor(color);
        }
    }

    // Nothing changes, not even visibility, while the view has no layout params yet. The three
    // heights are 290 dp for setting, 170 dp for timing and 230 dp for a teacher's stopped view,
    // which leaves the restart button visible.
    private void setStyle(int style) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        switch (style) {
            case STYLE_SETTING:
                layoutParams.height = settingHeight;
                visibleUpDownViews(true);
                setTextColor(Color.BLACK);
                // Setting style presets the units-of-minute slot to 5. With the other slots at
                // zero, as they are after a stop, this gives 05:00.
                timeViews[1].setText("5");
                startView.setVisibility(View.VISIBLE);
                startView.setText("开始");
                break;
            case STYLE_TIMING:
                layoutParams.height = timingHeight;
                visibleUpDownViews(false);
                startView.setVisibility(View.GONE);
                break;
            case STYLE_STOP:
                if (isTeacher) {
                    layoutParams.height = teacherStopStyleHeight;
                    startView.setVisibility(View.VISIBLE);
                    startView.setText("重新开始");

                } else {
                    layoutParams.height = timingHeight;
                    startView.setVisibility(View.GONE);
                }


                visibleUpDownViews(false);
                break;
        }
        setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void showToolView(Float x, Float y) {
        // Only a teacher can open the setting view.
        if (!isTeacher) {
            return;
        }
        timerState.status = 0;
        translatePercentXY(x, y);
        setStyle(STYLE_SETTING);
    }

    @SuppressLint("SetTextI18n")
    private void setTimeText(long seconds) {
        // Example: 125 seconds gives min 2 and second 5, drawn as 0, 2, 0, 5 (02:05).
        long min = seconds / 60;
        long second = seconds % 60;
        timeViews[0].setText(min / 10 + "");
        timeViews[1].setText(min % 10 + "");
        timeViews[2].setText(second / 10 + "");
        timeViews[3].setText(second % 10 + "");
    }

    private void startCountDown(long seconds, Float x, Float y) {
        // Clearing any pending tick first keeps two tick chains from running at once, which would
        // make the clock count twice as fast.
        handler.removeMessages(MSG_TASK);
        timerState.status = 1;
        timerState.time = seconds;
        this.delayTime = seconds;
        // Stops an alarm still sounding from a previous run.
        releaseMediaPlayer();
        setTextColor(Color.BLACK);
        // The slots are zeroed, then overwritten by setTimeText below with the starting value.
        setNumberZero();
        setStyle(STYLE_TIMING);
        translatePercentXY(x, y);

        setTimeText(delayTime);
        handler.sendEmptyMessageDelayed(MSG_TASK, 1000);

    }

    @Override
    public void closeToolView() {
        timerState.status = -1;
        // INVISIBLE hides the view but keeps its layout space.
        this.setVisibility(View.INVISIBLE);
        stopCountDown();
    }

    private void stopCountDown() {
        handler.removeMessages(MSG_TASK);
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        // Setting the field to null makes repeated calls harmless.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "handleMessage 开始");
        if (msg.what == MSG_TASK) {
            // The tick work runs through post, on this view's message queue rather than inside the
            // handler callback.
            post(this);
            Log.d(TAG, "handleMessage 再执行一遍 runnable");
        }
        // Returning true marks every message as handled here.
        return true;
    }

    @Override
    public void run() {
        Log.d(TAG, "initRunnable,delayTime:" + delayTime);
        // Example: starting at 3, ticks show 2, then 1, and the third tick reaches 0 and calls
        // timeIsUp with sound.
        delayTime = delayTime - 1;
        timerState.time = delayTime;
        if (delayTime > 0) {
            setTimeText(delayTime);
            handler.sendEmptyMessageDelayed(MSG_TASK, 1000);
        } else {
            timeIsUp(true);
        }
    }

    private MediaPlayer mPlayer;

    private void timeIsUp(boolean playVoice) {

        setStyle(STYLE_STOP);
        setTextColor(Color.RED);
        setNumberZero();
        if (playVoice) {
            releaseMediaPlayer();
            // Any earlier player is released first, so only one alarm plays.
            mPlayer = MediaPlayer.create(getContext(), R.raw.clock);
            mPlayer.start();
        } else {
            // With no sound this is the history restore path, which reapplies the stored position
            // here because it does not call translatePercentXY elsewhere.
            translatePercentXY(timerState.toolRect.x, timerState.toolRect.y);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here means no tick or alarm runs after the view leaves the window.
        stopCountDown();
    }

    @Override
    public boolean isTranslateAble() {
        // Only a teacher may drag the timer.
        return DataManager.getInstance().isTeacher();
    }

    private void sendTimerData() {
        sendToolData(10, timerState);
    }

    @Override
    public void onTranslateEnd(float x, float y) {
        if (timerState == null) {
            return;
        }
        // Dragging a closed timer puts it back into setting status.
        if (timerState.status == -1) {
            timerState.status = 0;
        }
        // Pixel drop coordinates are stored as percentages, the same units translatePercentXY
        // applies.
        timerState.toolRect.x = ViewEntityUtils.transX2Percent(this, x);
        timerState.toolRect.y = ViewEntityUtils.transY2Percent(this, y);
        // The position is sent through JniManager only while the timer is counting. The full state
        // is sent in every case.
        if (timerState.status != 0) {
            JniManager.getInstance().sendToolsTranslate(3, timerState.toolRect.x, timerState.toolRect.y);
        }
        sendTimerData();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.testTimerBtn) {
            // Raises the timer above its siblings, places it at the one-percent default offset and
            // sends the index and the state.
            bringToFront();
            showToolView(DEFAULT_X, DEFAULT_Y);
            sendIndexData();
            sendTimerData();
        } else if (vId == R.id.closeView) {
            closeToolView();
            // Closing sends code 2 with no time or position. Code 1 goes with a start.
            JniManager.getInstance().sendClockState(2, null, null, null);
            sendIndexData();
        } else if (vId == R.id.startView) {
            String text = startView.getText().toString();
            // The label 开始 passes this check. The restart label 重新开始 fails it and falls to the
            // branch below.
            if ("开始".endsWith(text)) {
                long settingTime = getSettingTime();
                // A zero duration, including one from an unreadable digit, shows a toast instead
                // of starting.
                if (settingTime == 0) {
                    Toast.makeText(getContext(),"时长不能为0",Toast.LENGTH_SHORT).show();
                } else {
                    startCountDown(settingTime, null, null);
                    // The start is sent after startCountDown, so it carries the stored position
                    // because null keeps it.
                    JniManager.getInstance().sendClockState(1, (int) settingTime, timerState.toolRect.x, timerState.toolRect.y);
                    sendTimerData();
                }
            } else {
                //重新开始
                timerState.status = 0;
                setStyle(STYLE_SETTING);
            }
        } else if (vId == R.id.upBtn) {
            // The tag is the slot index set in initItemView.
            int index = (int) view.getTag();
            setItemTimeText(true, index);
        } else if (vId == R.id.downBtn) {
            int index = (int) view.getTag();
            setItemTimeText(false, index);
        }

    }

    private long getSettingTime() {
        try {
            // Example: digits 1, 2, 3, 0 give 600 + 120 + 30 + 0 = 750 seconds. The largest
            // reachable value is 59:59, which is 3599 seconds.
            int highMin = Integer.parseInt(timeViews[0].getText().toString()) * 10 * 60;
            int lowMin = Integer.parseInt(timeViews[1].getText().toString()) * 60;

            int highSec = Integer.parseInt(timeViews[2].getText().toString()) * 10;
            int lowSec = Integer.parseInt(timeViews[3].getText().toString());

            return highMin + lowMin + highSec + lowSec;
        } catch (NumberFormatException e) {
            Log.e(TAG, "getSettingTime:e=" + e.toString());
            return 0;
        }


    }

    private void setItemTimeText(boolean isAdd, int index) {
        try {
            int currentText = Integer.parseInt(timeViews[index].getText().toString());
            // Tens slots stop at 5 and units slots at 9, so values wrap. Up from 5 on slot 0 gives
            // 0, and down from 0 on slot 3 gives 9.
            int maxValue = (index == 0 || index == 2) ? 5 : 9;
            if (isAdd) {
                currentText = currentText == maxValue ? 0 : ++currentText;
            } else {
                currentText = currentText == 0 ? maxValue : --currentText;
            }

            timeViews[index].setText(String.valueOf(currentText));


        } catch (NumberFormatException e) {
            Log.e(TAG, "setItemTimeText:e=" + e.toString());
        }
    }

// ----------------------- 状态同步 --------------------------------------------------------


    @Override
    public <T extends ToolState> T initToolState(Class<T> t) {
        TimerState state = new TimerState();
        state.toolRect = new ToolRect();

        // Class.cast throws ClassCastException when the requested class cannot hold a TimerState.
        return t.cast(state);
    }

    @Override
    public void onToolMessage(JSONObject jsonObject) {
        // {"content":1,"time":<单位：秒>,"x":<x>,"y":<y>}
        int content = jsonObject.getIntValue("content");
        Long time = jsonObject.getLong("time");
        if (content == 1) {
            Float x = jsonObject.getFloat("x");
            Float y = jsonObject.getFloat("y");

            // Content 1 starts a countdown at the given position. Any other content closes the
            // timer.
            startCountDown(time, x, y);
        } else {
            closeToolView();
        }
    }

    @Override
    public <T extends ToolState> void onHistoryState(T toolState) {
        // Restoring needs a TimerState that has a start time.
        if (toolState == null || toolState.intime == null || !(toolState instanceof TimerState)) {
            return;
        }
        copyTimerState((TimerState) toolState);

        switch (toolState.status) {
            case 0:
                showToolView(null, null);
                break;
            case 1:
                // 剩余秒数 = 开始时间 + 时长 - 当前时间
                timerState.time = (int) (FullInfo.stringTime2long(timerState.intime) / 1000 + timerState.time - TimingTask.currentTime);
                Log.e("FullData", "timerState.time=" + timerState.time);
                if (timerState.time <= 0) {
                    // A timer that has already run out is shown stopped without sound.
                    timeIsUp(false);

                } else {
                    startCountDown(timerState.time, null, null);
                }

                // Other statuses, such as -1, restore the fields but change nothing on screen.
                break;
        }


    }

    private void copyTimerState(TimerState timerState) {
        this.timerState.intime = timerState.intime;
        this.timerState.status = timerState.status;
        this.timerState.time = timerState.time;
        this.timerState.uuid = timerState.uuid;
        // toolRect is shared with the passed state, not copied, so later position writes change
        // that object as well.
        this.timerState.toolRect = timerState.toolRect;

        this.timerState.rect = timerState.rect;

    }


}
