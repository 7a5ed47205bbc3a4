package com.sc.lk.education.model.bean;

import java.io.Serializable;

/** An image picked in AlbumActivity, handed back in an Intent extra. */
public class AlbumBean implements Serializable {
    private String album_path;

    public AlbumBean(String album_path) {
        this.album_path = album_path;
    }

    public String getAlbum_path() {
        return album_path;
    }
}
