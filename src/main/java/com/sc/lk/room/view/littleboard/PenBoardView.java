/*
 * Runs a floating pen and text whiteboard card that a teacher opens, hands out to students, takes
 * back and closes, and that shows the same steps to the other participants. User actions change
 * boardState, restyle the card through setStyle, and go out through JniManager and sendToolData.
 * Incoming tool messages and history snapshots set the same state and restyle it the same way.
 * Drawing events arrive per board, keyed by the negated user id as a string. Each event is painted
 * only if it targets the board now shown, and it is also merged into the cached entity list for
 * its key. Size and position are kept as fractions of the parent container.
 */
package com.sc.lk.room.view.littleboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.entity.data.ColorSizeDataEntity;
import com.sc.lk.room.entity.data.FileDataEntity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.entity.data.PositionDataEntity;
import com.sc.lk.room.entity.data.TextDataEntity;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.utils.ViewEntityUtils;
import com.sc.lk.room.utils.ViewUtils;
import com.sc.lk.room.view.ColorSizeChooseView;
import com.sc.lk.room.view.base.PenModeView;
import com.sc.lk.room.view.base.TranslationCardView;
import com.sc.lk.room.view.board.BlackBoardView;
import com.sc.lk.room.view.board.OperateModeProvider;
import com.sc.lk.room.view.littleboard.entity.BoardState;
import com.sc.lk.room.view.littleboard.entity.ToolRect;
import com.sc.lk.room.view.littleboard.entity.ToolState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own radio group, its clicks and the color/size chooser, and is handed to
 * blackBoardView as the OperateModeProvider, so mode switches made here decide how touches on the
 * board are handled.
 */
