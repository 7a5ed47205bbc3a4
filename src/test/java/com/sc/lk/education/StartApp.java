/*
 * Renders LoginActivity's screen into a 720 by 1280 bitmap and saves it as a PNG under target,
 * with native graphics so the drawing is real. When a dialog fragment tagged "privacy" exists, a
 * translucent black layer is painted over the screen and the dialog's own window is drawn centered
 * on top of it.
 */
package com.sc.lk.education;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.sc.lk.education.ui.activity.LoginActivity;
import com.sc.lk.education.ui.fragment.BaseDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start: the stub server, then the launcher activity, its screen (and the privacy dialog) saved as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {
    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Setup runs the activity to resumed. Idling then runs any work it posted, such as showing
        // the dialog.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720 by 1280, so it draws at the
        // bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The dialog has its own window, which the activity's decor view does not draw, so it is
        // drawn separately at the size getDialogWH gives.
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy");
        if (privacy != null) {
            View dialog = privacy.getDialog().getWindow().getDecorView();
            int[] size = ((BaseDialogFragment) privacy).getDialogWH();
            dialog.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
            dialog.layout(0, 0, size[0], size[1]);
            canvas.drawColor(0x99000000);
            // This centers the dialog: for a 600 by 400 dialog the offset is (60, 440).
            canvas.translate((720 - size[0]) / 2f, (1280 - size[1]) / 2f);
            dialog.draw(canvas);
        }
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
