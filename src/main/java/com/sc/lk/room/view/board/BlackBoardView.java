/*
 * Holds a whiteboard whose children are pen strokes, texts and images, each tied to an entity
 * keyed by a view level and placed in fractions of the board's size. Touches are read by the
 * provider's mode: pen draws and streams points, text starts a label fed from the attached input,
 * and select toggles and drags views. Each local edit is sent through JniManager and schedules one
 * save of the whole board. The methods for the room's changes apply them without sending or
 * saving, and getFullData reloads the saved content through convertBoard and setBoardInfo.
 */
package com.sc.lk.room.view.board;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.entity.ShapeColor;
import com.sc.lk.room.entity.data.ColorSizeDataEntity;
import com.sc.lk.room.entity.data.FileDataEntity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.entity.data.PositionDataEntity;
import com.sc.lk.room.entity.data.TextDataEntity;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.utils.JsonChecker;
import com.sc.lk.room.view.ColorSizeChooseView;
import com.sc.lk.room.entity.FullInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The whiteboard: pen strokes, texts (typed into the attached input view) and images, each a child placed in
 * fractions of the board. Drawn by touch as the provider's mode says; each local change is sent to the room
 * and the board's content saved (workbench, type "7", by notation level); the room's changes are applied.
 */
public class BlackBoardView extends FrameLayout implements TextWatcher {
    /**
     * Sent as "type" both when saving and when querying, so the two calls address the same stored
     * content.
     */
    public static final String CONTENT_TYPE = "7";
    /**
     * Stamped onto every new entity and sent with every room message and save, which keeps the
     * boards' data apart.
     */
    private String notationLevel = "0";
    private ColorSizeChooseView chooser;
    private OperateModeProvider provider;
    private EditText inputView;
    private DrawTextView editing;
    private DrawPathView drawing;
    /**
     * Holds strokes others are still drawing, keyed by view level. They are left out of the saved
     * content and replaced when the finished path arrives.
     */
    private final Map<String, DrawPathView> liveStrokes = new HashMap<>();
    /**
     * Holds the press position and the previous event position. moved is measured from the press,
     * while select-mode dragging is measured from the previous event.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;
    /**
     * Static, so two levels made in the same millisecond still differ, even on different boards.
     */
    private static int sequence;
    /**
     * A single Runnable instance, so removeCallbacks in changed can cancel a save already posted.
     */
    private final Runnable saver = this::saveFullData;

    public BlackBoardView(Context context) {
        super(context);
    }

    public BlackBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotationLevel(String level) {
        notationLevel = level;
    }

    public String getNotationLevel() {
        return notationLevel;
    }

    public void setProvider(ColorSizeChooseView chooser, OperateModeProvider provider) {
        this.chooser = chooser;
        this.provider = provider;
    }

    /** The shared text input: what is typed there goes into the text this board is writing. */
    public void attachInputView(View view) {
        inputView = (EditText) view;
        inputView.addTextChangedListener(this);
    }

    private static String newViewLevel() {
        // Joins user id, time and counter with dashes, e.g. "12-<millis>-3" for the third level
        // this process made.
        return DataManager.getInstance().getIntUserId() + "-" + System.currentTimeMillis() + "-" + (++sequence);
    }

    /**
     * Returns the child so callers can keep it or chain reset on it.
     */
    private <T extends View> T add(T child, int width, int height) {
        addView(child, new LayoutParams(width, height));
        return child;
    }

