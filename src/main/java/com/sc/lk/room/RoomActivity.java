/*
 * Runs one lesson's classroom: onCreate records the room and ids in DataManager, resets
 * UserManager, wires the boards, panels and little tools, starts a one-second TimingTask and joins
 * the room through JniManager with a RoomNativeEvent. That inner class takes the room's messages
 * and routes each to a view; board messages go by notation level to the whiteboard, the shared
 * document's board or the little pen board. A shared document is downloaded on a worker thread and
 * shown on the UI thread. onDestroy leaves the room, stops the timers and drops the user manager's
 * state and the event listeners.
 */
package com.sc.lk.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.widget.PostHeadDialog;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.RoomInfo;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.entity.data.ColorSizeDataEntity;
import com.sc.lk.room.entity.data.DocDataEntity;
import com.sc.lk.room.entity.data.FileDataEntity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.entity.data.TextDataEntity;
import com.sc.lk.room.event.EventInfo;
import com.sc.lk.room.event.LocalEvent;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.task.TimingTask;
import com.sc.lk.room.view.CastScreenView;
import com.sc.lk.room.view.OperatePanelView;
import com.sc.lk.room.view.ResourceConstants;
import com.sc.lk.room.view.RoomUserListView;
import com.sc.lk.room.view.board.BlackBoardView;
import com.sc.lk.room.view.board.ImageBoardView;
import com.sc.lk.room.view.littleboard.LittleToolsContainer;
import com.sc.lk.room.view.littleboard.PenBoardView;
import com.sc.lk.room.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Timer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The classroom of one lesson: its cpiId is the room, its tiId the teacher (the user is the teacher when the
 * ids match). Joins the room, hosts the whiteboard (or a shared document under its board), the little tools,
 * the operate panel, the user list and the cast list; leaves on exit.
 */
public class RoomActivity extends Activity implements OperatePanelView.OnOperateListener, RoomUserListView.OnOperationListener {
    public static final String EXTRA_CPI_ID = "cpiId";
    public static final String EXTRA_TI_ID = "tiId";
    public static final String EXTRA_STU_NUM = "stuNum";

    private OperatePanelView operatePanelView;
    private RoomUserListView roomUserListView;
    private CastScreenView castScreenView;
    private View userListContainer;
    private BlackBoardView whiteBoardView;
    private ImageBoardView docBoardView;
    private DocDataEntity docEntity;
    private LittleToolsContainer toolsContainer;
    private Timer timer;

