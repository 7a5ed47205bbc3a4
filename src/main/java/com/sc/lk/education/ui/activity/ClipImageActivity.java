/*
 * Decodes a picked image at a reduced size and shows it. On confirm, it cuts the largest centred
 * square, scales it to at most 640 px a side and writes it as a JPEG into PostHeadDialog.tempFile.
 * A failed decode closes the screen at once. Cancel or a failed write also closes it, without
 * RESULT_OK, so callers should read the file only on that result.
 */
package com.sc.lk.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.widget.PostHeadDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Crops the picked image to its middle square and writes it into PostHeadDialog.tempFile (request code 3). */
public class ClipImageActivity extends SimpleActivity implements View.OnClickListener {
    /** The longest side the image is decoded at, and the crop's largest side. */
    private static final int MAX_SIDE = 640;
    /**
     * Never null once the buttons are wired, because a null decode finishes the screen before they
     * are set up.
     */
    private Bitmap bitmap;

    public static void goToClipActivity(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_clip_image_;
    }

    @Override
    protected void initEventAndData() {
        bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clipImage)).setImageBitmap(bitmap);
        findViewById(R.id.clipCancel).setOnClickListener(this);
        findViewById(R.id.clipSure).setOnClickListener(this);
    }

    /**
     * Makes two passes over the stream: the first reads only the bounds, the second decodes with a
     * power-of-two sample size. Any I/O or runtime failure yields null.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side is at most 1280 px. For example, a
            // 4000×3000 image goes 1 → 2 (2000) → 4 (1000) and decodes at 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE * 2) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clipSure) {
            // Centres the square. For 1000×750 the side is 750 and the offsets are x 125, y 0; the
            // square is then scaled to 640×640. Squares smaller than 640 keep their size.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            Bitmap clip = Bitmap.createScaledBitmap(square, Math.min(side, MAX_SIDE), Math.min(side, MAX_SIDE), true);
            try (FileOutputStream out = new FileOutputStream(PostHeadDialog.tempFile)) {
                clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                finish();
                return;
            }
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }
}
