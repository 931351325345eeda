package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models;

import java.io.Serializable;

/**
 * One folder of audio files with its file count and total size. Two items with the same path are
 * equal, so the folder fetches can merge the items of one folder with contains/indexOf.
 */
public class AudioFolderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private long lastModified;
    private int totalVideos;
    private long totalSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    // Counts one more file in this folder.
    public void videosPP() {
        totalVideos++;
    }

    // Adds the size of one more file.
    public void sizePP(long size) {
        totalSize += size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioFolderItem)) {
            return false;
        }
        String otherPath = ((AudioFolderItem) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
