/*
 * Runs a slot-machine style random pick of one student on a cyclic wheel and keeps other clients
 * in step. A client with grant 1 taps start, draws a winner locally, and announces it through
 * JniManager and the shared ToolState. The wheel then spins until onScrollingFinished restores the
 * idle controls. Remote clients reach the same spin through onToolMessage, or jump straight to the
 * outcome through onHistoryState. initData rebuilds the name list from userList before every show,
 * spin or result, so setUserList must run before any of them.
 */
package com.sc.lk.room.view.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.sc.base.view.tiger.OnWheelScrollListener;
import com.sc.base.view.tiger.WheelView;
import com.sc.base.view.tiger.adapters.AbstractWheelAdapter;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.utils.ViewEntityUtils;
import com.sc.lk.room.utils.ViewUtils;
import com.sc.lk.room.view.base.TranslationCardView;
import com.sc.lk.room.view.littleboard.LittleToolsOperate;
import com.sc.lk.room.view.littleboard.entity.ToolRect;
import com.sc.lk.room.view.littleboard.entity.ToolState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Description: 随机选人
 */
public class RandomSelectView extends TranslationCardView implements View.OnClickListener, OnWheelScrollListener, LittleToolsOperate {

    private static final String TAG = "RandomSelectionView";
    public static final float RATIO_WIDTH = 0.18f;

    /**
     * 私有常量
     */
    private final static int STATE_STOP = 0;
    /**
     * Local spin flag, set by startRandomSelect and cleared in onScrollingFinished; while it is
     * STATE_START the close button only shows a wait toast and the start button is ignored.
     */
    private final static int STATE_START = 1;
    /**
     * Default position as fractions of the parent, used when the tool is opened by the test button
     * or by a remote show message.
     */
    private static final float DEFAULT_X = 0.42f;
    private static final float DEFAULT_Y = 0.40f;

    private WheelView wheelView;
    /**
     * Names backing the wheel adapter; initData rebuilds this list and may repeat names so that
     * one or two students still give three rows.
     */
    private final List<String> data = new ArrayList<>();
    private TextView startView;
    private ImageView coverView;

    /**
     * A value of 1 lets this client start a draw and shows the start button; any other value hides
     * it.
     */
    private int grant;
    private int state = STATE_STOP;
    private SlotMachineAdapter adapter;
    private ImageView coverViewGif;
    private final Random random = new Random();
    private List<UserInfo> userList;
    /**
     * Shared state sent to other clients: status -1 closed, 0 shown, 1 spinning, 2 result, uuid
     * the winner, and toolRect the position as fractions.
     */
    private ToolState toolState;

    public RandomSelectView(@NonNull Context context) {
        super(context);
        init();
    }

    public RandomSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The tool state is built first because translatePercentXY and the click handlers write into
     * it; the close button appears only for teachers.
     */
    private void init() {
        toolState = initToolState(ToolState.class);
        setRadius(ScreenUtils.dip2px(getContext(), 10));

        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_random_selection, this, true);
        View closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        closeView.setVisibility(DataManager.getInstance().isTeacher() ? View.VISIBLE : View.GONE);

