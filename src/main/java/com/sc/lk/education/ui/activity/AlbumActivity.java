/*
 * Lists each image the media store reports whose file still exists, newest modified first, in a
 * grid of square thumbnails. The paths are read once when the screen is set up. The grid adapter
 * and the click handler index that same list by position. A tap returns the chosen path to the
 * caller as an AlbumBean under "key_bean" with RESULT_OK and closes the screen; the title's left
 * button closes it with no result.
 */
package com.sc.lk.education.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sc.lk.education.R;
import com.sc.lk.education.model.bean.AlbumBean;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.view.CommomTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's images, newest first; a tap hands the picked one back under "key_bean". */
public class AlbumActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction, AdapterView.OnItemClickListener {
    /**
     * Filled once in initEventAndData and never changed afterwards, so a grid position is always a
     * valid index here.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_album_;
    }

    @Override
    protected void initEventAndData() {
        CommomTitleView titleView = findViewById(R.id.titleView);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "相册");
        titleView.setOnClickByTitleAction(this);
        // Only the file path column is asked for, sorted by modification time descending.
        // Try-with-resources closes the cursor, and a null cursor simply leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Null paths and files that are gone are skipped, so every cell points at a file
                // that existed when the screen opened.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        }
        GridView grid = findViewById(R.id.albumGrid);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(AlbumActivity.this);
                // Four columns: on a grid 1080 px wide each cell is 270 by 270 px. The size is set
                // on every bind, recycled views included.
                int size = parent.getWidth() / 4;
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(AlbumActivity.this).load(new File(getItem(position))).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes paths directly, because the adapter was built on this same list.
        setResult(RESULT_OK, new Intent().putExtra("key_bean", new AlbumBean(paths.get(position))));
        finish();
    }

    @Override
    public void onClickLeft(View v) {
        finish();
    }

    @Override
    public void onClickRight(View v) {
    }
}
