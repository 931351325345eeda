/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.nortarex.pora.mediaplayer.videoplayer.xxplayer.permission.C2D_MESSAGE";
  }
}
