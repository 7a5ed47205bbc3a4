/*
 * Shows the bitmap a caller placed in the static bm, which must be set before startForResult; if
 * it is absent, the screen closes at once. On "use", it writes the bitmap as a JPEG to a new cache
 * file and returns that file's Uri with RESULT_OK. Either button clears bm and closes the screen.
 */
package com.sc.lk.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.SimpleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows the cropped head image as it will look; "use" saves it and returns its Uri (request code 4). */
public class CuttingActivity extends SimpleActivity implements View.OnClickListener {
    /** The image to show, set by the caller before starting. */
    public static Bitmap bm;

    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CuttingActivity.class), 4);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_cutting_;
    }

    @Override
    protected void initEventAndData() {
        if (bm == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.cuttingImage)).setImageBitmap(bm);
        findViewById(R.id.cuttingCancel).setOnClickListener(this);
        findViewById(R.id.cuttingSure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cuttingSure) {
            // The timestamp gives each save its own file name. A failed write deletes the partial
            // file and sets no result.
            File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                file.delete();
            }
        }
        // Cleared on both buttons so the static field stops holding the bitmap once the screen
        // closes.
        bm = null;
        finish();
    }
}
