/*
 * Plain holder of one audio file's values: getters and setters only, with nothing checked or
 * derived here. dateAdded and duration arrive as display text, while size keeps the raw byte count
 * next to its sizeReadable text, so numeric work has to use size.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models;

import java.io.Serializable;

/**
 * One audio row of MediaStore, as VideosAndFoldersUtility fills it. Whole lists of these go into
 * Bundles, so the class is Serializable.
 */
public class AudioItem implements Serializable {
    /**
     * A fixed id keeps Bundles serialized with this class readable after compatible edits of the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * MediaStore row id, the number that a content URI for this row ends in.
     */
    private long _ID;
    private String name;
    private String title;
    // Already formatted by TheUtility.humanReadableDate.
    private String dateAdded;
    // Already formatted by TheUtility.parseTimeFromMilliseconds.
    private String duration;
    private String resolution;
    private long size;
    private String sizeReadable;
    // Full path of the file.
    private String data;
    private String mime;

    public long get_ID() {
        return _ID;
    }

    public void set_ID(long _ID) {
        this._ID = _ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * To order by date, read this back with TheUtility.parseHumanReadableDate, which gives 0 for
     * text it can't parse.
     */
    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * May be "": parseTimeFromMilliseconds returns that for null, empty, negative or non-numeric
     * input.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeReadable() {
        return sizeReadable;
    }

    public void setSizeReadable(String sizeReadable) {
        this.sizeReadable = sizeReadable;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }
}