public class PenBoardView extends TranslationCardView implements
    RadioGroup.OnCheckedChangeListener,
    View.OnClickListener,
    ColorSizeChooseView.OnChooseChangeListener,
    OperateModeProvider,
    BoardToolsOperate {

    private static final String TAG = PenBoardView.class.getSimpleName();
    /**
     * State that is published and restored: status (0 editing, 2 taken back, 3 answering, -1
     * closed), the owner uuid, the recipient id list, the serialized board content and the rect as
     * fractions of the parent.
     */
    private BoardState boardState;
    /**
     * User id whose board copy is on screen, 0 until one is chosen. Its negation as a string is
     * the key used by listMap and by incoming events.
     */
    private int boardShowUuid;

    /**
     * True when the local user received the current distribution; together with status 3 it keeps
     * that user on their own copy.
     */
    private boolean hasPermission;

    private int btnSize;
    private BlackBoardView blackBoardView;
    private ColorSizeChooseView colorSizeChooseView;
    private PopupWindow popupWindow;

    /**
     * Written only by setStyle, from status, role and hasPermission; false means the board should
     * not accept edits.
     */
    private boolean ableOperate;

    /**
     * Id of the checked tool button; onClick reads it to decide whether penAttr opens the chooser
     * or deletes the selected views.
     */
    private int checkedId;
    private OperateMode operateMode;
    private PenMode penMode;

    private View buttonPanel;
    private TextView textStage;
    private TextView textStudentName;
    private TextView textCallback;
    private TextView distributeBtn;
    private PenModeView penAttr;

    /**
     * Left shift of the chooser popup, set to 20dp the first time the popup is shown.
     */
    private int offXY;
    /**
     * 25dp band above and below the drawing area: setLayout adds it twice to the height, and the
     * position maths subtract it or add it once.
     */
    private int margin;

    /**
     * Fractions of the parent used when the test button opens the card: 20% in from the left, 10%
     * down from the top, half the width and half the height.
     */
    private final static float DEFAULT_X = 0.2f;
    private final static float DEFAULT_Y = 0.1f;
    private final static float DEFAULT_W = 0.5f;
    private final static float DEFAULT_H = 0.5f;

    /**
     * Cached entities per board key (negated user id as a string). This class never adds a key; it
     * only appends to, edits and prunes lists already present, which other code reaches through
     * getListMap.
     */
    private final Map<String, List<PositionDataEntity>> listMap;

    /**
     * The defaults match the pen button that init checks, so the mode fields agree with the UI
     * before any click.
     */
    public PenBoardView(Context context) {
        super(context);
        listMap = new HashMap<>();
        checkedId = R.id.penBtn;
        operateMode = OperateMode.PEN;
        penMode = PenMode.PATH;
        init();
    }

    /**
     * Same defaults as the one-argument constructor; both must set them before init runs.
     */
    public PenBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        listMap = new HashMap<>();
        checkedId = R.id.penBtn;
        operateMode = OperateMode.PEN;
        penMode = PenMode.PATH;
        init();
    }

    /**
     * Inflation must come before every findViewById call, and the popup must be built before
     * setProvider so that blackBoardView receives a non-null colorSizeChooseView. The board is
     * sized to the tools container and shifted 50dp down, below the header.
     */
    private void init() {
        boardState = initToolState(BoardState.class);
        btnSize = ScreenUtils.dip2px(getContext(), 15);
        margin = ScreenUtils.dip2px(getContext(), 25);
        setRadius(ScreenUtils.dip2px(getContext(), 5));
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_pen_little_board, this, true);
        ((TextView) findViewById(R.id.textTitle)).setText("富媒体");
        textStage = findViewById(R.id.textStage);
        textStudentName = findViewById(R.id.textStudentName);
        textCallback = findViewById(R.id.textCallback);
        blackBoardView = findViewById(R.id.blackBoardView);
        blackBoardView.setNotationLevel(LittleToolsContainer.getLittleBoardViewUuid());
        ViewGroup.LayoutParams lp = blackBoardView.getLayoutParams();
        lp.width = ViewUtils.getToolsViewContainerSize()[0];
        lp.height = ViewUtils.getToolsViewContainerSize()[1];
        blackBoardView.setLayoutParams(lp);
        blackBoardView.setTranslationY(ScreenUtils.dip2px(getContext(), 50));

        findViewById(R.id.bottomContainer).setOnClickListener(this);
        buttonPanel = findViewById(R.id.buttonPanel);
        penAttr = findViewById(R.id.penAttr);
        penAttr.setOnClickListener(this);
        penAttr.init(14, 15);
        initColorSizeChooseWindow();
        blackBoardView.setProvider(colorSizeChooseView, this);

        initRadioButton(R.id.penBtn, R.mipmap.icon_layout_room_operate_pen_click, R.mipmap.icon_layout_room_operate_pen_normal);
        initRadioButton(R.id.textBtn, R.mipmap.icon_layout_room_operate_text_click, R.mipmap.icon_layout_room_operate_text_normal);
        initRadioButton(R.id.selectBtn, R.mipmap.icon_layout_room_operate_move_click, R.mipmap.icon_layout_room_operate_move_normal);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        // The listener is attached before penBtn is checked, so the check, if it changes state,
        // runs through onCheckedChanged and syncs penAttr with the pen settings.
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton) radioGroup.findViewById(R.id.penBtn)).setChecked(true);

        View closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        // Only the teacher can close the card.
        closeView.setVisibility(isTeacher() ? VISIBLE : GONE);
        distributeBtn = findViewById(R.id.distributeBtn);
        distributeBtn.setOnClickListener(this);
        // Only the teacher distributes and takes back the board.
        distributeBtn.setVisibility(isTeacher() ? VISIBLE : GONE);
    }

    /**
     * Null arguments keep the stored position. Y is a fraction of the parent height minus margin:
     * y 0.1 in a 1000px parent with a 50px margin gives translationY 50. onTranslateEnd reverses
     * this by adding the margin back.
     */
    public void translatePercentXY(Float fx, Float fy) {
        if (fx != null && fy != null) {
            boardState.toolRect.x = fx;
            boardState.toolRect.y = fy;
        }
        setPercentTranslateX(boardState.toolRect.x);
        setTranslationY(boardState.toolRect.y * ((ViewGroup) getParent()).getHeight() - margin);
    }
    /**
     * The popup is built once with the chooser as its content, and touches outside it dismiss it.
     */
    private void initColorSizeChooseWindow() {
        View colorSizeChooseViewContent = inflate(getContext(), R.layout.layout_window_color_size_choose, null);
        colorSizeChooseView = colorSizeChooseViewContent.findViewById(R.id.csv);
        colorSizeChooseView.setOnChooseChangeListener(this);
        popupWindow = new PopupWindow(colorSizeChooseViewContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * A popup that is already showing is not shown again. A new one opens below penAttr, shifted
     * left by offXY.
     */
    private void switchColorSizeChooseWindow(boolean visibility) {
        if (visibility) {
            if (!popupWindow.isShowing()) {
                if (offXY == 0) {
                    offXY = ScreenUtils.dip2px(getContext(), 20);
                }
                popupWindow.showAsDropDown(penAttr, -offXY, 0);
            }
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Dismissing on GONE keeps the popup from outliving the card.
        if (visibility == View.GONE) {
            switchColorSizeChooseWindow(false);
        }
    }

    /**
     * Switches the displayed copy to the given user's board; a repeat call with the same id does
     * nothing. The board is cleared first. It is then refilled from listMap, or, with no cached
     * list, left empty while toolsContainer is asked for the full data under the key. For example,
     * uuid 25 gives the key "-25".
     */
    private void changeLittleBoard(LittleToolsContainer toolsContainer, int uuid) {
        if (boardShowUuid == uuid) {// 相同，不处理
            return;
        }
        boardShowUuid = uuid;
        UserInfo userInfo = UserManager.getInstance().getUserInfo(boardShowUuid);
        textStudentName.setText(userInfo == null ? "" : userInfo.userName);
        blackBoardView.removeAllViews();
        String strBoardShowUuid = String.valueOf(-boardShowUuid);
        List<PositionDataEntity> entityList = listMap.get(strBoardShowUuid);
        if (entityList == null) { // 发出请求
            toolsContainer.getFullData(LittleToolsContainer.DATA_BOARD_TYPE_PEN, strBoardShowUuid);
        } else { // 恢复白板
            blackBoardView.setBoardInfo(entityList);
        }
    }

    /**
     * The chosen owner is stored even when it is not shown, so a later take-back can show it. A
     * recipient who is answering (status 3) stays on their own copy.
     */
    public void onPenLittleBoardChange(LittleToolsContainer toolsContainer, int uuid) {
        boardState.uuid = uuid;
        if (boardState.status == 3 && hasPermission) {
            return;
        }
        changeLittleBoard(toolsContainer, uuid);
    }

    /**
     * Moves are drawn only on the shown board, but cached entities are updated for any key that
     * has a list, so a later switch shows the moved positions.
     */
    public void onLittleBoardBoardMove(String uuid, List<NativeEvent.ViewPosition> viewPositions) {
        if (isNeedPaintBlackBoard(uuid)) {
            blackBoardView.translationAllViews(viewPositions);
        }
        if (viewPositions != null) {
            for (NativeEvent.ViewPosition viewPosition : viewPositions) {
                PositionDataEntity targetEntity = getPositionDataEntityFromListMap(uuid, viewPosition.level);
                if (targetEntity != null) {
                    targetEntity.x = viewPosition.x;
                    targetEntity.y = viewPosition.y;
                }
            }
        }
    }

    /**
     * The text entity is matched by viewLevel. An unseen one is appended with viewType "2". A
     * known one only gets its begin flag and content updated, so its cached position is kept. The
     * match is cast to TextDataEntity.
     */
    public void onLittleBoardBoardText(TextDataEntity textDataEntity) {
        if (isNeedPaintBlackBoard(textDataEntity.notationLevel)) {
            blackBoardView.onText(textDataEntity);
        }
        List<PositionDataEntity> entityList = listMap.get(textDataEntity.notationLevel);
        if (entityList != null) {
            TextDataEntity targetEntity = null;
            for (PositionDataEntity entity : entityList) {
                if (entity.viewLevel.equals(textDataEntity.viewLevel)) {
                    targetEntity = (TextDataEntity) entity;
                    break;
                }
            }
            if (targetEntity == null) {
                textDataEntity.viewType = "2";
                entityList.add(textDataEntity);
            } else {
                targetEntity.isWriteBegin = textDataEntity.isWriteBegin;
                targetEntity.wordContent = textDataEntity.wordContent;
            }
        }
    }

    /**
     * Pen-write events are drawn but not cached; only onLittleBoardPenPath adds pen entities to
     * listMap.
     */
    public void onLittleBoardPenWrite(int penType, ColorSizeDataEntity colorPenDataEntity) {
        if (isNeedPaintBlackBoard(colorPenDataEntity.notationLevel)) {
            blackBoardView.onPenWrite(penType, colorPenDataEntity);
        }
    }

    /**
     * For each level only the first matching entity is removed. iterator.remove lets it be dropped
     * while iterating without a ConcurrentModificationException.
     */
    public void onLittleBoardViewDeleted(List<String> viewLevels, String uuid) {
        if (isNeedPaintBlackBoard(uuid)) {
            blackBoardView.removeIndexViews(viewLevels);
        }
        List<PositionDataEntity> entityList = listMap.get(uuid);
        if (entityList != null) {
            if (viewLevels != null) {
                for (String viewLevel : viewLevels) {
                    Iterator<PositionDataEntity> iterator = entityList.iterator();
                    while (iterator.hasNext()) {
                        PositionDataEntity entity = iterator.next();
                        if (entity.viewLevel.equals(viewLevel)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared files are cached with viewType "301", and only under keys that already have a list.
     */
    public void onLittleBoardShareFile(String uuid, FileDataEntity fileDataEntity) {
        if (isNeedPaintBlackBoard(uuid)) {
            blackBoardView.onShareImage(fileDataEntity);
        }
        List<PositionDataEntity> entityList = listMap.get(uuid);
        if (entityList != null) {
            fileDataEntity.viewType = "301";
            entityList.add(fileDataEntity);
        }
    }

    /**
     * Pen paths are cached with viewType "1", and only under keys that already have a list.
     */
    public void onLittleBoardPenPath(PenDataEntity penDataEntity) {
        if (isNeedPaintBlackBoard(penDataEntity.notationLevel)) {
            blackBoardView.onPenPath(penDataEntity);
        }
        List<PositionDataEntity> entityList = listMap.get(penDataEntity.notationLevel);
        if (entityList != null) {
            penDataEntity.viewType = "1";
            entityList.add(penDataEntity);
        }
    }

    /**
     * Position and size are written into the cached entity after a cast to FileDataEntity, so the
     * level has to name a shared file.
     */
    public void onLittleBoardViewScale(String uuid, String viewLevel, float scaleWidth, float scaleHeight, double x, double y) {
        if (isNeedPaintBlackBoard(uuid)) {
            blackBoardView.onViewScale(viewLevel, scaleWidth, scaleHeight, x, y);
        }
        PositionDataEntity targetEntity = getPositionDataEntityFromListMap(uuid, viewLevel);
        if (targetEntity != null) {
            FileDataEntity fileDataEntity = (FileDataEntity) targetEntity;
            fileDataEntity.x = x;
            fileDataEntity.y = y;
            fileDataEntity.width = scaleWidth;
            fileDataEntity.height = scaleHeight;
        }
    }

    /**
     * Linear search for the first entity with the given level; returns null when the key has no
     * list or nothing matches.
     */
    private PositionDataEntity getPositionDataEntityFromListMap(String uuid, String viewlevel) {
        PositionDataEntity targetEntity = null;
        List<PositionDataEntity> entityList = listMap.get(uuid);
        if (entityList != null) {
            for (PositionDataEntity entity : entityList) {
                if (entity.viewLevel.equals(viewlevel)) {
                    targetEntity = entity;
                    break;
                }
            }
        }
        return targetEntity;
    }

    /**
     * Event keys are the negated owner id, so boardShowUuid 25 matches only "-25".
     */
    private boolean isNeedPaintBlackBoard(String uuid) {
        return String.valueOf(-boardShowUuid).equals(uuid);
    }

    /**
     * Copies the chooser's current pen or text settings into the penAttr preview, so the preview
     * shows the mode just selected.
     */
    private void setPenAttrMode(boolean isPenMode) {
        if (isPenMode) { // 画笔模式
            penAttr.setPenSize(colorSizeChooseView.getPenSize());
            penAttr.setPenColor(colorSizeChooseView.getPenColor());
            penAttr.setPenMode();
        } else { // 文字模式
            penAttr.setSizeText(colorSizeChooseView.getTextSize());
            penAttr.setTextColor(colorSizeChooseView.getTextColor());
            penAttr.setTextMode();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.checkedId = checkedId;
        switch (checkedId) {
            case R.id.penBtn: // 画笔
                operateMode = OperateMode.PEN;
                setPenAttrMode(true);
                colorSizeChooseView.setPenMode();
                break;
            case R.id.textBtn: // 文字
                operateMode = OperateMode.TEXT;
                setPenAttrMode(false);
                colorSizeChooseView.setTextMode();
                break;
            case R.id.selectBtn: // 移动
                operateMode = OperateMode.SELECT;
                penAttr.setSelectedMode();
                break;
        }
        blackBoardView.unSelectedAllViews();
    }

    /**
     * Publishes the whole boardState through sendToolData; called after each change that other
     * participants must see.
     */
    private void sendPenBoardData() {
        sendToolData(8, boardState);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The button label, set by setStyle from status, picks the action. 分发 (status 0) starts
        // distribution. 再次分发 (status 2) reopens answering as status 3. 收回 (status 3) takes the
        // board back as status 2. Renaming a label in setStyle without changing these cases makes
        // the button do nothing.
        switch (v.getId()) {
            case R.id.distributeBtn: // 分发
                String btnText = distributeBtn.getText().toString();
                switch (btnText) {
                    case "分发": // 教师点击
                        teacherDistribute();
                        // Labels the card with the local user's name, since after distributing the
                        // teacher still sees their own board.
                        UserInfo userInfo = UserManager.getInstance().getUserInfo(DataManager.getInstance().getIntUserId());
                        textStudentName.setText(userInfo == null ? "" : userInfo.userName);
                        break;
                    case "再次分发":
                        // The state goes to JNI first, then the UI is restyled, then the full
                        // state is published.
                        boardState.status = 3;
                        JniManager.getInstance().sendLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_PEN, boardState.status);
                        setStyle();
                        sendPenBoardData();
                        break;
                    case "收回":
                        boardState.status = 2;
                        JniManager.getInstance().sendLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_PEN, boardState.status);
                        setStyle();
                        sendPenBoardData();
                        break;
                }
                break;
            case R.id.penAttr:
                // In select mode the penAttr button deletes the selected views instead of opening
                // the chooser.
                switch (checkedId) {
                    case R.id.penBtn:
                    case R.id.textBtn:
                        switchColorSizeChooseWindow(true);
                        break;
                    case R.id.selectBtn:
                        blackBoardView.sendRemoveAllSelectedViewsMessage();
                        break;
                }
                break;
            case R.id.testPenBoardBtn:
                // Raises the card, opens it at the default fractions, then sends index and board
                // data.
                bringToFront();
                showToolView(DEFAULT_W, DEFAULT_H, DEFAULT_X, DEFAULT_Y);
                sendIndexData();
                sendPenBoardData();
                break;
            case R.id.closeView:
                // Closing locally sends state 4, the same code that onToolMessage treats as the
                // end.
                closeToolView();
                JniManager.getInstance().sendLittleBoardState(LittleToolsContainer.MSG_BOARD_TYPE_PEN, 4);
                sendIndexData();
                break;
        }
    }

    /**
     * Uses a checked/unchecked drawable, btnSize square, as the left compound icon, so the icon
     * follows the radio state.
     */
    private void initRadioButton(int id, int resCheckId, int resUncheckedId) {
        Button button = findViewById(id);
        Drawable drawable = ViewUtils.createCheckedStateDrawable(getContext(), resCheckId, resUncheckedId);
        drawable.setBounds(0, 0, btnSize, btnSize);
        button.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Joins the ids of every user in the room list with commas: ids 7, 9 and 12 give "7,9,12". The
     * trailing comma is dropped. An empty list, or a context that is not a RoomActivity, gives "".
     */
    private String getStringUuidList() {
        Context context = getContext();
        if (context instanceof RoomActivity) {
            StringBuilder builder = new StringBuilder();
            RoomActivity roomActivity = (RoomActivity) context;
            List<UserInfo> userInfoList = roomActivity.getRoomUserListView().getAllList();
            for (UserInfo userInfo :
                userInfoList) {
                builder.append(userInfo.userId);
                builder.append(",");
            }
            if (builder.length() != 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Full board content to hand to others. It is null when no board is open (status 0 or -1).
     * Otherwise the teacher always supplies it, a student only while answering with permission,
     * and anyone else gets null.
     */
    public String getPenLittleBoardStringFullData() {
        if (boardState.status == 0 || boardState.status == -1) {
            return null;
        }
        if (isTeacher()) {
            return blackBoardView.getEntitiesString(false);
        } else if (hasPermission && boardState.status == 3) {
            return blackBoardView.getEntitiesString(false);
        }
        return null;
    }

    @Override
    public void onTranslateEnd(float x, float y) {
        if (boardState == null) return;
        boardState.toolRect.x = ViewEntityUtils.transX2Percent(this, x);
        boardState.toolRect.y = ViewEntityUtils.transY2Percent(this, margin + y);
        if (boardState.status != 0) {
            JniManager.getInstance().sendToolsTranslate(1, boardState.toolRect.x, boardState.toolRect.y);
        }
        sendPenBoardData();
    }

    @Override
    public <T extends ToolState> T initToolState(Class<T> clazz) {
        BoardState boardState = new BoardState();
        boardState.toolRect = new ToolRect();
        return clazz.cast(boardState);
    }

    @Override
    public void onToolMessage(JSONObject params) {
        LittleToolsContainer toolsContainer = (LittleToolsContainer) getParent();
        if (toolsContainer == null) return;
        int status = params.getIntValue("status");
        boardState.boardInfo = params.getString("boardInfo");
        boardState.uuids = params.getString("uuids");
        boardState.rect = params.getString("rect");
        switch (status) {
        case 1: // 1：   开始分发
            boardState.status = 3;
            boardState.toolRect = ToolRect.convert(boardState.rect);
            boardState.uuid = DataManager.getInstance().getIntTeacherId();
            boardShowUuid = DataManager.getInstance().getIntUserId();
            hasPermission = true;
            setLayout(boardState.toolRect.w, boardState.toolRect.h);
            translatePercentXY(boardState.toolRect.x, boardState.toolRect.y);
            setStyle();
            setBoardInfo(boardState.boardInfo);
            break;
        case 2: // 2：   收回， 老师触发
            boardState.status = 2;
            takeBackPenBoard(toolsContainer);
            break;
        case 3: // 3：   重新分发 老师触发
            boardState.status = 3;
            restartPenBoard(toolsContainer);
            break;
        case 4: // 4:    结束
            // -1 matches the closed status that closeToolView also sets.
            boardState.status = -1;
            closeToolView();
            break;
        case 5: // 5 上移
            bringToFront();
            break;
        }
    }

    /*
    *   status:状态 0：出卷 2：收回 3：答卷
    *
    * */
    @Override
    public void onHistoryState(LittleToolsContainer toolsContainer, BoardState newState) {
        // Rebuilds the card from a stored snapshot. Status 0 goes through showToolView with nulls
        // so the copied rect is kept, which only has an effect for a teacher. Statuses 2 and 3 lay
        // out from the rect and recompute permission before choosing the shown board. Any other
        // status only copies the state.
        if (newState == null) return;
        // copy
        copyToolState(newState);
        switch (boardState.status) {
        case 0:
            showToolView(null, null, null, null);
            break;
        case 2:
            setLayout(boardState.toolRect.w, boardState.toolRect.h);
            translatePercentXY(boardState.toolRect.x, boardState.toolRect.y);
            // Permission means the user's id is one of the ids in the comma-separated uuids list.
            hasPermission = boardState.isHandedTo(DataManager.getInstance().getStrUserId());
            takeBackPenBoard(toolsContainer);
            break;
        case 3:
            setLayout(boardState.toolRect.w, boardState.toolRect.h);
            translatePercentXY(boardState.toolRect.x, boardState.toolRect.y);
            hasPermission = boardState.isHandedTo(DataManager.getInstance().getStrUserId());
            restartPenBoard(toolsContainer);
            break;
        }
    }

    /**
     * Field-by-field copy. toolRect is assigned by reference, so this card and newState share one
     * ToolRect afterwards.
     */
    private void copyToolState(BoardState newState) {
        boardState.status = newState.status;
        boardState.uuid = newState.uuid;
        boardState.toolRect = newState.toolRect;
        boardState.rect = newState.rect;
        boardState.boardInfo = newState.boardInfo;
        boardState.uuids =  newState.uuids;
    }

    /*
    *   按状态设置界面，ableOperate 表示画板能否操作
    *
    * */
    private void setStyle() {
        // At status 0 the board is editable and the student name is hidden. At status 2 only the
        // teacher may edit, and others see the take-back notice. At status 3 the teacher and
        // recipients may edit, and the name is hidden only for a recipient, who sees their own
        // copy. Any status ends visible; an unlisted one keeps the previous labels.
        switch (boardState.status) {
        case 0:
            distributeBtn.setText("分发");
            ableOperate = true;
            buttonPanel.setVisibility(VISIBLE);
            textCallback.setVisibility(INVISIBLE);
            textStage.setText("出卷阶段");
            textStudentName.setVisibility(INVISIBLE);
            break;
        case 2:
            distributeBtn.setText("再次分发");
            if (isTeacher()) {
                ableOperate = true;
                textCallback.setVisibility(INVISIBLE);
                buttonPanel.setVisibility(VISIBLE);
            } else {
                ableOperate = false;
                textCallback.setVisibility(VISIBLE);
                buttonPanel.setVisibility(INVISIBLE);
            }
            textStage.setText("阅卷阶段");
            textStudentName.setVisibility(VISIBLE);
            break;
        case 3:
            distributeBtn.setText("收回");
            textCallback.setVisibility(INVISIBLE);
            if (isTeacher() || hasPermission) {
                ableOperate = true;
                buttonPanel.setVisibility(VISIBLE);
            } else {
                ableOperate = false;
                buttonPanel.setVisibility(INVISIBLE);
            }
            textStage.setText("答卷阶段");
            textStudentName.setVisibility(isTeacher() || !hasPermission ? VISIBLE : INVISIBLE);
            break;
        }
        setVisibility(VISIBLE);
    }

    // 用户界面触发的
    @Override
    public void showToolView(Float fw, Float fh, Float fx, Float fy) { // 仅老师可用
        // Null arguments keep the stored size and position. The shown board becomes the teacher's
        // own board.
        if (isTeacher()) {
            // 变量设置
            boardState.status = 0;
            boardState.uuid = DataManager.getInstance().getIntUserId();
            boardShowUuid = boardState.uuid;
            setLayout(fw, fh);
            translatePercentXY(fx, fy);
            setStyle();
        }
    }

    /**
     * The recipient ids, owner, board content and rect are filled before setStyle and the JNI
     * start, so the message carries them. The content is then also sent under "-" plus the teacher
     * id; teacher 5 gives "-5".
     */
    private void teacherDistribute() {
        boardState.status = 3;
        boardState.uuids = getStringUuidList();
        boardState.uuid = DataManager.getInstance().getIntTeacherId();
        boardState.boardInfo = blackBoardView.getEntitiesString(false);
        boardState.rect = ToolRect.convert2String(boardState.toolRect);
        setStyle();
        JniManager.getInstance().sendStartLittleBoardState(
            LittleToolsContainer.MSG_BOARD_TYPE_PEN,
            boardState.uuids,
            boardState.uuid,
            boardState.rect,
            boardState.boardInfo
        );
        sendPenBoardData();
        sendBoardContentData(LittleToolsContainer.DATA_BOARD_TYPE_PEN, boardState.boardInfo,
            String.valueOf(-boardState.uuid));
    }



    /**
     * Shows the board of boardState.uuid, which is the owner last chosen through
     * onPenLittleBoardChange or the one set at the start.
     */
    private void takeBackPenBoard(LittleToolsContainer toolsContainer) {
        setStyle();
        changeLittleBoard(toolsContainer, boardState.uuid);
    }

    private void restartPenBoard(LittleToolsContainer toolsContainer) {
        setStyle();
        // A recipient shows their own copy; others show the owner in boardState.uuid.
        int uuid = hasPermission ? DataManager.getInstance().getIntUserId() : boardState.uuid;
        changeLittleBoard(toolsContainer, uuid);
    }


    @Override
    public void closeToolView() {
        boardState.status = -1;
        boardState.boardInfo = null;
        listMap.clear();
        blackBoardView.removeAllViews();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public BoardState getBoardState() {
        return boardState;
    }

    @Override
    public void setLayout(Float fw, Float fh) {
        if (fw != null && fh != null) {
            boardState.toolRect.w = fw;
            boardState.toolRect.h = fh;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        ViewGroup parent = (ViewGroup) getParent();
        if (lp != null && parent != null) {
            lp.width = (int) (boardState.toolRect.w * parent.getWidth());
            lp.height = (int) (boardState.toolRect.h * parent.getHeight() + margin * 2);
            setLayoutParams(lp);
        }
    }

    /**
     * Null keeps the current board; otherwise the string is parsed by BlackBoardView.convertBoard
     * and shown.
     */
    public void setBoardInfo(String boardInfo) {
        if (boardInfo != null) {
            blackBoardView.setBoardInfo(BlackBoardView.convertBoard(boardInfo));
        }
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
    public void onPenTypeChange(PenMode penMode) {
        this.penMode = penMode;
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
        return ableOperate;
    }

    @Override
    public boolean isPenLittleBoardView() {
        return true;
    }

    @Override
    public boolean isTranslateAble() {
        return false;
    }

    private boolean isTeacher() {
        return DataManager.getInstance().isTeacher();
    }

    public int getBoardShowUuid() {
        return boardShowUuid;
    }

    public void attachInputView(View inputView) {
        blackBoardView.attachInputView(inputView);
    }

    /**
     * Returns the live map rather than a copy, so callers can add per-board lists that the event
     * handlers then keep updated.
     */
    public Map<String, List<PositionDataEntity>> getListMap() {
        return listMap;
    }
}
