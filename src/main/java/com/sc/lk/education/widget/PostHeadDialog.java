package com.sc.lk.education.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sc.lk.education.App;
import com.sc.lk.education.R;
import com.sc.lk.education.ui.activity.AlbumActivity;

import java.io.File;

/**
 * The sheet for a new head image: the camera (request code 1, the photo written into tempFile) or
 * the album (request code 2, AlbumActivity), each asking its permission first under the same code.
 */
public class PostHeadDialog extends Dialog implements View.OnClickListener {
    /** The camera's photo, then the crop ClipImageActivity writes. */
    public static File tempFile;
    /** Set while the camera, started from here, may be in front. */
    public static boolean isCameraActivityOpen;
    private final Activity activity;

    public PostHeadDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        tempFile = new File(activity.getCacheDir(), "head_temp.jpg");
        isCameraActivityOpen = false;
        setContentView(R.layout.dialog_post_head);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.takePhoto).setOnClickListener(this);
        findViewById(R.id.pickAlbum).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /** The Uri to hand to other apps: through the FileProvider from Android 7 on. */
    public static Uri getImageUri(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(App.getInstance(), "com.skyworthedu.skylive.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.takePhoto) {
            if (granted(Manifest.permission.CAMERA, 1)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(tempFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                isCameraActivityOpen = true;
                activity.startActivityForResult(intent, 1);
            }
        } else if (id == R.id.pickAlbum) {
            if (granted(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                activity.startActivityForResult(new Intent(activity, AlbumActivity.class), 2);
            }
        }
    }

    /** True if held; else asks for it, and the activity goes on in onRequestPermissionsResult. */
    private boolean granted(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
