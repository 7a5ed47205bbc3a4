/*
 * Hosts the classroom's small tools (text board, pen board, timer, rush-answer and random picker)
 * in one frame, scales three of them to the tool area, and keeps every tool's state in step with
 * the server. Tools report changes through the listener callbacks, which post snapshots through
 * addFullInfo, while a background timer posts both boards' full content every ten seconds until
 * stopTimer is called. getHistory queues one query for the state of types 5, 8, 10, 11, 12 and 13,
 * and onSuccess routes each reply by its request-code tag. Layer order and tool states are
 * restored together, single-type content replies trigger change queries, and change records are
 * replayed through the room event.
 */
package com.sc.lk.room.view.littleboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.entity.FullInfo;
import com.sc.lk.room.event.EventInfo;
import com.sc.lk.room.utils.JsonChecker;
import com.sc.lk.room.utils.ViewUtils;
import com.sc.lk.room.view.ClockView;
import com.sc.lk.room.view.board.BlackBoardView;
import com.sc.lk.room.view.littleboard.entity.BoardState;
import com.sc.lk.room.view.littleboard.entity.TimerState;
import com.sc.lk.room.view.littleboard.entity.ToolIndex;
import com.sc.lk.room.view.littleboard.entity.ToolRect;
import com.sc.lk.room.view.littleboard.entity.ToolState;
import com.sc.lk.room.view.tools.RandomSelectView;
import com.sc.lk.room.view.tools.RushAnswerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves three roles: HTTP callback for its own queries, Runnable that getHistory posts to the UI
 * queue, and the ToolsDataListener that init registers with all five tool views.
 */
public class LittleToolsContainer extends FrameLayout implements ApiPost.Callback, Runnable, ToolsDataListener {
    private static final String TAG = "LittleToolsContainer";
    public RandomSelectView randomSelectView;
    public RushAnswerView rushAnswerView;
    public TextBoardView textBoardView;
    public PenBoardView penBoardView;
    public ClockView timerView;

    //每十秒发送一次小黑板全量数据
    private static final int TIMER_PERIOD = 10 * 1000;
    /**
     * Data type codes used on the server for board content, as opposed to the message type codes
     * below that arrive in live board messages.
     */
    public static final String DATA_BOARD_TYPE_TEXT = "6";
    public static final String DATA_BOARD_TYPE_PEN = "7";
    public static final int MSG_BOARD_TYPE_TEXT = 2;
    public static final int MSG_BOARD_TYPE_PEN = 1;
    /**
     * java.util.Timer runs its task on its own background thread named after TAG, not on the UI
     * thread.
     */
    private Timer timer;
    private PostTimerTask timerTask;

    /**
     * Must be set through setRoomNativeEvent before any change query reply is handled, because
     * handleChangeHistory calls it directly.
     */
    private RoomActivity.RoomNativeEvent event;

