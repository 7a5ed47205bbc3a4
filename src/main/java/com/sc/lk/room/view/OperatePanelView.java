/*
 * A drawing-room toolbar that inflates a pad or phone layout, gives each button state-dependent
 * artwork, and tracks the chosen operate mode and pen type for callers of the OperateModeProvider
 * methods. Mode changes come through the RadioGroup callback, which updates penAttr and sends
 * LocalEvent messages. Other actions go to the OnOperateListener, which must be set before the
 * user can toggle a checkbox or tap the delete, share-image or share-screen actions, because it is
 * called without a null check. Authorization mode hides controls per role, and a Handler withdraws
 * an unanswered hand-up after 20 seconds. Any ACTION_DOWN outside an open popup closes it.
 */
package com.sc.lk.room.view;

import static com.sc.lk.room.utils.ViewUtils.createCheckedStateDrawable;
import static com.sc.lk.room.utils.ViewUtils.createClickStateDrawable;
import static com.sc.lk.room.view.OperatePanelResource.PAD_RES_IDS;
import static com.sc.lk.room.view.OperatePanelResource.PHONE_RES_IDS;
import static com.sc.lk.room.view.OperatePanelResource.VOICE_STATE;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.base.view.AnimImageView;
import com.sc.lk.education.App;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.event.EventInfo;
import com.sc.lk.room.event.LocalEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.utils.ViewUtils;
import com.sc.lk.room.view.base.PenModeView;
import com.sc.lk.room.view.board.OperateModeProvider;

public class OperatePanelView extends RelativeLayout implements ColorSizeChooseView.OnChooseChangeListener, View.OnClickListener, Handler.Callback,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, OperateModeProvider {
    private static final String TAG = "OperatePanelView";
    /**
     * The three role values feed setAuthMode; authMode itself starts at 0, which matches none of
     * them, so the first role call always takes effect.
     */
    private static final int MODE_TEACHER = 1;// 老师模式
    private static final int MODE_STUDENT = 2;// 学生模式
    private static final int MODE_STUDENT_AUTH = 3;// 有权限的学生模式
    public static final int MSG_TYPE_CANCEL_HAND_UP = 1;
    private Handler handler;
    private TextView imCountView, applyVoiceCountView;
    private ColorSizeChooseView colorSizeChooseView;
    private PenModeView penAttr;
    /**
     * Unread chat count; it grows in imCountAdd and is reset whenever the chat checkbox is toggled
     * either way.
     */
    private int imCount;// 消息数量
    private boolean isPad;// 是否是pad
    private Button expandView, extendView;
    private RadioGroup expandOperateView;//扩展视图
    private View extendOperateView;//扩展视图
    private OnOperateListener operateListener;
    /**
     * 0 until a role setter runs; ableOperate is false while it is 0 or MODE_STUDENT.
     */
    private int authMode = 0;// 权限
    private AnimImageView speakView;//举手控件
    private OperateMode operateMode = OperateMode.PEN;
    /**
     * Updated only by onPenTypeChange from the chooser, and read back through getPenType.
     */
    private PenMode penMode = PenMode.PATH;

    private int btnSize;
    /**
     * 0 is idle, 1 is a pending request that the handler may withdraw, and 2 is a granted hand
     * that a tap on speakView leaves as it is.
     */
    private int handType;//是否举手了

    public OperatePanelView(Context context) {
        super(context);
        init();
    }

    public OperatePanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new Handler(this);
        // Size of the top compound drawable for buttons that do not use their artwork as a
        // background.
        btnSize = ScreenUtils.dip2px(getContext(), 16);
        isPad = App.isPad(getContext());
        LayoutInflater.from(getContext()).inflate(isPad ? R.layout.pad_view_layout_room_operation : R.layout.view_layout_room_operation, this, true);

