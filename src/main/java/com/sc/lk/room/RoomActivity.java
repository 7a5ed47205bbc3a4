package com.sc.lk.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.RoomInfo;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.event.EventInfo;
import com.sc.lk.room.event.LocalEvent;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.task.TimingTask;
import com.sc.lk.room.view.CastScreenView;
import com.sc.lk.room.view.OperatePanelView;
import com.sc.lk.room.view.ResourceConstants;
import com.sc.lk.room.view.RoomUserListView;

import java.util.Timer;

/**
 * The classroom of one lesson: its cpiId is the room, its tiId the teacher (the user is the teacher when the
 * ids match). Joins the room, hosts the operate panel, the user list and the cast list; leaves on exit.
 */
public class RoomActivity extends Activity implements OperatePanelView.OnOperateListener, RoomUserListView.OnOperationListener {
    public static final String EXTRA_CPI_ID = "cpiId";
    public static final String EXTRA_TI_ID = "tiId";
    public static final String EXTRA_STU_NUM = "stuNum";

    private OperatePanelView operatePanelView;
    private RoomUserListView roomUserListView;
    private CastScreenView castScreenView;
    private View userListContainer;
    private Timer timer;

    /** Enters the room of a lesson: its id, its teacher's id, the number of its students. */
    public static void start(Context context, String cpiId, String tiId, int stuNum) {
        Intent intent = new Intent(context, RoomActivity.class)
                .putExtra(EXTRA_CPI_ID, cpiId)
                .putExtra(EXTRA_TI_ID, tiId)
                .putExtra(EXTRA_STU_NUM, stuNum);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceConstants.init(this);
        Intent intent = getIntent();
        String roomId = intent.getStringExtra(EXTRA_CPI_ID);
        ResponseUserInfo user = UserInfoManager.getInstance().queryUserInfo();
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.cpInfo = new RoomInfo.CpInfo();
        roomInfo.cpInfo.stuNum = intent.getIntExtra(EXTRA_STU_NUM, 0);
        int userId = Integer.parseInt(user.getUiId());
        DataManager.getInstance().setRoom(roomId, userId, Integer.parseInt(intent.getStringExtra(EXTRA_TI_ID)), roomInfo);
        UserManager.getInstance().clear();

        setContentView(R.layout.activity_room);
        operatePanelView = findViewById(R.id.operatePanelView);
        roomUserListView = findViewById(R.id.roomUserListView);
        castScreenView = findViewById(R.id.castScreenView);
        userListContainer = findViewById(R.id.userListContainer);

        operatePanelView.setOnOperateListener(this);
        if (DataManager.getInstance().isTeacher()) {
            operatePanelView.setTeacherMode();
        } else {
            operatePanelView.setStudentMode();
        }
        operatePanelView.setOnExitRoomClickListener(v -> {
            leaveRoom();
            finish();
        });
        roomUserListView.setOnOperationListener(this);
        UserManager.getInstance().addUserUpdateListener(roomUserListView);
        LocalEvent.setListener(roomUserListView, new LocalEvent() {
            @Override
            public void onViewClosed(int viewId) {
                operatePanelView.setCheckedChanged(R.id.userListView, false);
            }
        });

        timer = new Timer();
        timer.schedule(new TimingTask(), 0, 1000);
        JniManager.getInstance().joinRoom(roomId, userId, user.getNickName(), new RoomNativeEvent());
    }

    public RoomUserListView getRoomUserListView() {
        return roomUserListView;
    }

    private void leaveRoom() {
        JniManager.getInstance().leaveRoom();
    }

    @Override
    protected void onDestroy() {
        leaveRoom();
        timer.cancel();
        UserManager.getInstance().clear();
        LocalEvent.removeListener(roomUserListView);
        LocalEvent.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onButtonChecked(CompoundButton button, boolean b) {
        switch (button.getId()) {
            case R.id.userListView:
                userListContainer.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.shareScreenView:
                castScreenView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onDeleteClick() {
    }

    @Override
    public void onPadShareScreenButtonClick() {
        castScreenView.setVisibility(castScreenView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onShareImgClick() {
    }

    /** Puts a student on or off the stage (his camera). */
    @Override
    public boolean onStageClick(UserInfo info) {
        info.cameraState = info.cameraState == 1 ? 2 : 1;
        JniManager.getInstance().sendCameraState(info.userId, info.cameraState);
        return true;
    }

    /** Turns a student's mic on or off; the list hears of it on the next turn of the main loop. */
    @Override
    public void onMicClick(UserInfo info) {
        JniManager.getInstance().sendMicState(info.userId, info.micState == 1 ? 2 : 1);
    }

    /** Answers a raised hand: the student speaks; a click on one who has no hand up stops him. */
    @Override
    public void onApplyClick(UserInfo info) {
        JniManager.getInstance().sendSpeak(info.userId, info.isHandUp);
    }

    /** The room's messages to this screen's views. */
    public class RoomNativeEvent extends NativeEvent {
        /** Replays a recorded change: its type and payload, as a live message would come. */
        public void onChanged(EventInfo info) {
            dispatch(info.type, 0, (JSONObject) info.data);
        }

        @Override
        protected void onUserJoin(UserInfo info) {
            roomUserListView.appendUser(info);
        }

        @Override
        protected void onUserLeave(int userId) {
            roomUserListView.removeUser(userId);
        }

        @Override
        protected void onApplyCountChange(int count) {
            if (DataManager.getInstance().isTeacher()) {
                LocalEvent.sendMessage(new EventInfo<>(LocalEvent.TYPE_APPLY_VOICE_COUNT, count));
            }
        }

        @Override
        protected void onSpeak(boolean speak) {
            operatePanelView.setHandUpType(speak);
        }

        @Override
        protected void onGranted(boolean granted) {
            if (granted) {
                operatePanelView.setStudentAuthMode();
            } else {
                operatePanelView.setStudentMode();
            }
        }

        @Override
        protected void onShutUp(boolean shutUp) {
            findViewById(R.id.imView).setEnabled(!shutUp);
            Toast.makeText(RoomActivity.this, shutUp ? "你已被禁言" : "你已被解除禁言", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onKicked() {
            Toast.makeText(RoomActivity.this, "你已被移出教室", Toast.LENGTH_SHORT).show();
            leaveRoom();
            finish();
        }

        @Override
        protected void onAllDown() {
            roomUserListView.onAllDown();
        }
    }
}
