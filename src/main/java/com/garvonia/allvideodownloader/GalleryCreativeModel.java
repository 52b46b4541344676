package com.garvonia.allvideodownloader;

import android.net.Uri;

/**
 * One saved file of the gallery: its label, its file URI, its absolute path and its file name.
 */
public class GalleryCreativeModel {

    private String name;
    private Uri uri;
    private String path;
    private String filename;

    public GalleryCreativeModel(String name, Uri uri, String path, String filename) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.filename = filename;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