        RadioGroup radioGroup = findViewById(R.id.modeRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Each resource table row holds two drawable ids that initButton turns into one state
        // drawable; index 0 to 10 follow the button order used here.
        initButton(R.id.penView, isPad ? PAD_RES_IDS[0] : PHONE_RES_IDS[0], isPad);
        initButton(R.id.textView, isPad ? PAD_RES_IDS[1] : PHONE_RES_IDS[1], isPad);
        initButton(R.id.selectMoveView, isPad ? PAD_RES_IDS[2] : PHONE_RES_IDS[2], isPad);//选择移动视图
        // Only teachers get the scroll-board mode; for others the button is removed from the
        // layout entirely.
        if (DataManager.getInstance().isTeacher()) {
            initButton(R.id.scrollModeBtn, isPad ? PAD_RES_IDS[3] : PHONE_RES_IDS[3], isPad);//移动白板的view
        } else {
            findViewById(R.id.scrollModeBtn).setVisibility(GONE);
        }
        // The user list button always takes the pad artwork as its background, whatever the device
        // type.
        initButton(R.id.userListView, PAD_RES_IDS[11], true);//显示用户列表视图

        float radius = ScreenUtils.dip2px(getContext(), isPad ? 25 : 18);
        imCountView = findViewById(R.id.imCountView);     //聊天信息数量
        imCountView.setBackground(ViewUtils.createShape(Color.parseColor("#FF0006"), radius));

        applyVoiceCountView = findViewById(R.id.applyVoiceCountView);
        applyVoiceCountView.setBackground(ViewUtils.createShape(Color.parseColor("#FF0006"), radius));

        speakView = findViewById(R.id.speakView);
        speakView.setImageResource(R.mipmap.icon_layout_room_operate_speak_normal);
        speakView.setIntervalTime(300);
        speakView.setImages(VOICE_STATE);
        speakView.setOnClickListener(this);

        colorSizeChooseView = findViewById(R.id.colorSizeChooseView);
        // The chooser must be found before setPenAttrMode below, because that call reads the
        // current pen size and color from it.
        colorSizeChooseView.setOnChooseChangeListener(this);

        penAttr = findViewById(R.id.penAttr);//画笔属性的view
        penAttr.setOnClickListener(this);
        penAttr.init(15, 0);
        setPenAttrMode(true);

        initButton(R.id.cloudDiskView, isPad ? PAD_RES_IDS[4] : PHONE_RES_IDS[4], isPad);//云盘
        initButton(R.id.shareImgView, isPad ? PAD_RES_IDS[5] : PHONE_RES_IDS[5], isPad);//分享题目
        initButton(R.id.shareScreenView, isPad ? PAD_RES_IDS[6] : PHONE_RES_IDS[6], isPad);//分享屏幕
        initButton(R.id.answerQuestionView, isPad ? PAD_RES_IDS[7] : PHONE_RES_IDS[7], isPad);//答疑
        initButton(R.id.saveView, isPad ? PAD_RES_IDS[8] : PHONE_RES_IDS[8], isPad);//保存
        initButton(R.id.imView, isPad ? PAD_RES_IDS[9] : PHONE_RES_IDS[9], isPad);//聊天
        initButton(R.id.settingsView, isPad ? PAD_RES_IDS[10] : PHONE_RES_IDS[10], isPad);//设置

        // On phones the mode RadioGroup is a popup opened by expandView, and extendOperateView is
        // a second popup opened by extendView; on pads these fields stay null and every
        // null-checked use of them does nothing.
        if (!isPad) {
            expandOperateView = radioGroup;
            expandView = findViewById(R.id.expandView);
            expandView.setOnClickListener(this);
            extendOperateView = findViewById(R.id.extendOperateView);
            extendView = findViewById(R.id.extendView);
            extendView.setBackgroundResource(PHONE_RES_IDS[11][1]);
            extendView.setOnClickListener(this);
        }

        ((RadioButton) radioGroup.findViewById(R.id.penView)).setChecked(true);
        setLocalEventListener();
    }