    /** Enters the room of a lesson: its id, its teacher's id, the number of its students. */
    public static void start(Context context, String cpiId, String tiId, int stuNum) {
        Intent intent = new Intent(context, RoomActivity.class)
                .putExtra(EXTRA_CPI_ID, cpiId)
                .putExtra(EXTRA_TI_ID, tiId)
                .putExtra(EXTRA_STU_NUM, stuNum);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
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
        // Only the student count is known here; it is 0 when the extra is missing.
        roomInfo.cpInfo.stuNum = intent.getIntExtra(EXTRA_STU_NUM, 0);
        // The local user's id comes from the stored login; its uiId must be a decimal string, or
        // parseInt throws.
        int userId = Integer.parseInt(user.getUiId());
        // tiId must be a decimal string as well; a missing extra hands parseInt null and it
        // throws. DataManager has to be filled before any isTeacher() call below.
        DataManager.getInstance().setRoom(roomId, userId, Integer.parseInt(intent.getStringExtra(EXTRA_TI_ID)), roomInfo);
        // clear() also drops every update listener, so it has to run before roomUserListView
        // registers further down.
        UserManager.getInstance().clear();
        ViewUtils.setToolsViewContainerSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        setContentView(R.layout.activity_room);
        toolsContainer = findViewById(R.id.littleToolsContainer);
        operatePanelView = findViewById(R.id.operatePanelView);
        roomUserListView = findViewById(R.id.roomUserListView);
        castScreenView = findViewById(R.id.castScreenView);
        userListContainer = findViewById(R.id.userListContainer);

        operatePanelView.setOnOperateListener(this);
        whiteBoardView = findViewById(R.id.whiteBoardView);
        // "0" is the main whiteboard's notation level; onBoardMessage matches incoming levels
        // against it.
        whiteBoardView.setNotationLevel("0");
        whiteBoardView.setProvider(operatePanelView.getColorSizeChooseView(), operatePanelView);
        // The same input view is attached to the whiteboard, the little pen board and each
        // document board.
        whiteBoardView.attachInputView(findViewById(R.id.boardInputView));
        whiteBoardView.getFullData();
        // The panel's mode follows whether the local user id equals the teacher id.
        if (DataManager.getInstance().isTeacher()) {
            operatePanelView.setTeacherMode();
        } else {
            operatePanelView.setStudentMode();
        }
        // Exit leaves the room before finishing; onDestroy then runs its own teardown.
        operatePanelView.setOnExitRoomClickListener(v -> {
            leaveRoom();
            finish();
        });
        roomUserListView.setOnOperationListener(this);
        // The user list hears every mic, camera, hand-up, trophy and mute change from UserManager.
        UserManager.getInstance().addUserUpdateListener(roomUserListView);
        // LocalEvent keeps one listener per owner, so keying by the view leaves the whiteboard's
        // listener below in place. Closing the list unchecks its panel button.
        LocalEvent.setListener(roomUserListView, new LocalEvent() {
            @Override
            public void onViewClosed(int viewId) {
                operatePanelView.setCheckedChanged(R.id.userListView, false);
            }
        });

        LocalEvent.setListener(whiteBoardView, new LocalEvent() {
            @Override
            public void onSaveBoard() {
                // insertImage returns null when the picture could not be stored, and that selects
                // the failure toast.
                String saved = MediaStore.Images.Media.insertImage(getContentResolver(), boardPicture(), "board", null);
                Toast.makeText(RoomActivity.this, saved != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
            }
        });

        timer = new Timer();
        // The first run is at once, then one every 1000 ms on the Timer's own thread until
        // onDestroy cancels it.
        timer.schedule(new TimingTask(), 0, 1000);
        RoomNativeEvent event = new RoomNativeEvent();
        toolsContainer.setRoomNativeEvent(event);
        // The random picker gets the user list's current users; the teacher then starts with grant
        // 1 and a student with 0.
        toolsContainer.randomSelectView.setUserList(roomUserListView.getAllList());
        toolsContainer.randomSelectView.onGrantChange(DataManager.getInstance().isTeacher() ? 1 : 0);
        toolsContainer.penBoardView.attachInputView(findViewById(R.id.boardInputView));
        // Joins with the same RoomNativeEvent the little tools were given, so the room's messages
        // come back to this screen through it.
        JniManager.getInstance().joinRoom(roomId, userId, user.getNickName(), event);
        toolsContainer.getHistory();
    }

    public RoomUserListView getRoomUserListView() {
        return roomUserListView;
    }

    private void leaveRoom() {
        JniManager.getInstance().leaveRoom();
    }

    @Override
    protected void onDestroy() {
        // Also reached after the exit button and a kick, which call leaveRoom before finish.
        leaveRoom();
        timer.cancel();
        toolsContainer.stopTimer();
        // Clearing here also removes roomUserListView from UserManager's listeners.
        UserManager.getInstance().clear();
        LocalEvent.removeListener(roomUserListView);
        LocalEvent.removeListener(this);
        LocalEvent.removeListener(whiteBoardView);
        super.onDestroy();
    }

    @Override
    public void onButtonChecked(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.userListView:
                // INVISIBLE hides the panel but keeps its layout space; other button ids are
                // ignored.
                userListContainer.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.shareScreenView:
                castScreenView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onDeleteClick() {
        // Once a document has been shown, docBoardView stays set, so deletion goes to the document
        // board from then on.
        if (docBoardView != null) {
            docBoardView.sendRemoveAllSelectedViewsMessage();
        } else {
            whiteBoardView.sendRemoveAllSelectedViewsMessage();
        }
    }

    /** Fetches a shared document's file, then shows it under its board. */
    private void openDocument(final DocDataEntity doc) {
        // OkHttp's execute() blocks, and Android forbids network calls on the main thread, so the
        // download runs on a new thread.
        new Thread(() -> {
            // The file is named by the document's level, so a document shared again on the same
            // level overwrites the cached file.
            File file = new File(getCacheDir(), "doc-" + doc.viewLevel + ".pdf");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(doc.url).build()).execute()) {
                // A non-2xx status joins the IOException path, so it gets the same failure toast.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The whole body is read into memory before it is written.
                    out.write(response.body().bytes());
                }
                // Views may only be touched on the UI thread.
                runOnUiThread(() -> showDocument(doc, file.getPath()));
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this, "文档加载失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private void showDocument(DocDataEntity doc, String path) {
        // The download can finish after the screen has started closing; in that case nothing is
        // shown.
        if (isFinishing()) {
            return;
        }
        ViewGroup container = findViewById(R.id.boardContainer);
        // Only one document board lives in the container; a new document replaces the old one.
        if (docBoardView != null) {
            container.removeView(docBoardView);
        }
        // docEntity changes only here, after the download, so onBoardMessage and onViewScroll
        // route to the new document's level from this point. Until then, board messages for its
        // level fall through to the little pen board and its scroll messages are dropped.
        docEntity = doc;
        docBoardView = new ImageBoardView(this);
        container.addView(docBoardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docBoardView.setDocDataEntity(doc);
        docBoardView.setOutClass(false);
        TextView pageView = findViewById(R.id.docPageView);
        pageView.setVisibility(View.VISIBLE);
        docBoardView.setNowPageTextView(pageView);
        // The document's own board shares the operate panel's colour and size choice with the
        // whiteboard.
        docBoardView.getBlackBoardView().setProvider(operatePanelView.getColorSizeChooseView(), operatePanelView);
        docBoardView.attachInputView(findViewById(R.id.boardInputView));
        // Opens the downloaded PDF at the document's saved scroll fraction.
        docBoardView.getPdfView().setPdfFilePath(false, path, doc.scrollY);
        // GONE views are not drawn, so boardPicture captures the document board from now on.
        whiteBoardView.setVisibility(View.GONE);
    }

    public LittleToolsContainer getLittleToolsContainer() {
        return toolsContainer;
    }

    public ImageBoardView getDocBoardView() {
        return docBoardView;
    }

    @Override
    public void onPadShareScreenButtonClick() {
        castScreenView.setVisibility(castScreenView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /** Shares a picture of the board through the system's share sheet. */
    @Override
    public void onShareImgClick() {
        // Each share overwrites the same cache file.
        File file = new File(getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            boardPicture().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The read grant lets the chosen app open the content Uri made for the cached file.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, PostHeadDialog.getImageUri(file));
        startActivity(Intent.createChooser(send, "分享题目"));
    }

    /** A picture of the board on screen: the whiteboard, or the document with its notes. */
    private Bitmap boardPicture() {
        View board = findViewById(R.id.boardContainer);
        // createBitmap rejects a zero width or height, so this throws if the container has not
        // been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE); // the room's background
        // draw() paints the container and its visible children, whichever board is showing.
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Puts a student on or off the stage (his camera); on it, the little boards out show his board. */
    @Override
    public boolean onStageClick(UserInfo info) {
        // 1 becomes 2, and any other value, including no camera, becomes 1; the UserInfo is
        // changed locally before the state is sent.
        info.cameraState = info.cameraState == 1 ? 2 : 1;
        JniManager.getInstance().sendCameraState(info.userId, info.cameraState);
        // Putting a student on stage while a little pen or text board is open switches that board
        // to the student's. Taking him off changes nothing there.
        if (info.cameraState == 1 && toolsContainer.penBoardView.getVisibility() == View.VISIBLE) {
            toolsContainer.onLittleBoardChange(LittleToolsContainer.MSG_BOARD_TYPE_PEN, info.userId);
        }
        if (info.cameraState == 1 && toolsContainer.textBoardView.getVisibility() == View.VISIBLE) {
            toolsContainer.onLittleBoardChange(LittleToolsContainer.MSG_BOARD_TYPE_TEXT, info.userId);
        }
        return true;
    }

    /** Turns a student's mic on or off; the list hears of it on the next turn of the main loop. */
    @Override
    public void onMicClick(UserInfo info) {
        // Sends the toggled value without changing info.micState here: 1 gives 2, and any other
        // value gives 1.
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
            // Replayed events carry sender 0, and their data must be a fastjson JSONObject, or the
            // cast throws.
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
            // Only the teacher's screen shows the count; sendMessage hands it to listeners on the
            // main thread.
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
            // The random picker gets 1 when granted and 0 when not, matching what onCreate does
            // for teacher and student.
            toolsContainer.randomSelectView.onGrantChange(granted ? 1 : 0);
            if (granted) {
                operatePanelView.setStudentAuthMode();
            } else {
                operatePanelView.setStudentMode();
            }
        }

        @Override
        protected void onShutUp(boolean shutUp) {
            // Disables imView while muted and enables it again when unmuted.
            findViewById(R.id.imView).setEnabled(!shutUp);
            Toast.makeText(RoomActivity.this, shutUp ? "你已被禁言" : "你已被解除禁言", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onKicked() {
            Toast.makeText(RoomActivity.this, "你已被移出教室", Toast.LENGTH_SHORT).show();
            // Leaves before finishing, the same order the exit button uses.
            leaveRoom();
            finish();
        }

        @Override
        protected void onBoardMessage(String notationLevel, int type, JSONObject data) {
            // Levels are checked in order: the whiteboard's first, then the current document's,
            // and any other level is taken as the little pen board's.
            if (whiteBoardView.getNotationLevel().equals(notationLevel)) {
                applyBoardMessage(whiteBoardView, type, data);
            } else if (docEntity != null && docEntity.viewLevel.equals(notationLevel)) {
                applyBoardMessage(docBoardView.getBlackBoardView(), type, data);
            } else {
                toLittleBoard(toolsContainer.penBoardView, notationLevel, type, data);
            }
        }

        private void toLittleBoard(PenBoardView board, String level, int type, JSONObject data) {
            // Each type reads its own JSON keys; a type not listed is ignored.
            switch (type) {
                case PEN_WRITE:
                    board.onLittleBoardPenWrite(data.getIntValue("penType"), data.getObject("entity", ColorSizeDataEntity.class));
                    break;
                case PEN_PATH:
                    board.onLittleBoardPenPath(data.getObject("entity", PenDataEntity.class));
                    break;
                case TEXT:
                    board.onLittleBoardBoardText(data.getObject("entity", TextDataEntity.class));
                    break;
                case IMAGE:
                    board.onLittleBoardShareFile(level, data.getObject("entity", FileDataEntity.class));
                    break;
                case SCALE:
                    board.onLittleBoardViewScale(level, data.getString("viewLevel"), data.getFloatValue("scaleW"),
                            data.getFloatValue("scaleH"), data.getDoubleValue("x"), data.getDoubleValue("y"));
                    break;
                case MOVE:
                    // positions and levels must be present as JSON arrays for the list conversion
                    // to work.
                    board.onLittleBoardBoardMove(level, data.getJSONArray("positions").toJavaList(ViewPosition.class));
                    break;
                case DELETE:
                    board.onLittleBoardViewDeleted(data.getJSONArray("levels").toJavaList(String.class), level);
                    break;
            }
        }

        @Override
        protected void onToolMessage(int type, int from, JSONObject data) {
            // Message types not listed are dropped.
            switch (type) {
                case TOOLS_TRANSLATE:
                    toolsContainer.onLittleToolsTranslate(data.getIntValue("type"), data.getFloatValue("x"), data.getFloatValue("y"));
                    break;
                case CLOCK:
                    toolsContainer.timerView.onToolMessage(data);
                    break;
                case LITTLE_BOARD:
                    toolsContainer.onLittleBoard(data);
                    break;
                case RANDOM:
                    toolsContainer.randomSelectView.onToolMessage(data);
                    break;
                case RUSH:
                    toolsContainer.rushAnswerView.onToolMessage(data);
                    break;
                case RUSH_RUSH:
                    // Only the teacher's client answers a student's rush, naming its sender as the
                    // winner; other clients ignore it.
                    if (DataManager.getInstance().isTeacher()) {
                        JniManager.getInstance().sendRushAnswerWinner(from);
                    }
                    break;
                case RUSH_WIN:
                    // The winner's id comes in the message data.
                    toolsContainer.rushAnswerView.studentRushSuccess(data.getIntValue("userId"));
                    break;
            }
        }

        @Override
        protected void onViewScroll(String viewLevel, double scrollY) {
            // Scroll messages for any level other than the current document's are dropped.
            if (docEntity != null && docEntity.viewLevel.equals(viewLevel)) {
                docBoardView.onScrollYMessage(scrollY);
            }
        }

        @Override
        protected void onDocument(DocDataEntity doc) {
            // Each document message starts a new download, even for the document already shown.
            openDocument(doc);
        }

        @Override
        protected void onAllDown() {
            roomUserListView.onAllDown();
        }
    }
}