    /**
     * Scans children in order; the first child whose entity has this level wins, and null means
     * none matched.
     */
    private View findByLevel(String level) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PositionDataEntity entity = entityOf(child);
            if (entity != null && level.equals(entity.viewLevel)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Null for any child that is not one of the three board view types, so callers skip it.
     */
    private static PositionDataEntity entityOf(View child) {
        if (child instanceof DrawTextView) {
            return ((DrawTextView) child).getTextDataEntity();
        } else if (child instanceof DrawPathView) {
            return ((DrawPathView) child).entity;
        } else if (child instanceof DrawImageView) {
            return ((DrawImageView) child).entity;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to views behind the board. The chooser is read in pen
        // and text mode, so setProvider must have supplied it.
        if (provider == null || !provider.ableOperate() || provider.getOperateMode() == OperateModeProvider.OperateMode.SCROLL) {
            return false;
        }
        OperateModeProvider.OperateMode mode = provider.getOperateMode();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (mode == OperateModeProvider.OperateMode.PEN) {
                    startStroke(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moved means a Manhattan distance from the press over 8 px: 5 across and 4 down
                // gives 9. The |= keeps it true for the rest of the gesture, even if the finger
                // comes back.
                moved |= Math.abs(x - downX) + Math.abs(y - downY) > 8;
                if (mode == OperateModeProvider.OperateMode.PEN) {
                    strokeTo(x, y, 1);
                } else if (mode == OperateModeProvider.OperateMode.SELECT && moved) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child.isSelected()) {
                            // Shifts by the step since the previous event, so every selected child
                            // moves as far as the finger.
                            child.setTranslationX(child.getTranslationX() + x - lastX);
                            child.setTranslationY(child.getTranslationY() + y - lastY);
                        }
                    }
                }
                // Updated in every mode, so the next step is measured from here.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == OperateModeProvider.OperateMode.PEN) {
                    endStroke();
                } else if (mode == OperateModeProvider.OperateMode.TEXT && !moved) {
                    beginText(x, y);
                } else if (mode == OperateModeProvider.OperateMode.SELECT) {
                    if (moved) {
                        // A drag commits the new positions; a tap toggles the view under the
                        // finger.
                        sendMoved();
                    } else {
                        selectAt(x, y);
                    }
                }
                return true;
        }
        return false;
    }

    private void startStroke(float x, float y) {
        PenDataEntity entity = new PenDataEntity();
        entity.viewLevel = newViewLevel();
        entity.notationLevel = notationLevel;
        entity.lineWidth = String.valueOf(chooser.getPenSize());
        entity.shapeColor = ShapeColor.color2argb(chooser.getPenColor());
        // The child covers the whole board, so points stored as fractions of the board map back
        // onto it.
        drawing = add(new DrawPathView(getContext(), entity), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The first point goes out with penType 0, which onPenWrite on the receiving side takes as
        // a stroke's start; later points use 1.
        strokeTo(x, y, 0);
    }

    private void strokeTo(float x, float y, int penType) {
        if (drawing == null) {
            return;
        }
        // Points are stored and sent as fractions: x 200 on an 800 px board becomes 0.25, so
        // boards of other sizes draw it in the same place.
        drawing.addPoint(x / getWidth(), y / getHeight());
        ColorSizeDataEntity point = new ColorSizeDataEntity();
        point.notationLevel = notationLevel;
        point.viewLevel = drawing.entity.viewLevel;
        point.lineWidth = drawing.entity.lineWidth;
        point.shapeColor = drawing.entity.shapeColor;
        point.x = x / getWidth();
        point.y = y / getHeight();
        // Each point is sent at once, so others see the stroke while it is drawn.
        JniManager.getInstance().sendPenWrite(notationLevel, penType, point);
    }

    private void endStroke() {
        if (drawing != null) {
            // The finished path is sent whole, and receivers swap their live drawing for it in
            // onPenPath.
            JniManager.getInstance().sendPenPath(notationLevel, drawing.entity);
            drawing = null;
            changed();
        }
    }

    private void beginText(float x, float y) {
        // Closes the previous text first, so only one text takes typing and an empty one is
        // removed.
        endText();
        TextDataEntity entity = new TextDataEntity();
        entity.viewLevel = newViewLevel();
        entity.notationLevel = notationLevel;
        entity.lineWidth = String.valueOf(chooser.getTextSize());
        entity.shapeColor = ShapeColor.color2argb(chooser.getTextColor());
        entity.wordContent = "";
        entity.isWriteBegin = true;
        entity.x = x / getWidth();
        entity.y = y / getHeight();
        editing = add(new DrawTextView(getContext()), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editing.inputTextBegin(entity);
        // Places the new view from the entity's fractions of the board.
        editing.reset(getWidth(), getHeight());
        if (inputView != null) {
            // Clears what the previous text left in the shared input and shows the input for
            // typing.
            inputView.setText("");
            inputView.setVisibility(VISIBLE);
            inputView.requestFocus();
        }
    }

    /** Ends the text being typed; an empty one is dropped, here and on the other boards. */
    private void endText() {
        if (editing != null && editing.getTextDataEntity().wordContent.isEmpty()) {
            removeView(editing);
            // The text's level may already have gone to the room, so the other boards are told to
            // delete it as well.
            JniManager.getInstance().sendDeleteViews(notationLevel, Collections.singletonList(editing.getTextDataEntity().viewLevel));
            changed();
        }
        // Cleared whatever the content, so later typing no longer changes the ended text.
        editing = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing while no text is being written is ignored, e.g. after setBoardInfo.
        if (editing == null) {
            return;
        }
        TextDataEntity entity = editing.getTextDataEntity();
        TextDataEntity next = new TextDataEntity();
        // The whole input, not just the change, becomes the text's content.
        next.wordContent = s.toString();
        // True only while the text had no words before this change.
        next.isWriteBegin = entity.wordContent.isEmpty();
        editing.inputTextGoOn(next);
        JniManager.getInstance().sendText(notationLevel, entity);
        changed();
    }

    private void selectAt(float x, float y) {
        // Runs backwards so the last added child, drawn on top, is hit first; only that one is
        // toggled.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof DrawBaseView) {
                android.graphics.RectF r = ((DrawBaseView) child).getContentRect();
                // The content rect is in the child's own coordinates; adding layout position plus
                // translation moves it into board coordinates.
                r.offset(child.getLeft() + child.getTranslationX(), child.getTop() + child.getTranslationY());
                if (r.contains(x, y)) {
                    child.setSelected(!child.isSelected());
                    child.invalidate();
                    return;
                }
            }
        }
    }

    private void sendMoved() {
        List<NativeEvent.ViewPosition> positions = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PositionDataEntity entity = entityOf(child);
            if (child.isSelected() && entity != null) {
                // Translation is stored as a fraction of the board: 120 px on an 800 px board
                // becomes 0.15.
                entity.x = child.getTranslationX() / getWidth();
                entity.y = child.getTranslationY() / getHeight();
                NativeEvent.ViewPosition position = new NativeEvent.ViewPosition();
                position.level = entity.viewLevel;
                position.x = entity.x;
                position.y = entity.y;
                positions.add(position);
            }
        }
        // A drag with nothing selected sends nothing and saves nothing.
        if (!positions.isEmpty()) {
            JniManager.getInstance().sendMoveViews(notationLevel, positions);
            changed();
        }
    }

    public void unSelectedAllViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
            // Invalidating makes the child redraw without its dashed selection frame.
            getChildAt(i).invalidate();
        }
    }

    /** Deletes the selected views and tells the room. */
    public void sendRemoveAllSelectedViewsMessage() {
        List<String> levels = new ArrayList<>();
        // Runs backwards so removeViewAt does not shift the children still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.isSelected() && entityOf(child) != null) {
                levels.add(entityOf(child).viewLevel);
                removeViewAt(i);
            }
        }
        if (!levels.isEmpty()) {
            JniManager.getInstance().sendDeleteViews(notationLevel, levels);
            changed();
        }
    }

    /** After a local change: the board's content is saved once this turn of the main loop is done. */
    private void changed() {
        // Removing a pending save before posting collapses several changes in one pass into one
        // save of the final content.
        removeCallbacks(saver);
        post(saver);
    }

    private void saveFullData() {
        // Saves a whole-board snapshot. send gets no callback, so the result of the save is not
        // seen here.
        ApiPost.get().host(ApiService.BASE_URL).path("rms/sys/execute").service("workbench").method("addFullInfo")
                .addParam("roomId", DataManager.getInstance().getStrRoomId())
                .addParam("type", CONTENT_TYPE)
                .addParam("info", getEntitiesString(false))
                .addParam("notationlevel", notationLevel)
                .send(null);
    }

    /** Loads this board's saved content and shows it. */
    public void getFullData() {
        ApiPost.get().host(ApiService.BASE_URL).path("rms/sys/execute").service("workbench").method("queryFullInfo")
                .addParam("roomId", DataManager.getInstance().getStrRoomId())
                .addParam("notationlevel", notationLevel)
                .addParam("type", CONTENT_TYPE)
                .send(new ApiPost.Callback() {
                    @Override
                    public void onSuccess(ApiPost apiPost, String result) {
                        // A failed check, missing info or an error leaves the board as it is.
                        JsonChecker.CheckResult cr = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
                        FullInfo info = cr.isSuccess ? FullInfo.info2t(cr.body, FullInfo.class) : null;
                        if (info != null && info.info != null) {
                            setBoardInfo(convertBoard(info.info));
                        }
                    }

                    @Override
                    public void onError(ApiPost apiPost, Throwable e) {
                    }
                });
    }

    /** The board's views as the text convertBoard reads (only the selected ones if selectedOnly). */
    public String getEntitiesString(boolean selectedOnly) {
        List<PositionDataEntity> entities = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PositionDataEntity entity = entityOf(child);
            // Others' live strokes are left out, since their finished paths arrive separately.
            // Order follows the children, so the top view comes last.
            if (entity != null && !liveStrokes.containsValue(child) && (!selectedOnly || child.isSelected())) {
                entities.add(entity);
            }
        }
        return JSON.toJSONString(entities);
    }

    /** The entities of a board's content text; an empty list for none. */
    public static List<PositionDataEntity> convertBoard(String boardJson) {
        List<PositionDataEntity> list = new ArrayList<>();
        // A null input gives an empty list.
        JSONArray array = boardJson == null ? null : JSON.parseArray(boardJson);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                String type = o.getString("viewType");
                // viewType picks the class. An unknown type yields a plain PositionDataEntity,
                // which setBoardInfo skips.
                list.add(o.toJavaObject(PositionDataEntity.TYPE_PEN.equals(type) ? PenDataEntity.class
                        : PositionDataEntity.TYPE_TEXT.equals(type) ? TextDataEntity.class
                        : PositionDataEntity.TYPE_FILE.equals(type) ? FileDataEntity.class : PositionDataEntity.class));
            }
        }
        return list;
    }

    /** Shows these entities in place of the board's views. */
    public void setBoardInfo(List<PositionDataEntity> entities) {
        // Also drops the text being written. Entities are added in list order, so later ones draw
        // on top.
        removeAllViews();
        editing = null;
        for (PositionDataEntity entity : entities) {
            if (entity instanceof PenDataEntity) {
                onPenPath((PenDataEntity) entity);
            } else if (entity instanceof TextDataEntity) {
                onText((TextDataEntity) entity);
            } else if (entity instanceof FileDataEntity) {
                onShareImage((FileDataEntity) entity);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Children keep their places as fractions, so each one recomputes its pixels from the new
        // size.
        for (int i = 0; i < getChildCount(); i++) {
            // Not through entityOf: a text reads its place back from the view, which the new size falsifies.
            if (getChildAt(i) instanceof DrawBaseView) {
                ((DrawBaseView) getChildAt(i)).reset(w, h);
            }
        }
    }

    // The room's changes.

    public void translationAllViews(List<NativeEvent.ViewPosition> positions) {
        for (NativeEvent.ViewPosition position : positions) {
            View child = findByLevel(position.level);
            if (child != null) {
                // Unknown levels are skipped. The entity keeps the fractions, so a later resize or
                // save uses them; 0.15 on an 800 px board gives 120 px.
                entityOf(child).x = position.x;
                entityOf(child).y = position.y;
                child.setTranslationX((float) (position.x * getWidth()));
                child.setTranslationY((float) (position.y * getHeight()));
            }
        }
    }

    /** Begins or goes on with a text. */
    public void onText(TextDataEntity entity) {
        View child = findByLevel(entity.viewLevel);
        // A known text is continued; an unknown level starts a new one.
        if (child instanceof DrawTextView) {
            ((DrawTextView) child).inputTextGoOn(entity);
        } else {
            DrawTextView text = add(new DrawTextView(getContext()), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text.inputTextBegin(entity);
            text.reset(getWidth(), getHeight());
        }
    }

    /** A point of a stroke being drawn elsewhere: penType 0 begins it. */
    public void onPenWrite(int penType, ColorSizeDataEntity point) {
        DrawPathView stroke = liveStrokes.get(point.viewLevel);
        // A point for an unknown level also starts a stroke, so a stroke whose first point was
        // missed still shows.
        if (penType == 0 || stroke == null) {
            PenDataEntity entity = new PenDataEntity();
            entity.viewLevel = point.viewLevel;
            entity.notationLevel = point.notationLevel;
            entity.lineWidth = point.lineWidth;
            entity.shapeColor = point.shapeColor;
            stroke = add(new DrawPathView(getContext(), entity), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            liveStrokes.put(point.viewLevel, stroke);
        }
        // Points arrive as fractions of the sender's board.
        stroke.addPoint((float) point.x, (float) point.y);
    }

    /** A finished stroke, in place of its live drawing. */
    public void onPenPath(PenDataEntity entity) {
        // The live drawing, if any, gives way to the finished path; without one, the path is
        // simply added.
        DrawPathView live = liveStrokes.remove(entity.viewLevel);
        if (live != null) {
            removeView(live);
        }
        add(new DrawPathView(getContext(), entity), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).reset(getWidth(), getHeight());
    }

    public void onShareImage(FileDataEntity entity) {
        // Added at 0×0; reset sizes it from the entity's fractions of the board.
        DrawImageView image = add(new DrawImageView(getContext(), entity), 0, 0);
        image.reset(getWidth(), getHeight());
    }

    public void onViewScale(String viewLevel, float scaleW, float scaleH, double x, double y) {
        View child = findByLevel(viewLevel);
        if (child instanceof DrawImageView) {
            FileDataEntity entity = ((DrawImageView) child).entity;
            // Size is multiplied, e.g. width 0.2 with scaleW 1.5 becomes 0.3, while x and y
            // replace the position outright.
            entity.width *= scaleW;
            entity.height *= scaleH;
            entity.x = x;
            entity.y = y;
            ((DrawImageView) child).reset(getWidth(), getHeight());
        }
    }

    public void removeIndexViews(List<String> viewLevels) {
        // Applies the room's deletions without sending or saving; unknown levels are skipped.
        for (String level : viewLevels) {
            View child = findByLevel(level);
            if (child != null) {
                removeView(child);
            }
        }
    }
}
