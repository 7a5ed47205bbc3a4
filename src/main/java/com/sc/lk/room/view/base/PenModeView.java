/*
 * Draws a preview of the current tool, centred in the view: a filled dot for the pen, the letter A
 * for text, or a cross in select mode. Each setter stores its value and invalidates, so onDraw
 * paints from the latest mode, sizes and colours. Until init runs, padding is zero and the letter
 * takes the raw text size.
 */
package com.sc.lk.room.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The current pen's button: a dot of the pen's size and colour, an "A" of the text's size and colour, or a
 * delete cross in select mode.
 */
public class PenModeView extends View {
    /**
     * These are the three values of mode. Any value other than pen or text draws the cross.
     */
    public static final int MODE_PEN = 0, MODE_TEXT = 1, MODE_SELECT = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private int penSize, penColor, textSize, textColor;
    private float previewTextSize, padding;

    public PenModeView(Context context) {
        super(context);
    }

    public PenModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text preview's size and the inner padding, in dp (0 for the text size: that of the text). */
    public void init(int previewTextSizeDp, int paddingDp) {
        // Converts dp to pixels: at density 2, a padding of 4 dp becomes 8 px.
        float density = getResources().getDisplayMetrics().density;
        previewTextSize = previewTextSizeDp * density;
        padding = paddingDp * density;
        invalidate();
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
        invalidate();
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
        invalidate();
    }

    public void setSizeText(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setPenMode() {
        mode = MODE_PEN;
        invalidate();
    }

    public void setTextMode() {
        mode = MODE_TEXT;
        invalidate();
    }

    public void setSelectedMode() {
        mode = MODE_SELECT;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Room is half the shorter side less the padding, at least 1. A 48 px square with 8 px
        // padding gives 16. That caps the dot's radius, the letter's size (at twice room) and the
        // cross's span.
        float room = Math.max(1, Math.min(cx, cy) - padding);
        paint.setStyle(Paint.Style.FILL);
        if (mode == MODE_PEN) {
            paint.setColor(penColor);
            // The radius is the pen size clamped to 2..room: pen size 30 gives 16 in that square,
            // and pen size 1 gives 2.
            canvas.drawCircle(cx, cy, Math.min(room, Math.max(2, penSize)), paint);
        } else if (mode == MODE_TEXT) {
            paint.setColor(textColor);
            // With a preview size, the letter scales it by textSize/36, so a 24 px preview and
            // text size 18 give 12 px. Without one, the text size itself is used.
            paint.setTextSize(Math.min(room * 2, previewTextSize > 0 ? previewTextSize * textSize / 36f : textSize));
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of ascent plus descent centres the glyph vertically on
            // cy.
            canvas.drawText("A", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            paint.setColor(0xFFFD2C0A);
            paint.setStrokeWidth(Math.max(2, room / 6));
            float r = room / 2;
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
            canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
        }
    }
}