        startView = findViewById(R.id.startView);
        startView.setBackground(ViewUtils.createShape(Color.WHITE, ScreenUtils.dip2px(getContext(), 12.5f)));
        startView.setOnClickListener(this);
        coverView = findViewById(R.id.coverView);
        coverViewGif = findViewById(R.id.coverViewGif);
        // coverViewGif is shown while a spin runs and coverView once it stops, as toggled in
        // startRandomSelect and onScrollingFinished.
        Glide.with(getContext()).load(R.mipmap.icon_random_selection_cover).into(coverViewGif);
        coverView.setOnClickListener(this);
        initWheel();
    }

    /**
     * 平移工具
     *
     * @param percentX 百分比 x
     * @param percentY 百分比 y
     */
    public void translatePercentXY(Float percentX, Float percentY) {
        // Null coordinates keep the stored position, so a caller that only wants to redisplay
        // passes nulls and the last synced toolRect is reapplied.
        if (percentX != null && percentY != null) {
            toolState.toolRect.x = percentX;
            toolState.toolRect.y = percentY;
        }
        setPercentTranslateX(toolState.toolRect.x);
        setPercentTranslateY(toolState.toolRect.y);
    }

    @Override
    public void showToolView(Float percentX, Float percentY) {
        // Resets to the idle, not-yet-drawn look; the wheel foreground stays off until a spin
        // finishes.
        toolState.status = 0;
        startView.setText("开始");
        startView.setVisibility(grant == 1 ? View.VISIBLE : View.INVISIBLE);
        wheelView.setDrawForeground(false);
        translatePercentXY(percentX, percentY);
        setVisibility(View.VISIBLE);
        Log.e("FullData", "userList.size()=" + userList.size());
        // With no students the panel is still shown, but the wheel is not refilled.
        if (userList.size() == 0) {
            return;
        }
        // Uid 0 is passed only to fill the list; the returned index is ignored and the wheel rests
        // on row 0.
        initData(0);
        wheelView.setCurrentItem(0);
    }

    /**
     * 抽人
     *
     * @param uid 幸运人 id
     */
    private void startRandomSelect(int uid) {
        // The winner is recorded in the shared state before the spin, so a state sent meanwhile
        // (for example by onTranslateEnd) already names it.
        toolState.status = 1;
        toolState.uuid = uid;
        state = STATE_START;
        wheelView.setDrawForeground(false);
        coverView.setVisibility(View.INVISIBLE);
        coverViewGif.setVisibility(View.VISIBLE);
        startView.setVisibility(View.INVISIBLE);
        // The overlay switches to the spinning look even with no students; only the list rebuild
        // and the spin are skipped.
        if (userList.size() == 0) {
            return;
        }
        int luckyIndex = initData(uid);
        wheelView.setCurrentItem(0);
        // Starting from row 0, the wheel runs seven full cycles plus the winner's offset: with 5
        // names and the winner at index 3 it scrolls 5*7+3 = 38 rows and, being cyclic, stops on
        // index 3. 3500 is the duration handed to WheelView.
        wheelView.scroll(data.size() * 7 + luckyIndex, 3500);
    }

    /**
     * 显示抽取结果
     */
    private void resultRandomSelect() {
        // Shows the drawn outcome without a spin: onScrollingFinished is called directly to
        // restore the stopped controls, then the wheel is placed on the winner's row.
        toolState.status = 2;
        onScrollingFinished(wheelView);
        // Reapplies the position that copyToolState took from the restored state.
        translatePercentXY(null, null);
        setVisibility(View.VISIBLE);
        if (userList.size() == 0) {
            return;
        }
        int luckyIndex = initData(toolState.uuid);
        wheelView.setCurrentItem(luckyIndex);
    }

    @Override
    public void closeToolView() {
        toolState.status = -1;
        wheelView.stopScrolling();
        setVisibility(View.INVISIBLE);
    }

    /**
     * The wheel is cyclic with three visible rows, matching the three names initData builds for
     * one or two students; this view registers as the scroll listener so it learns when a spin
     * ends.
     */
    private void initWheel() {
        wheelView = findViewById(R.id.wheelView);
        adapter = new SlotMachineAdapter();
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(3);
        wheelView.setCyclic(true);
        wheelView.setEnabled(false);
        wheelView.setWheelForeground(R.drawable.layer_list_random_wheel_fg);
        wheelView.addScrollingListener(this);
    }

    /**
     * Reads names straight from data by index and reuses a passed-in row view when one is given;
     * notifyDataChanged must follow every change to data.
     */
    private class SlotMachineAdapter extends AbstractWheelAdapter {
        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView != null) {
                view = (TextView) convertView;
            } else {
                view = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_item_random_selection, parent, false);
            }
            view.setText(data.get(index));
            return view;
        }


        /**
         * Notifies observers about data changing
         */
        public void notifyDataChanged() {
            notifyDataChangedEvent();
        }
    }

    /**
     * 设置学生列表
     *
     * @param users
     */
    public void setUserList(List<UserInfo> users) {
        this.userList = users;
    }

    /**
     * 权限改变
     *
     * @param grant
     */
    public void onGrantChange(int grant) {
        this.grant = grant;
        startView.setVisibility(grant == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds data from userList and returns the wheel index that shows luckyUid. An empty list
     * falls into the default branch and leaves data empty, which is why every caller returns
     * before reaching here.
     */
    private int initData(int luckyUid) {
        int luckyIndex = 0;
        data.clear();
        int size = userList.size();
        switch (size) {
            // One student gives [A, A, A] with index 1, the middle of three rows.
            case 1:
                data.add(userList.get(0).userName);
                data.add(userList.get(0).userName);
                data.add(userList.get(0).userName);
                luckyIndex = 1;
                break;
            // Two students give [A, B, B]; index 1 if B won, otherwise 0, which shows A.
            case 2:
                data.add(userList.get(0).userName);
                UserInfo userVo = userList.get(1);
                data.add(userVo.userName);
                data.add(userVo.userName);
                if (userVo.userId == luckyUid) {
                    luckyIndex = 1;
                }
                break;
            // Three or more list every name in order with the winner's position, or 0 when no id
            // matches.
            default:
                for (int i = 0; i < size; i++) {
                    UserInfo item = userList.get(i);
                    data.add(item.userName);
                    if (item.userId == luckyUid) {
                        luckyIndex = i;
                    }
                }
                break;
        }
        adapter.notifyDataChanged();
        return luckyIndex;
    }

    /**
     * 老师，同步事件给其他人
     */
    private void sendRandomSelectData() {
        sendToolData(12, toolState);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeView:
                // Closing is refused during a spin; otherwise close code 2 is broadcast, the value
                // onToolMessage maps to closeToolView.
                if (state == STATE_STOP) {
                    closeToolView();
                    JniManager.getInstance().sendRandomSelection(2, null);
                    sendIndexData();
                } else {
                    Toast.makeText(getContext(), "等待选人完成", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.startView:
                // The winner is drawn uniformly from userList before anything is sent, so each
                // receiver spins to the same uid rather than drawing its own.
                if (grant == 1 && state == STATE_STOP) {
                    if (userList.isEmpty()) {
                        Toast.makeText(getContext(), "没有学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int luckyIndex = random.nextInt(userList.size());
                    int luckyUid = userList.get(luckyIndex).userId;
                    // Code 1 with the uid is what onToolMessage turns into startRandomSelect on
                    // receivers.
                    JniManager.getInstance().sendRandomSelection(1, luckyUid);
                    if (isTranslateAble()) {
                        // The sent state already carries status 2 and the winner, which
                        // onHistoryState shows as a finished result; startRandomSelect then sets
                        // the local status back to 1 for the spin.
                        toolState.status = 2;
                        toolState.uuid = luckyUid;
                        sendRandomSelectData();
                    }
                    startRandomSelect(luckyUid);
                }
                break;
            case R.id.testRandomSelectBtn:
                // Opens at the default spot and announces it with code 3, matching the show case
                // in onToolMessage.
                showToolView(DEFAULT_X, DEFAULT_Y);

                JniManager.getInstance().sendRandomSelection(3, null);
                sendIndexData();
                sendRandomSelectData();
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
        if (toolState == null) {
            return;
        }
        // The dropped offset is converted to fractions of the parent, and both the move (code 5)
        // and the full state are broadcast so remote copies sit at the same relative spot.
        toolState.toolRect.x = ViewEntityUtils.transX2Percent(this, translateX);
        toolState.toolRect.y = ViewEntityUtils.transY2Percent(this, translateY);
        JniManager.getInstance().sendToolsTranslate(5, toolState.toolRect.x, toolState.toolRect.y);
        sendRandomSelectData();
    }

    @Override
    public <T extends ToolState> T initToolState(Class<T> clazz) {
        ToolState state = new ToolState();
        state.toolRect = new ToolRect();
        return clazz.cast(state);
    }

    @Override
    public void onToolMessage(JSONObject jsonObject) {
        // content picks the action; winner is used only for content 1 and must be present then.
        int operate = jsonObject.getIntValue("content");
        Integer luckyUid = jsonObject.getInteger("winner");
        switch (operate) {
            case 3:
                showToolView(DEFAULT_X, DEFAULT_Y);
                break;
            case 1:
                startRandomSelect(luckyUid);
                break;
            case 2:
                closeToolView();
                break;
            default:
                break;
        }
    }


    @Override
    public <T extends ToolState> void onHistoryState(T toolState) {
        if (toolState == null) {
            return;
        }
        copyToolState(toolState);
        switch (toolState.status) {
            case 0:
                showToolView(null, null);
                break;
            case 1:
                // 不处理
                break;
            case 2:
                resultRandomSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Copies field by field into the existing toolState; toolRect and rect become shared
     * references, so later moves written into toolState.toolRect also change the source object.
     */
    private void copyToolState(ToolState source) {
        toolState.status = source.status;
        toolState.uuid = source.uuid;
        toolState.toolRect = source.toolRect;
        toolState.rect = source.rect;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        Log.e(TAG, "onScrollingStarted");
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        state = STATE_STOP;
        // The spin is over: a later sync of the state shows the result.
        toolState.status = 2;
        coverView.setVisibility(View.VISIBLE);
        coverViewGif.setVisibility(INVISIBLE);
        startView.setText("重新开始");
        if (grant == 1) {
            startView.setVisibility(VISIBLE);
        }
        wheelView.setDrawForeground(true);
    }
}