    /**
     * 设置事件监听
     */
    private void setLocalEventListener() {
        Context context = getContext();
        if (context instanceof RoomActivity) {
            RoomActivity roomActivity = (RoomActivity) context;
            // Hooked up only when the view sits in a RoomActivity; in any other context the
            // apply-voice badge is never updated.
            LocalEvent.setListener(roomActivity, new LocalEvent() {
                @Override
                public void onUserApplyVoiceCountUpdate(int userCount) {
                    if (userCount == 0) {
                        applyVoiceCountView.setVisibility(INVISIBLE);
                    } else {
                        applyVoiceCountView.setVisibility(VISIBLE);
                        // The badge is capped at two digits, so 150 waiting users shows "99"; a
                        // count of 0 hides the badge instead.
                        applyVoiceCountView.setText(String.valueOf(Math.min(userCount, 99)));
                    }
                }
            });
        }
    }

    /**
     * 初始化按钮
     *
     * @param resId        控件资源id
     * @param imageResIds  背景资源id
     * @param isBackground 是否需要设置为背景
     */
    private void initButton(int resId, final int[] imageResIds, boolean isBackground) {
        // Both drawable builders receive imageResIds[0] and imageResIds[1], so each row passed in
        // needs at least two entries.
        Button button = findViewById(resId);
        Drawable statesDrawable;
        if (button instanceof RadioButton) {
            statesDrawable = createCheckedStateDrawable(getContext(), imageResIds[0], imageResIds[1]);
            button.setTextColor(OperatePanelResource.TEXT_COLOR_STATE_LIST);
        } else if (button instanceof CheckBox) {
            statesDrawable = createCheckedStateDrawable(getContext(), imageResIds[0], imageResIds[1]);
            button.setTextColor(OperatePanelResource.TEXT_COLOR_STATE_LIST);
            ((CheckBox) button).setOnCheckedChangeListener(this);
        } else {
            statesDrawable = createClickStateDrawable(getContext(), imageResIds[0], imageResIds[1]);
            button.setTextColor(OperatePanelResource.TEXT_COLORS[1]);
            button.setOnClickListener(this);
        }
        if (isBackground) {
            button.setBackground(statesDrawable);
        } else {
            // A compound drawable draws nothing until it has bounds, so it is set to a btnSize
            // square and placed above the button text.
            statesDrawable.setBounds(0, 0, btnSize, btnSize);
            button.setCompoundDrawables(null, statesDrawable, null, null);
        }
    }

    public ColorSizeChooseView getColorSizeChooseView() {
        return colorSizeChooseView;
    }

    /**
     * CheckBox选中状态切换回调
     *
     * @param buttonView 触发回调的view
     * @param isChecked  是否选中
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling chat, on or off, counts as reading it: the count and badge clear before the
        // listener hears of the change.
        if (buttonView.getId() == R.id.imView) {
            imCount = 0;
            imCountView.setVisibility(INVISIBLE);
        }
        operateListener.onButtonChecked(buttonView, isChecked);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setViewBackgroundResource(View view, @DrawableRes int backgroundResource) {
        if (view != null) {
            view.setBackgroundResource(backgroundResource);
        }
    }

    /**
     * 设置PenMode状态
     *
     * @param isPen true  为设置为画笔状态，否则设置为文本状态
     */
    private void setPenAttrMode(boolean isPen) {
        if (isPen) {// 画笔状态
            penAttr.setPenSize(colorSizeChooseView.getPenSize());
            penAttr.setPenColor(colorSizeChooseView.getPenColor());
            penAttr.setPenMode();
        } else {// 文本状态
            penAttr.setSizeText(colorSizeChooseView.getTextSize());
            penAttr.setTextColor(colorSizeChooseView.getTextColor());
            penAttr.setTextMode();
        }
    }

