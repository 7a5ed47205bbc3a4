/*
 * Shows a draggable, resizable card holding one shared text board that a teacher writes, hands out
 * to the room and takes back, and keeps it in step with the other clients. The teacher's clicks
 * change boardState.status, and every change runs setStyle to restyle the card and is sent out
 * through JniManager and sendToolData. onToolMessage applies the same changes when they arrive
 * from another client. boardState.status is the mode: 0 while the teacher writes, 3 while students
 * answer, 2 after the board is taken back, and -1 once it is closed. Each board's text is cached
 * in editableMap under the key "-uuid", and text edits are applied to those cached copies as well
 * as to the board on screen.
 */
package com.sc.lk.room.view.littleboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.utils.ViewEntityUtils;
import com.sc.lk.room.view.TextCooperationBaseView;
import com.sc.lk.room.view.base.TranslationCardView;
import com.sc.lk.room.view.littleboard.entity.BoardState;
import com.sc.lk.room.view.littleboard.entity.ToolRect;
import com.sc.lk.room.view.littleboard.entity.ToolState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextBoardView extends TranslationCardView implements
        View.OnClickListener, BoardToolsOperate, TextCooperationBaseView.TextChangedListener {
    private static final String TAG = "TextBoardView";
    private BoardState boardState;
    /**
     * Editor shared by every board; its text is replaced whenever a different user's board is
     * shown.
     */
    private TextCooperationBaseView textBaseView;
    private TextView textStage;
    private TextView textStudentName;
    private TextView distributeBtn;
    private TextView textCallback;
    /**
     * 25dp converted to pixels. setLayout adds it above and below the board, and the vertical
     * offset subtracts it.
     */
    private int margin;
    /**
     * Uuid of the user whose board is on screen. It starts at 0, and changeLittleBoard does
     * nothing when asked for the uuid already shown.
     */
    private int boardShowUuid;
    /**
     * Holds the text of each board, keyed by String.valueOf(-uuid), so uuid 12 maps to "-12".
     * Entries come from outside through getEditableMap, and closeToolView clears them all.
     */
    private final Map<String, Editable> editableMap = new HashMap<>();
    /**
     * True when this user is one of the students the board was handed to.
     */
    private boolean hasPermission;
    /**
     * Default placement as fractions of the parent: the left edge at 30% of its width, the top at
     * 10% of its height, and half its width and height in size.
     */
    private final static float DEFAULT_X = 0.3f;
    private final static float DEFAULT_Y = 0.1f;
    private final static float DEFAULT_W = 0.5f;
    private final static float DEFAULT_H = 0.5f;

    public TextBoardView(Context context) {
        super(context);
        init();
    }

    public TextBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //===================================数据部分===========================================
        boardState = initToolState(BoardState.class);
        margin = ScreenUtils.dip2px(getContext(), 25.0F);
        this.setRadius(ScreenUtils.dip2px(getContext(), 5.0F));
        //====================================UI部分生成====================================
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_text_little_board, this, true);
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText("文字");
        textStage = findViewById(R.id.textStage);
        textStudentName = findViewById(R.id.textStudentName);
        textCallback = findViewById(R.id.textCallback);
        textBaseView = findViewById(R.id.textCooperationBaseView);
        textBaseView.setViewLevel(LittleToolsContainer.getLittleBoardViewUuid());
        textBaseView.setTextChangedListener(this);
        View closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        // Only the teacher gets the close and distribute buttons.
        closeView.setVisibility(isTeacher() ? View.VISIBLE : View.GONE);
        distributeBtn = findViewById(R.id.distributeBtn);
        distributeBtn.setOnClickListener(this);
        distributeBtn.setVisibility(isTeacher() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null argument keeps the stored position. The view must be attached, since the parent's
     * height is read. With y = 0.1, a parent height of 1000 px and a margin of 25 px, translationY
     * = 100 - 25 = 75.
     */
    public void translatePercentXY(Float percentX, Float percentY) {
        if (percentX != null && percentY != null) {
            boardState.toolRect.x = percentX;
            boardState.toolRect.y = percentY;
        }
        setPercentTranslateX(boardState.toolRect.x);
        ViewGroup parent = (ViewGroup) getParent();
        setTranslationY(boardState.toolRect.y * parent.getHeight() - margin);
    }

    /**
     * 改变小白板
     *
     * @param littleToolsContainer 小白板容器
     * @param changeUuid           改变的id
     */
    private void changeLittleBoard(LittleToolsContainer littleToolsContainer, int changeUuid) {
        // Showing the same board again is skipped, so its text is not reset.
        if (boardShowUuid == changeUuid) return;
        boardShowUuid = changeUuid;
        UserInfo userInfo = UserManager.getInstance().getUserInfo(changeUuid);
        textStudentName.setText(userInfo == null ? "" : userInfo.userName);
        // Clears the editor first, so the previous user's text is not left on screen while a board
        // that is not cached is fetched.
        textBaseView.setTextContent("");
        String viewLevel = String.valueOf(-boardShowUuid);
        Editable editable = editableMap.get(viewLevel);
        if (editable == null) {
            // No cached copy, so the container is asked for the board's full text. That text is
            // expected to arrive later, by another path.
            littleToolsContainer.getFullData(LittleToolsContainer.DATA_BOARD_TYPE_TEXT, viewLevel);
        } else {
            textBaseView.setTextContent(editable.toString());
        }
    }

    /**
     * 文字协同
     *
     * @param viewLevel 视图等级
     * @param wordType  文字操作类型
     * @param word      插入的文字
     * @param index     文字操作处下标
     * @param delCount  删除或替换的文字个数
     */
    public void onTextLittleBoardViewTextCooperation(
            String viewLevel, int wordType, String word, int index, int delCount) {
        // The editor is only changed when the edit belongs to the board on screen. The cached copy
        // is updated in either case, so boards that are not shown stay current.
        if (isNeedPaintText(viewLevel)) {
            textBaseView.onTextCooperation(wordType, word, index, delCount);
        }
        Editable editable = editableMap.get(viewLevel);
        if(editable != null){
            TextCooperationBaseView.changeText(editable, wordType, word, index, delCount);
        }
    }

    /**
     * 设置小白版数据
     *
     * @param word 小白板文字
     */
    public void setBoardInfo(String word) {
        if (word != null) {
            //文字渲染
            textBaseView.setTextContent(word);
        }
    }

    /**
     * 切换显示的小白板
     *
     * @param littleToolsContainer 小白板容器
     * @param changeUuid           改变的id
     */
    public void onTextLittleBoardChange(LittleToolsContainer littleToolsContainer, int changeUuid) {
        boardState.uuid = changeUuid;
        // While answering (status 3), a student with permission keeps their own board on screen.
        // The teacher, students without permission, and all other states follow the change.
        if (boardState.status != 3 || !hasPermission) {
            //改变显示小白板
            changeLittleBoard(littleToolsContainer, changeUuid);
        }
    }

    /**
     * Joins the ids of all users in the room list with commas, so ids 7 and 9 give "7,9". It
     * returns "" when the context is not a RoomActivity or the list is empty.
     */
    private String getStringUuidList() {
        Context context = getContext();
        if (!(context instanceof RoomActivity)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        RoomActivity roomActivity = (RoomActivity) context;
        List<UserInfo> userInfos = roomActivity.getRoomUserListView().getAllList();
        for (UserInfo userInfo : userInfos) {
            builder.append(userInfo.userId).append(",");
        }
        // Removes the trailing comma added after the last id.
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }


    /**
     * 获取全部数据
     *
     * @return 小白板文字，无权限或未开始时为null
     */
    public String getTextLittleBoardStringFullData() {
        // Returns null while the teacher is still writing (0) or after the board is closed (-1).
        if (boardState.status == 0 || boardState.status == -1) {
            return null;
        }
        if (isTeacher()) {
            return textBaseView.getTextContent();
        } else {
            // A student only hands over their text while answering and only if the board was
            // handed to them. In the taken-back state (2), only the teacher's copy is returned.
            if (hasPermission && boardState.status == 3) {
                return textBaseView.getTextContent();
            }
        }
        return null;
    }

    private boolean isNeedPaintText(String viewLevel) {
        // True when viewLevel is the negated uuid of the board now shown.
        return String.valueOf(-boardShowUuid).equals(viewLevel);
    }

    public Map<String, Editable> getEditableMap(){
        return editableMap;
    }

    //====================================================数据===========================================================

    @Override
    public boolean isTranslateAble() {
        return false;
    }


    private boolean isTeacher() {
        return DataManager.getInstance().isTeacher();
    }


    private void sendTextBoardData() {
        sendToolData(5, boardState);
    }

    @Override
    public void onTranslateEnd(float x, float y) {
        // Guards against a call arriving before init has set boardState.
        if (boardState == null) return;
        //计算百分比例的
        boardState.toolRect.x = ViewEntityUtils.transX2Percent(this, x);
        // Adds the margin back, the reverse of the subtraction in translatePercentXY, so the
        // stored y refers to the board's top edge.
        boardState.toolRect.y = ViewEntityUtils.transY2Percent(this, margin + y);
        // While the teacher is still writing (status 0), the move is only saved into the state
        // sent below, without the separate translate message.
        if (boardState.status != 0) {
            JniManager.getInstance().sendToolsTranslate(2, boardState.toolRect.x, boardState.toolRect.y);
        }
        //发送数据
        sendTextBoardData();
    }

//====================================================UI===========================================================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens a fresh board at the default placement, raises it above the other tools, and sends
        // out the new state.
        if (id == R.id.testTextBoardBtn) {
            this.bringToFront();
            showToolView(DEFAULT_W, DEFAULT_H
                    , DEFAULT_X, DEFAULT_Y);
            sendIndexData();
            sendTextBoardData();
        } else if (id == R.id.distributeBtn) {
            String text = distributeBtn.getText().toString();
            // The action comes from the button's label, which setStyle sets from the status: "分发"
            // at 0, "收回" at 3 and "再次分发" at 2. The label therefore always names the next step.
            switch (text) {
                case "分发":
                    //点击分发
                    teacherDistribute();
                    UserInfo userInfo = UserManager.getInstance().getUserInfo(DataManager.getInstance().getIntUserId());
                    // After distributing, the name shown is this device's own user, the teacher.
                    textStudentName.setText(userInfo == null ? "" : userInfo.userName);
                    break;
                case "收回":
                    //点击收回
                    boardState.status = 2;
                    JniManager.getInstance().sendLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_TEXT, 2);
                    setStyle();
                    sendTextBoardData();
                    break;
                case "再次分发":
                    //重启小白板
                    boardState.status = 3;
                    JniManager.getInstance().sendLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_TEXT, 3);
                    setStyle();
                    sendTextBoardData();
                    break;
            }
        } else if (id == R.id.closeView) {
            //点击关闭
            closeToolView();
            // Tells the other clients the board has ended. Message status 4 is what onToolMessage
            // treats as closing.
            JniManager.getInstance().sendLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_TEXT, 4);
            sendIndexData();
        }
    }

    /**
     * Moves to the answering state (3). It records every room user as a recipient and the
     * teacher's board as the one shown, then takes the current text as the starting content and
     * saves the rect as a string. It sends the start message, then the state, then the text under
     * the key "-teacherId".
     */
    private void teacherDistribute() {
        boardState.status = 3;
        boardState.uuids = getStringUuidList();
        boardState.uuid = DataManager.getInstance().getIntTeacherId();
        boardState.boardInfo = textBaseView.getTextContent();
        boardState.rect = ToolRect.convert2String(boardState.toolRect);
        setStyle();
        //准备数据
        JniManager.getInstance().sendStartLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_TEXT, boardState.uuids,
                boardState.uuid, boardState.rect, boardState.boardInfo);
        sendTextBoardData();
        //然后进入文字小白板数据刷新
        sendBoardContentData(LittleToolsContainer.DATA_BOARD_TYPE_TEXT, boardState.boardInfo, String.valueOf(-boardState.uuid));
    }

    /**
     * 显示小白板
     *
     * @param percentW 比例宽
     * @param percentH 比例高
     * @param percentX 比例X值
     * @param percentY 比例Y值
     */
    @Override
    public void showToolView(Float percentW, Float percentH, Float percentX, Float percentY) {
        // Only the teacher can open a new board. It opens in status 0 and shows the teacher's own
        // board.
        if (!isTeacher()) return;
        boardState.status = 0;
        boardState.uuid = DataManager.getInstance().getIntUserId();
        boardShowUuid = boardState.uuid;
        setLayout(percentW, percentH);
        translatePercentXY(percentX, percentY);
        setStyle();
    }

    private void restartTextBoard(LittleToolsContainer littleToolsContainer) {
        setStyle();
        //重新分发 有权限的学生显示自己的小白板
        changeLittleBoard(littleToolsContainer, hasPermission ? DataManager.getInstance().getIntUserId() : boardState.uuid);
    }

    private void takeBackTextBoard(LittleToolsContainer littleToolsContainer) {
        setStyle();
        //收回 无论是否是有权限的学生都改变显示小白板
        changeLittleBoard(littleToolsContainer, boardState.uuid);
    }


    @Override
    public void setLayout(Float percentW, Float percentH) {
        if (percentW != null && percentH != null) {
            //计算比例宽高
            boardState.toolRect.w = percentW;
            boardState.toolRect.h = percentH;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (layoutParams != null && viewGroup != null) {
            // With w = h = 0.5, a 2000×1000 px parent and a 25 px margin, the card is 1000 px wide
            // and 500 + 50 = 550 px tall. The size is only applied once layout params and a parent
            // both exist.
            layoutParams.width = (int) (boardState.toolRect.w * viewGroup.getWidth());
            layoutParams.height = (int) (boardState.toolRect.h * viewGroup.getHeight() + margin * 2);
            setLayoutParams(layoutParams);
        }
    }


    @Override
    public void onHistoryState(LittleToolsContainer littleToolsContainer, BoardState boardState) {
        // Restores a board that was already running when this client joined. It copies the saved
        // state and then replays the matching view setup for its status. Status -1 and unknown
        // values only copy the state.
        if (boardState == null) return;
        //进入后拷贝数据
        copyToolState(boardState);
        switch (this.boardState.status) {
            case 0:
                showToolView(null, null, null, null);
                break;
            case 2:
                setLayout(this.boardState.toolRect.w, this.boardState.toolRect.h);
                translatePercentXY(this.boardState.toolRect.x, this.boardState.toolRect.y);
                // Permission comes from whether this user's id is one of the ids in the
                // comma-separated uuids string.
                hasPermission = this.boardState.isHandedTo(DataManager.getInstance().getStrUserId());
                takeBackTextBoard(littleToolsContainer);
                break;
            case 3:
                setLayout(this.boardState.toolRect.w, this.boardState.toolRect.h);
                translatePercentXY(this.boardState.toolRect.x, this.boardState.toolRect.y);
                hasPermission = this.boardState.isHandedTo(DataManager.getInstance().getStrUserId());
                restartTextBoard(littleToolsContainer);
                break;
        }
    }

    /**
     * toolRect is assigned by reference, so after this call both states share the same rectangle
     * object.
     */
    private void copyToolState(BoardState boardState) {
        this.boardState.status = boardState.status;
        this.boardState.uuid = boardState.uuid;
        this.boardState.toolRect = boardState.toolRect;
        this.boardState.rect = boardState.rect;
        this.boardState.boardInfo = boardState.boardInfo;
        this.boardState.uuids = boardState.uuids;
    }

    private void setStyle() {
        // Makes the buttons, editing permission and labels match the status, and makes the card
        // visible for every status, including -1.
        switch (boardState.status) {
            case 0:
                distributeBtn.setText("分发");
                textBaseView.setPermission(true);
                textCallback.setVisibility(INVISIBLE);
                textStage.setText("出卷阶段");
                textStudentName.setVisibility(INVISIBLE);
                break;
            case 2:
                distributeBtn.setText("再次分发");
                if (isTeacher()) {
                    textBaseView.setPermission(true);
                    textCallback.setVisibility(INVISIBLE);
                } else {
                    textBaseView.setPermission(false);
                    textCallback.setVisibility(VISIBLE);
                }
                textStage.setText("阅卷阶段");
                textStudentName.setVisibility(VISIBLE);
                break;
            case 3:
                distributeBtn.setText("收回");
                textCallback.setVisibility(INVISIBLE);
                // While answering, the teacher and students with permission can edit. The name is
                // hidden only for a student with permission, who is looking at their own board.
                textBaseView.setPermission(isTeacher() || hasPermission);
                textStage.setText("答卷阶段");
                textStudentName.setVisibility((isTeacher() || !hasPermission) ? VISIBLE : INVISIBLE);
                break;
        }
        setVisibility(VISIBLE);
    }


    @Override
    public <T extends ToolState> T initToolState(Class<T> aClass) {
        // Gives the state a ToolRect at once, so layout and position code can write into it.
        // aClass must accept a BoardState, or cast throws ClassCastException.
        BoardState boardState = new BoardState();
        boardState.toolRect = new ToolRect();
        return aClass.cast(boardState);
    }

    @Override
    public void onToolMessage(JSONObject jsonObject) {
        // Messages are ignored while the view has no parent. The fields read here are overwritten
        // before the status switch, whatever the status.
        LittleToolsContainer littleToolsContainer = (LittleToolsContainer) getParent();
        if (littleToolsContainer == null) return;
        int status = jsonObject.getIntValue("status");
        boardState.boardInfo = jsonObject.getString("boardInfo");
        boardState.uuids = jsonObject.getString("uuids");
        boardState.rect = jsonObject.getString("rect");
        switch (status) {
            case 1:
                //开始
                boardState.status = 3;
                // The student's copy takes the teacher's position and size from the rect string.
                // Its own board is shown and made editable, and it is filled with the teacher's
                // starting text.
                boardState.toolRect = ToolRect.convert(boardState.rect);
                //初始化数据
                boardState.uuid = DataManager.getInstance().getIntTeacherId();
                boardShowUuid = DataManager.getInstance().getIntUserId();
                hasPermission = true;
                setLayout(boardState.toolRect.w, boardState.toolRect.h);
                translatePercentXY(boardState.toolRect.x, boardState.toolRect.y);
                setStyle();
                setBoardInfo(boardState.boardInfo);
                break;
            case 2:
                //收回
                boardState.status = 2;
                takeBackTextBoard(littleToolsContainer);
                break;
            case 3:
                //重新分发
                boardState.status = 3;
                restartTextBoard(littleToolsContainer);
                break;
            case 4:
                //结束
                boardState.status = -1;
                closeToolView();
                break;
            case 5:
                //盖在上面
                this.bringToFront();
                break;
        }
    }

    @Override
    public void closeToolView() {
        // Drops the text of all cached boards and clears the editor. The card is hidden but not
        // removed, so showToolView can open it again.
        boardState.status = -1;
        boardState.boardInfo = null;
        editableMap.clear();
        textBaseView.setTextContent("");
        setVisibility(INVISIBLE);
    }

    @Override
    public BoardState getBoardState() {
        return boardState;
    }

    @Override
    public void onTextChanged(String viewLevel, int wordType, String word, int index, int delCount) {
        // Keeps the cached copy of the edited board in step with local typing. Boards that are not
        // cached are left alone.
        Editable editable = editableMap.get(viewLevel);
        if(editable != null){
            TextCooperationBaseView.changeText(editable, wordType, word, index, delCount);
        }
    }
}