    private class PostTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread every TIMER_PERIOD.
            sendLittleBoardFullData();
        }
    }


    public LittleToolsContainer(Context context) {
        super(context);
        init();
    }

    public LittleToolsContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Attaching to this frame makes the tool views its children, so the findViewById calls
        // below and the child walk in sendIndexData can see them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_little_tools_container, this, true);

        timer = new Timer(TAG);
        timerTask = new PostTimerTask();

        textBoardView = findViewById(R.id.textBoardView);
        textBoardView.setOnOperateListener(this);

        penBoardView = findViewById(R.id.penBoardView);
        penBoardView.setOnOperateListener(this);

        // The first upload happens one period after construction, then repeats until stopTimer
        // cancels both task and timer.
        timer.schedule(timerTask, TIMER_PERIOD, TIMER_PERIOD);

        // Index 0 of the returned size is taken as the tool area width.
        int toolsSize[] = ViewUtils.getToolsViewContainerSize();
        int toolsWidth = toolsSize[0];

        //抢答器宽度为工具区宽度的15%
        rushAnswerView = findViewById(R.id.rushAnswerView);
        rushAnswerView.setOnOperateListener(this);
        float beforSize = rushAnswerView.getLayoutParams().width;//原始尺寸
        float afterSize = toolsWidth * 0.15f;
        // Example: a layout width of 200 and a tool area 1000 wide give 150 after, so the view is
        // scaled by 0.75. The layout width must be a fixed positive size for this ratio to make
        // sense.
        scaleView(rushAnswerView, beforSize, afterSize);

        //随机选择器宽度为工具区宽度的18%
        randomSelectView = findViewById(R.id.randomSelectView);
        randomSelectView.setOnOperateListener(this);
        beforSize = randomSelectView.getLayoutParams().width;
        afterSize = toolsWidth * 0.18f;
        scaleView(randomSelectView, beforSize, afterSize);

        //计时器宽度为工具区宽度的20%
        timerView = findViewById(R.id.timerView);
        timerView.setOnOperateListener(this);
        beforSize = timerView.getLayoutParams().width;
        afterSize = toolsWidth * 0.2f;
        scaleView(timerView, beforSize, afterSize);

        //老师显示
        initTestBtn(DataManager.getInstance().isTeacher());

    }

    private void initTestBtn(boolean isShow) {
        if (isShow) {
            View testTimerBtn = findViewById(R.id.testTimerBtn);
            View testRandomSelectBtn = findViewById(R.id.testRandomSelectBtn);
            View testRushAnswerBtn = findViewById(R.id.testRushAnswerBtn);
            View testPenBoardBtn = findViewById(R.id.testPenBoardBtn);
            View testTextBoardBtn = findViewById(R.id.testTextBoardBtn);
            OnClickListener clickListener = new OnClickListener() {

                @Override
                @SuppressLint("NonConstantResourceId")
                public void onClick(View v) {
                    int id = v.getId();
                    // Each button forwards its click to the matching tool's own onClick. The lint
                    // suppression is needed because resource ids are not treated as constants in
                    // every module type.
                    switch (id) {
                        case R.id.testTimerBtn:
                            //时钟
                            timerView.onClick(testTimerBtn);
                            break;
                        case R.id.testRandomSelectBtn:
                            //选人
                            randomSelectView.onClick(testRandomSelectBtn);
                            break;
                        case R.id.testRushAnswerBtn:
                            //抢答
                            rushAnswerView.onClick(testRushAnswerBtn);
                            break;
                        case R.id.testPenBoardBtn:
                            //画笔
                            penBoardView.onClick(testPenBoardBtn);
                            break;
                        case R.id.testTextBoardBtn:
                            //文字
                            textBoardView.onClick(testTextBoardBtn);
                            break;
                    }
                }
            };
            testTimerBtn.setOnClickListener(clickListener);
            testRandomSelectBtn.setOnClickListener(clickListener);
            testRushAnswerBtn.setOnClickListener(clickListener);
            testPenBoardBtn.setOnClickListener(clickListener);
            testTextBoardBtn.setOnClickListener(clickListener);
        } else {
            findViewById(R.id.testBtnContainer).setVisibility(GONE);
        }
    }

    private void scaleView(View v, float beforSize, float afterSize) {
        // One ratio for both axes keeps the aspect ratio; a pivot of 0,0 keeps the top-left corner
        // in place while the view grows or shrinks.
        float scaleXY = afterSize / beforSize;
        v.setPivotX(0);
        v.setPivotY(0);
        v.setScaleX(scaleXY);
        v.setScaleY(scaleXY);
    }

    @Override
    public void run() {
        // The comma in the type list makes getFullData send it as typeStr and tag it
        // REQUEST_CODE_STATE, so the reply goes to handleStateHistory; no notationlevel is sent.
        getFullData("5,8,10,11,12,13", null);
    }

    public void getHistory() {
        // Posting defers the query to the UI message queue instead of sending it during the
        // caller's current work.
        post(this);
    }

    public void stopTimer() {
        // Both fields are nulled afterwards, so this must be called only once, and a cancelled
        // Timer cannot be scheduled again.
        timerTask.cancel();
        timerTask = null;
        timer.cancel();
        timer = null;
    }

    public void setRoomNativeEvent(RoomActivity.RoomNativeEvent event) {
        this.event = event;
    }

    //接收小黑板数据
    public void onLittleBoard(JSONObject json) {
        // getIntValue yields 0 when "type" is missing, so any message whose type is not 1 goes to
        // the text board.
        int type = json.getIntValue("type");
        if (type == MSG_BOARD_TYPE_PEN) {
            //画笔
            penBoardView.onToolMessage(json);
        } else {
            //文字
            textBoardView.onToolMessage(json);
        }
    }

    public void onLittleBoardChange(int type, int notationlevel) {
        // Same routing rule as onLittleBoard; this container is passed so the board can report
        // back through the listener.
        if (type == MSG_BOARD_TYPE_PEN) {
            //画笔
            penBoardView.onPenLittleBoardChange(this, notationlevel);
        } else {
            //文字
            textBoardView.onTextLittleBoardChange(this, notationlevel);
        }
    }

    /**
     * 使用用户id的负值
     */
    public static String getLittleBoardViewUuid() {
        // Example: user id 123 gives "-123", which sendLittleBoardFullData sends as the text
        // board's notationlevel.
        return String.valueOf(-DataManager.getInstance().getIntUserId());
    }

    private void sendFullData(final String type, final String info, final String notationlevel) {
        Log.e("FullData", "type=" + type + "--info=" + info);
        // Fire-and-forget upload: send is given no callback, so neither success nor failure is
        // seen here.
        ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("workbench")
                .method("addFullInfo")
                .addParam("roomId", DataManager.getInstance().getStrRoomId())
                .addParam("type", type)
                .addParam("info", info)
                .addParam("notationlevel", notationlevel)
                .send(null);
    }

    @Override
    public void sendBoardContentData(String type, String content, String id) {
        // The board content id is passed as the notationlevel parameter.
        sendFullData(type, content, id);
    }

    public void getFullData(String type, String notationlevel) {
        ApiPost apiPost = ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("workbench")
                .method("queryFullInfo")
                .addParam("roomId", DataManager.getInstance().getStrRoomId());
        // notationlevel is optional; the state query in run passes null and omits it.
        if (notationlevel != null) {
            apiPost.addParam("notationlevel", notationlevel);
        }
        // Example: "5,8,10" is sent as typeStr with REQUEST_CODE_STATE, while "6" is sent as type
        // with REQUEST_CODE_CONTENT; onSuccess reads this tag and the type and notationlevel
        // params back from the request.
        if (type.contains(",")) {
            apiPost.addParam("typeStr", type)
                    .addTag("requestCode", REQUEST_CODE_STATE);
        } else {
            apiPost.addParam("type", type)
                    .addTag("requestCode", REQUEST_CODE_CONTENT);
        }

        apiPost.send(this);
    }

    private void getChangeData(String dateLine, int type, String id) {
        ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("workbench")
                .method("queryChangeInfo")
                .addParam("dateLine", dateLine)
                .addParam("roomId", DataManager.getInstance().getStrRoomId() + type + id)
                .addTag("requestCode", REQUEST_CODE_CHANGE)
                .send(this);
    }

    private void sendLittleBoardFullData() {
        // Called on the timer thread; each board is uploaded only when it returns non-null data.
        // The pen board is keyed by the negative of its shown uuid, so uuid 5 becomes "-5".
        String data = textBoardView.getTextLittleBoardStringFullData();
        if (data != null) {
            sendFullData(DATA_BOARD_TYPE_TEXT, data, getLittleBoardViewUuid());
        }
        data = penBoardView.getPenLittleBoardStringFullData();
        if (data != null) {
            sendFullData(DATA_BOARD_TYPE_PEN, data, String.valueOf(-penBoardView.getBoardShowUuid()));
        }
    }

    private static final int REQUEST_CODE_STATE = 1;//获取实时数据
    private static final int REQUEST_CODE_CONTENT = 2;//获取画板内容
    private static final int REQUEST_CODE_CHANGE = 3;//获取画板change数据

    @Override
    public void onSuccess(ApiPost request, String content) {
        Log.e("FullData", "onSuccess:result=" + content);
        JsonChecker.CheckResult cr = JsonChecker.check(JsonChecker.JsonType.HTTP, content);
        // Replies that fail the HTTP check are dropped without logging.
        if (!cr.isSuccess) {
            return;
        }
        // Every request sent with this callback (getFullData and getChangeData) carries a
        // requestCode tag, so the cast has a value to unbox.
        int requestCode = (int) request.getTag("requestCode");
        switch (requestCode) {
            case REQUEST_CODE_STATE:
                handleStateHistory(cr.body);
                break;
            case REQUEST_CODE_CONTENT:
                String type = request.getParam("type");
                String id = request.getParam("notationlevel");
                handleBoardContentHistory(type, id, cr.body);
                break;
            case REQUEST_CODE_CHANGE:
                handleChangeHistory(cr.body);
                break;
            default:
                break;
        }
    }

    /**
     * Translate codes here are 1 pen, 2 text, 3 timer, 4 rush-answer and 5 random picker, which
     * differ from the data codes 8, 5, 10, 11 and 12 used in the layer order; unknown codes are
     * ignored.
     */
    public void onLittleToolsTranslate(int type, float x, float y) {
        switch (type) {
            case 1:
                penBoardView.translatePercentXY(x, y);
                break;
            case 2:
                textBoardView.translatePercentXY(x, y);
                break;
            case 3:
                timerView.translatePercentXY(x, y);
                break;
            case 4:
                rushAnswerView.translatePercentXY(x, y);
                break;
            case 5:
                randomSelectView.translatePercentXY(x, y);
                break;
        }
    }

    /**
     * bringToFront moves the child to the end of this frame's child list, so it is drawn above the
     * others.
     */
    public void onLittleToolsTop(int type) {
        switch (type) {
            case 1:
                penBoardView.bringToFront();
                break;
            case 2:
                textBoardView.bringToFront();
                break;
            case 3:
                timerView.bringToFront();
                break;
            case 4:
                rushAnswerView.bringToFront();
                break;
            case 5:
                randomSelectView.bringToFront();
                break;
        }
    }

    @Override
    public void onError(ApiPost request, Throwable e) {
        Log.e(TAG, "onError=" + e.toString());
    }

    /**
     * Shared by sendIndexData, which rebuilds it, and handleStateHistory, which replaces it with
     * the server's copy.
     */
    private ToolIndex toolIndex;

    @Override
    public void sendIndexData() {
        if (toolIndex == null) {
            toolIndex = new ToolIndex();
        }
        if (toolIndex.order == null) {
            toolIndex.order = new ArrayList<>();
        }
        toolIndex.order.clear();
        int count = getChildCount();
        View view;
        // Walks from the last child, which is drawn on top, to the first, so the order lists the
        // topmost tool first; hidden views and views that are not tools are skipped. Example: pen
        // on top of a visible timer gives [8, 10].
        for (int i = count - 1; i >= 0; i--) {
            view = getChildAt(i);
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            if (view instanceof PenBoardView) {
                toolIndex.order.add(8);
            } else if (view instanceof TextBoardView) {
                toolIndex.order.add(5);
            } else if (view instanceof ClockView) {
                toolIndex.order.add(10);
            } else if (view instanceof RushAnswerView) {
                toolIndex.order.add(11);
            } else if (view instanceof RandomSelectView) {
                toolIndex.order.add(12);
            }
        }
        // Type 13 is the layer order record, the same code handleStateHistory looks for.
        sendFullData("13", JSONObject.toJSONString(toolIndex), null);
    }

    @Override
    public void sendToolData(int type, ToolState data) {
        // The rect string is refreshed from toolRect so the serialized state carries the current
        // position.
        data.rect = ToolRect.convert2String(data.toolRect);
        sendFullData(String.valueOf(type), JSONObject.toJSONString(data), null);
    }

    private void handleStateHistory(String body) {
        if (body == null) {
            return;
        }
        List<FullInfo> infoData = JSONArray.parseArray(body, FullInfo.class);
        if (infoData == null || infoData.isEmpty()) {
            return;
        }
        for (FullInfo data : infoData) {
            // Only the first type 13 record is used as the layer order.
            if (data.type != 13) {
                continue;
            }
            toolIndex = FullInfo.info2t(data.info, ToolIndex.class);
            if (toolIndex != null && toolIndex.order != null && !toolIndex.order.isEmpty()) {
                // Reversed so the last entry is raised first and the first entry ends up on top,
                // matching the top-first order from sendIndexData. Example: [8, 10] raises the
                // timer, then the pen, leaving the pen on top.
                for (int i = toolIndex.order.size() - 1; i >= 0; i--) {
                    int type = toolIndex.order.get(i);
                    switch (type) {
                        case 8:
                            penBoardView.bringToFront();
                            break;
                        case 5:
                            textBoardView.bringToFront();
                            break;
                        case 10:
                            timerView.bringToFront();
                            break;
                        case 11:
                            rushAnswerView.bringToFront();
                            break;
                        case 12:
                            randomSelectView.bringToFront();
                            break;
                    }
                }
            }
            // Removing inside the for-each is followed at once by break, so the iterator is not
            // advanced again; removal also keeps the order record out of the loop below.
            infoData.remove(data);
            break;
        }
        // Without a layer order, from this reply or kept from earlier, no tool state is restored.
        if (toolIndex == null || toolIndex.order == null) {
            return;
        }
        for (FullInfo data : infoData) {
            if (data.info == null) {
                //如果工具没有实时数据，忽略
                continue;
            }
            if (!toolIndex.order.contains(data.type)) {
                //有实时数据，却没有在界面图层中，忽略
                continue;
            }
            switch (data.type) {
                case 5:
                case 8:
                    BoardState boardData = FullInfo.info2t(data.info, BoardState.class);
                    boardData.toolRect = ToolRect.convert(boardData.rect);
                    // In restored history, status 1 is always replaced by 3 before the board sees
                    // it.
                    if (boardData.status == 1) {
                        boardData.status = 3;//历史数据中状态1改为3
                    }
                    switch (data.type) {
                        case 5:
                            //文字
                            textBoardView.onHistoryState(this, boardData);
                            break;
                        case 8:
                            //画笔
                            penBoardView.onHistoryState(this, boardData);
                            break;
                    }
                    break;
                case 10:
                    TimerState timerData = FullInfo.info2t(data.info, TimerState.class);
                    timerData.toolRect = ToolRect.convert(timerData.rect);
                    // The record's intime is copied into the timer state alongside the parsed
                    // info.
                    timerData.intime = data.intime;
                    timerView.onHistoryState(timerData);
                    break;
                case 11:
                    TimerState rushData = FullInfo.info2t(data.info, TimerState.class);
                    rushData.toolRect = ToolRect.convert(rushData.rect);
                    rushData.intime = data.intime;
                    rushAnswerView.onHistoryState(rushData);
                    break;
                case 12:
                    ToolState toolData = FullInfo.info2t(data.info, ToolState.class);
                    toolData.toolRect = ToolRect.convert(toolData.rect);
                    randomSelectView.onHistoryState(toolData);
                    break;

            }
        }
    }

    private void handleBoardContentHistory(String type, String id, String body) {
        String content;
        // A null parse result means no stored content, which falls back to the board's current
        // state below.
        FullInfo data = JSONObject.parseObject(body, FullInfo.class);
        if (data == null) {
            content = null;
        } else {
            content = data.info;
        }
        // Only types "6" and "7" are handled; any other type does nothing.
        switch (type) {
            case DATA_BOARD_TYPE_TEXT:
                if (content == null) {
                    //历史数据没有，用实时数据代替
                    content = textBoardView.getBoardState().boardInfo;
                }
                // The content is stored under its id and shown, then the change query asks for
                // records after the history record's intime, using 2 for text and 1 for pen. No
                // change query is sent when the content came from the live state.
                textBoardView.getEditableMap().put(id, new SpannableStringBuilder(content));
                textBoardView.setBoardInfo(content);
                if (data != null) {
                    getChangeData(data.intime, 2, id);
                }
                break;
            case DATA_BOARD_TYPE_PEN:
                if (content == null) {
                    //历史数据没有，用实时数据代替
                    content = penBoardView.getBoardState().boardInfo;
                }
                penBoardView.getListMap().put(id, BlackBoardView.convertBoard(content));
                penBoardView.setBoardInfo(content);
                if (data != null) {
                    getChangeData(data.intime, 1, id);
                }
                break;
        }
    }

    private void handleChangeHistory(String body) {
        if (body == null) {
            return;
        }
        JSONArray ja = JSONArray.parseArray(body);
        for (int i = 0; i < ja.size(); i++) {
            // Each element holds its change as a JSON string in "info"; that string is parsed and
            // forwarded with its typeId to the room event.
            String infoChange = ja.getJSONObject(i).getString("info");
            JSONObject infoJson = JSONObject.parseObject(infoChange);
            int typeId = infoJson.getIntValue("typeId");
            event.onChanged(new EventInfo(typeId, infoJson));
        }
    }

}