    /**
     * RadioButton选择切换回调
     *
     * @param group     形成回调的RadioGroup
     * @param checkedId 选中的RadioButton的Id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A mode choice closes the phone's mode popup; on pads expandOperateView is null and the
        // helper skips it.
        setViewVisibility(expandOperateView, INVISIBLE);
        switch (checkedId) {
            case R.id.penView:// 画笔
                operateMode = OperateMode.PEN;
                LocalEvent.sendMessage(new EventInfo<>(LocalEvent.TYPE_PEN_MODE, null));
                colorSizeChooseView.setPenMode();
                setPenAttrMode(true);
                penAttr.setVisibility(VISIBLE);
                // On phones expandView then shows the chosen mode's icon, taken from the pad
                // table's second entry; on pads expandView is null, so the call is skipped.
                setViewBackgroundResource(expandView, PAD_RES_IDS[0][1]);
                break;
            case R.id.textView:// 文本
                operateMode = OperateMode.TEXT;
                LocalEvent.sendMessage(new EventInfo<>(LocalEvent.TYPE_TEXT_MODE, null));
                colorSizeChooseView.setTextMode();
                setPenAttrMode(false);
                penAttr.setVisibility(VISIBLE);
                setViewBackgroundResource(expandView, PAD_RES_IDS[1][1]);
                break;
            case R.id.selectMoveView:// 选中移动
                // Select mode sends no LocalEvent; penAttr switches to its selected look, and a
                // tap on it then asks the listener to delete.
                operateMode = OperateMode.SELECT;
                penAttr.setSelectedMode();
                penAttr.setVisibility(VISIBLE);
                setViewBackgroundResource(expandView, PAD_RES_IDS[2][1]);
                break;
            case R.id.scrollModeBtn:// 移动白板
                operateMode = OperateMode.SCROLL;
                // Scroll mode hides penAttr, so penAttr clicks have nothing to act on in this
                // mode.
                penAttr.setVisibility(INVISIBLE);
                setViewBackgroundResource(expandView, PAD_RES_IDS[3][1]);
                break;
        }
    }

    /**
     * 设置按钮Checked状态是否改变
     *
     * @param resId     View的id
     * @param isChecked 是否Checked
     */
    public void setCheckedChanged(@IdRes int resId, boolean isChecked) {
        // The id must name a CheckBox; an id not found here leaves the call with no effect.
        CheckBox checkBox = findViewById(resId);
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
            if (resId == R.id.shareScreenView) {
                // The share-screen box is made clickable again whenever its state is set from
                // outside.
                checkBox.setClickable(true);
            }
        }
    }

    /**
     * 为退出按钮设置事件响应
     *
     * @param listener 事件响应
     */
    public void setOnExitRoomClickListener(OnClickListener listener) {
        findViewById(R.id.exitRoomView).setOnClickListener(listener);
    }

    /**
     * 设置消息数量
     */
    public void imCountAdd() {
        // No upper cap is applied here, unlike the apply-voice badge.
        imCount++;
        imCountView.setVisibility(VISIBLE);
        imCountView.setText(String.valueOf(imCount));
    }

    public void setTeacherMode() {
        setAuthMode(MODE_TEACHER);
    }

    public void setStudentMode() {
        setAuthMode(MODE_STUDENT);
    }

    public void setStudentAuthMode() {
        setAuthMode(MODE_STUDENT_AUTH);
    }

    private void setAuthMode(int authMode) {
        // Repeating the current role returns early, so views are not hidden or shown again.
        if (this.authMode == authMode) {
            return;
        }
        this.authMode = authMode;
        switch (authMode) {
            case MODE_TEACHER:// 老师模式
                // Teacher mode only hides the hand-up button; it does not show again views that an
                // earlier student mode hid.
                speakView.setVisibility(GONE);
                break;
            case MODE_STUDENT:// 学生模式
                goneStudentView();
                goneNoPermissionStudentView(true);
                break;
            case MODE_STUDENT_AUTH:// 有权限的学生模式
                goneStudentView();
                goneNoPermissionStudentView(false);
                break;
        }
    }

    // 关闭老师才能看到的view
    private void goneStudentView() {
        findViewById(R.id.userListViewContainer).setVisibility(GONE);
        findViewById(R.id.shareScreenView).setVisibility(GONE);
        findViewById(R.id.answerQuestionView).setVisibility(GONE);
    }

    // 关闭无权限的学生模式看不到的view
    private void goneNoPermissionStudentView(boolean isNoPermission) {
        // true hides the drawing tools and the cloud, share and save buttons; false shows them
        // again.
        setViewVisibility(expandView, isNoPermission ? GONE : VISIBLE);
        setViewVisibility(penAttr, isNoPermission ? GONE : VISIBLE);
        if (isPad) {
            findViewById(R.id.modeRadioGroup).setVisibility(isNoPermission ? GONE : VISIBLE);
        } else {
            // On phones the mode RadioGroup is only ever hidden here, because its display is
            // otherwise handled as a popup by expandView and mode selection.
            if (isNoPermission) {
                findViewById(R.id.modeRadioGroup).setVisibility(GONE);
            }
        }
        findViewById(R.id.cloudDiskView).setVisibility(isNoPermission ? GONE : VISIBLE);
        findViewById(R.id.shareImgView).setVisibility(isNoPermission ? GONE : VISIBLE);
        findViewById(R.id.saveView).setVisibility(isNoPermission ? GONE : VISIBLE);
    }

    @Override
    public void onPenColorChange(int color) {
        penAttr.setPenColor(color);
    }

    @Override
    public void onTextColorChange(int color) {
        penAttr.setTextColor(color);
    }

    @Override
    public void onPenSizeChange(int size) {
        penAttr.setPenSize(size);
    }

    @Override
    public void onTextSizeChange(int size) {
        penAttr.setSizeText(size);
    }

    @Override
    public void onPenTypeChange(PenMode penType) {
        penMode = penType;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speakView:// 举手
                // A tap withdraws a pending request and cancels the 20-second timer, so a stale
                // timer cannot send a second withdrawal.
                if (handType == 1) {// 挂断
                    handType = 0;
                    speakView.setImageResource(R.mipmap.icon_layout_room_operate_speak_normal);
                    JniManager.getInstance().sendHandUp(false);
                    handler.removeMessages(MSG_TYPE_CANCEL_HAND_UP);
                } else if (handType == 0) {// 呼出
                    handType = 1;
                    speakView.setImageResource(R.mipmap.icon_room_apply_voice_ing);
                    JniManager.getInstance().sendHandUp(true);
                    // If no answer arrives through setHandUpType within 20 seconds, handleMessage
                    // withdraws the request.
                    handler.sendEmptyMessageDelayed(MSG_TYPE_CANCEL_HAND_UP, 20 * 1000L);
                }
                break;
            case R.id.penAttr:// 画笔子面板
                // In SCROLL mode a penAttr tap does nothing.
                switch (operateMode) {
                    case PEN:
                    case TEXT:
                        switchViewVisibility(colorSizeChooseView);
                        break;
                    case SELECT:
                        operateListener.onDeleteClick();
                        break;
                }
                break;
            case R.id.shareScreenView:
                operateListener.onPadShareScreenButtonClick();
                // On pads extendOperateView is null, so only the listener call has an effect
                // there.
                switchViewVisibility(extendOperateView);
                break;
            case R.id.expandView:
                expandOperateView.setVisibility(VISIBLE);
                break;
            case R.id.extendView:
                extendOperateView.setVisibility(VISIBLE);
                extendView.setBackgroundResource(PHONE_RES_IDS[11][0]);
                break;
            case R.id.saveView:
                LocalEvent.sendMessage(new EventInfo<>(LocalEvent.TYPE_SAVE_BOARD, null));
                switchViewVisibility(extendOperateView);
                break;
            case R.id.shareImgView:
                operateListener.onShareImgClick();
                switchViewVisibility(extendOperateView);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down is checked, so a gesture already in progress is passed through
        // unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // All three checks run before they are combined, so one tap outside closes every open
            // popup, not just the first one found.
            boolean chooserClosed = needDispatch(colorSizeChooseView, ev);
            boolean expandClosed = needDispatch(expandOperateView, ev);
            boolean extendClosed = needDispatch(extendOperateView, ev);
            if (extendClosed) {
                extendView.setBackgroundResource(PHONE_RES_IDS[11][1]);
            }
            Log.e(TAG, "dispatchTouchEvent:b1=" + chooserClosed + "-b2=" + expandClosed);
            // A down that closed a popup is consumed. For example, with the chooser open, tapping
            // the save button only closes the chooser, and a second tap is needed to save.
            if (chooserClosed || expandClosed || extendClosed) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        operateListener = onOperateListener;
    }

    /**
     * 设置举手类型
     *
     * @param isHandUp 是否举手
     */
    public void setHandUpType(boolean isHandUp) {
        // An answer, either way, ends the pending request and its auto-withdraw.
        handler.removeMessages(MSG_TYPE_CANCEL_HAND_UP);
        // Any reply cancels the timer first, so a granted hand can never be withdrawn by a timer
        // still pending from the request.
        if (isHandUp) {// 举手
            speakView.startAnim();
            if (handType == 1) {// 正在申请中则先取消申请
                // A request that is still pending is withdrawn before the state moves to 2, the
                // granted state.
                JniManager.getInstance().sendHandUp(false);
            }
            handType = 2;
        } else {
            speakView.stopAnim();
            speakView.setImageResource(R.mipmap.icon_layout_room_operate_speak_normal);
            handType = 0;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_CANCEL_HAND_UP:
                // Only a pending request (1) is withdrawn; a granted hand (2) stays up.
                if (handType == 1) {
                    handType = 0;// 定时自动取消
                    speakView.setImageResource(R.mipmap.icon_layout_room_operate_speak_normal);
                    JniManager.getInstance().sendHandUp(false);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public OperateMode getOperateMode() {
        return operateMode;
    }


    @Override
    public PenMode getPenType() {
        return penMode;
    }

    @Override
    public boolean ableOperate() {
        // Only the teacher and the authorized student may operate; both the initial 0 and
        // MODE_STUDENT give false.
        return authMode == MODE_TEACHER || authMode == MODE_STUDENT_AUTH;
    }

    @Override
    public boolean isPenLittleBoardView() {
        return false;
    }

    /**
     * 切换view的显示
     *
     * @param view 视图
     */
    private void switchViewVisibility(View view) {
        if(view==null){
            return;
        }
        int visibility = view.getVisibility();
        // Only VISIBLE and INVISIBLE swap; a GONE view, such as one hidden by a role, stays GONE.
        if (visibility == INVISIBLE) {
            view.setVisibility(VISIBLE);
        } else if (visibility == VISIBLE) {
            view.setVisibility(INVISIBLE);
        }
    }

    /**
     * @param parent 需要判断的视图
     * @param event  事件内容
     * @return 是否需要拦截
     */
    private boolean needDispatch(View parent, MotionEvent event) {
        // The raw screen coordinates are passed to the helper together with the popup view. A
        // null, hidden or touched popup gives false; a visible popup touched outside is closed,
        // and true tells dispatchTouchEvent to consume the event.
        if (parent != null && parent.getVisibility() == VISIBLE && !ViewUtils.isTouchInsideView(parent, event.getRawX(), event.getRawY())) {
            parent.setVisibility(INVISIBLE);
            return true;
        }
        return false;
    }

    public interface OnOperateListener {
        void onButtonChecked(CompoundButton button, boolean isChecked);

        void onDeleteClick();

        void onPadShareScreenButtonClick();

        void onShareImgClick();
    }
}
