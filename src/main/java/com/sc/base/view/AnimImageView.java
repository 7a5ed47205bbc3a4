/*
 * Shows an array of image resources one after another on a timer. startAnim resets to the first
 * frame and runs the next Runnable, which sets a frame and reposts itself every intervalTime
 * milliseconds while running is set. stopAnim and detaching from the window remove the pending
 * post.
 */
package com.sc.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image that cycles through its frames every interval while animated. */
public class AnimImageView extends ImageView {
    private int intervalTime = 300;
    private int[] images;
    private int frame;
    private boolean running;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (running && images != null && images.length > 0) {
                // frame grows without bound and the modulo picks the resource, so with 3 images
                // the shown indices go 0, 1, 2, 0, 1.
                setImageResource(images[frame++ % images.length]);
                postDelayed(this, intervalTime);
            }
        }
    };

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public void startAnim() {
        // Removes any pending post first so that a second start does not run two chains at once.
        removeCallbacks(next);
        running = true;
        frame = 0;
        next.run();
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending frame once the view leaves the window. running is left set, so
        // startAnim is needed to resume.
        removeCallbacks(next);
    }
}
