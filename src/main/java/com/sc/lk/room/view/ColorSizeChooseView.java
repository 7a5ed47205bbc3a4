/*
 * Inflates the picker's layout and wires its size and colour views through the id arrays in
 * ResourceConstants. The pen and the text each keep their own size index and colour, and textMode
 * decides which pair a click changes and which pair is marked. A click stores the new value, tells
 * the listener through the matching pen or text callback and then redraws the marks. setPenMode
 * and setTextMode only switch the pair and redraw, with no listener call.
 */
package com.sc.lk.room.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sc.lk.education.R;
import com.sc.lk.room.view.board.OperateModeProvider;

/** The pen and text picker: four sizes and twelve colours, kept apart for the pen and the text. */
public class ColorSizeChooseView extends LinearLayout implements View.OnClickListener {
    private OnChooseChangeListener listener;
    private boolean textMode;
    /**
     * Indices into PEN_SIZES and TEXT_SIZES, both starting at the second size; both colours start
     * at palette entry 3.
     */
    private int penSizeIndex = 1, textSizeIndex = 1;
    private int penColor = ResourceConstants.COLOR_SIZE_CHOOSE_COLORS[3];
    private int textColor = ResourceConstants.COLOR_SIZE_CHOOSE_COLORS[3];

    public interface OnChooseChangeListener {
        void onPenColorChange(int color);

        void onTextColorChange(int color);

        void onPenSizeChange(int size);

        void onTextSizeChange(int size);

        void onPenTypeChange(OperateModeProvider.PenMode penType);
    }

    public ColorSizeChooseView(Context context) {
        super(context);
        init();
    }

    public ColorSizeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_color_size_choose, this, true);
        // Size view i gets pen background i, so the background array must be at least as long as
        // the id array.
        for (int i = 0; i < ResourceConstants.COLOR_SIZE_CHOOSE_SIZE_IDS.length; i++) {
            View size = findViewById(ResourceConstants.COLOR_SIZE_CHOOSE_SIZE_IDS[i]);
            size.setBackgroundResource(ResourceConstants.COLOR_SIZE_CHOOSE_PEN_BACKGROUND_RES_IDS[i]);
            size.setOnClickListener(this);
        }
        for (int i = 0; i < ResourceConstants.COLOR_SIZE_CHOOSE_COLOR_IDS.length; i++) {
            findViewById(ResourceConstants.COLOR_SIZE_CHOOSE_COLOR_IDS[i]).setOnClickListener(this);
        }
        // textMode starts false, so the first marks show the pen's choice.
        showChoice();
    }

    public void setOnChooseChangeListener(OnChooseChangeListener listener) {
        this.listener = listener;
    }

    public int getPenSize() {
        return ResourceConstants.PEN_SIZES[penSizeIndex];
    }

    public int getPenColor() {
        return penColor;
    }

    public int getTextSize() {
        return ResourceConstants.TEXT_SIZES[textSizeIndex];
    }

    public int getTextColor() {
        return textColor;
    }

    public void setPenMode() {
        textMode = false;
        showChoice();
    }

    public void setTextMode() {
        textMode = true;
        showChoice();
    }

    /** Marks the chosen size and colour of the current mode. */
    private void showChoice() {
        // Only the current mode's pair is marked; the other mode's choice is kept but not shown
        // until the mode switches back.
        int sizeIndex = textMode ? textSizeIndex : penSizeIndex;
        int color = textMode ? textColor : penColor;
        for (int i = 0; i < ResourceConstants.COLOR_SIZE_CHOOSE_SIZE_IDS.length; i++) {
            findViewById(ResourceConstants.COLOR_SIZE_CHOOSE_SIZE_IDS[i]).setSelected(i == sizeIndex);
        }
        for (int i = 0; i < ResourceConstants.COLOR_SIZE_CHOOSE_COLOR_IDS.length; i++) {
            int c = ResourceConstants.COLOR_SIZE_CHOOSE_COLORS[i];
            // A fresh drawable per dot on each redraw, since the stroke depends on the chosen
            // colour: the chosen one gets a 6 px blue ring and the others a 1 px grey one.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(c);
            dot.setStroke(c == color ? 6 : 1, c == color ? 0xFF1E7FE0 : 0xFFCCCCCC);
            View view = findViewById(ResourceConstants.COLOR_SIZE_CHOOSE_COLOR_IDS[i]);
            view.setBackground(dot);
            // Selection matches by colour value, so a colour that appears twice in the palette
            // marks both dots.
            view.setSelected(c == color);
        }
    }

    @Override
    public void onClick(View v) {
        // Both loops always run and showChoice runs last, so a click on a view that matches no id
        // only redraws.
        for (int i = 0; i < ResourceConstants.COLOR_SIZE_CHOOSE_SIZE_IDS.length; i++) {
            if (v.getId() == ResourceConstants.COLOR_SIZE_CHOOSE_SIZE_IDS[i]) {
                if (textMode) {
                    textSizeIndex = i;
                } else {
                    penSizeIndex = i;
                }
                // The choice is stored whether or not a listener is set.
                if (listener != null) {
                    if (textMode) {
                        listener.onTextSizeChange(getTextSize());
                    } else {
                        listener.onPenSizeChange(getPenSize());
                    }
                }
            }
        }
        for (int i = 0; i < ResourceConstants.COLOR_SIZE_CHOOSE_COLOR_IDS.length; i++) {
            if (v.getId() == ResourceConstants.COLOR_SIZE_CHOOSE_COLOR_IDS[i]) {
                // The colour is taken at the same index as the clicked id, so COLORS must be at
                // least as long as COLOR_IDS.
                int color = ResourceConstants.COLOR_SIZE_CHOOSE_COLORS[i];
                if (textMode) {
                    textColor = color;
                } else {
                    penColor = color;
                }
                if (listener != null) {
                    if (textMode) {
                        listener.onTextColorChange(color);
                    } else {
                        listener.onPenColorChange(color);
                    }
                }
            }
        }
        showChoice();
    }
}
