package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils;

/**
 * Implemented by MainActivity. No member is used yet.
 */
public interface Constants {
}
