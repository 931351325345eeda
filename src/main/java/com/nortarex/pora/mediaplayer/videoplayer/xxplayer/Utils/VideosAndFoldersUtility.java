/*
 * Reads video and audio entries from the MediaStore external content tables into VideoItem and
 * AudioItem lists, groups them into per-directory folder items, and deletes rows, files and
 * directories. Each listing query takes its ORDER BY from the sort setting, which is read from
 * SettingsPreferences at query time. Rows are converted by the same column-by-column mapping,
 * which turns stored seconds, milliseconds and byte counts into display strings. The fetchAll
 * methods cache their result in mVideoItems or mAudioItems, and the folder-grouping methods read
 * only those caches, so a fetchAll call must come first on the same instance. Folder-scoped
 * queries match paths by prefix with LIKE, then keep only rows whose immediate parent equals the
 * requested folder.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioFolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.FolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.provider.BaseColumns._ID;
import static android.provider.MediaStore.MediaColumns.DATA;
import static android.provider.MediaStore.MediaColumns.DATE_ADDED;
import static android.provider.MediaStore.MediaColumns.DISPLAY_NAME;
import static android.provider.MediaStore.MediaColumns.MIME_TYPE;
import static android.provider.MediaStore.MediaColumns.SIZE;
import static android.provider.MediaStore.MediaColumns.TITLE;
import static android.provider.MediaStore.Video.VideoColumns.DURATION;
import static android.provider.MediaStore.Video.VideoColumns.RESOLUTION;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility.humanReadableByteCount;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility.humanReadableDate;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility.parseTimeFromMilliseconds;

public class VideosAndFoldersUtility {

	private Context mContext;

	/**
	 * Last sort code read from settings. Codes 0 and 1 sort by name ascending and descending, 2
	 * and 3 by date added, 4 and 5 by size, and any other value falls back to newest first. It is
	 * refreshed before every query, so the constructor's read only matters until the first query.
	 */
	private int mSortingPreference;

	/**
	 * Projection for video queries. Every column read by the row mappers must be listed here,
	 * because getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
	 * cursor.
	 */
	private String[] VIDEO_COLUMNS = { _ID, DISPLAY_NAME, TITLE, DATE_ADDED, DURATION, RESOLUTION, SIZE, DATA, MIME_TYPE };
	/**
	 * Same as the video projection minus RESOLUTION, which is why audio items are given an empty
	 * resolution.
	 */
	private String[] AUDIO_COLUMNS = { _ID, DISPLAY_NAME, TITLE, DATE_ADDED, DURATION, SIZE, DATA, MIME_TYPE };

	/**
	 * Cache filled by fetchAllVideos and read by fetchAllVideosFolders. It starts empty, so
	 * grouping before any fetch yields no folders.
	 */
	private List<VideoItem> mVideoItems = new ArrayList<>();
	/**
	 * Cache filled by fetchAllAudios and read by fetchAllAudiosFolders; it also starts empty.
	 */
	private List<AudioItem> mAudioItems = new ArrayList<>();

	public VideosAndFoldersUtility(Context context) {
		this.mContext = context;
		this.mSortingPreference = SettingsPreferences.getSortType(mContext);
	}

	/**
	 * Queries every external video row sorted by the current setting; sort code 3 and unknown
	 * codes both give DATE_ADDED DESC. ContentResolver.query can return null, and both callers
	 * check for that.
	 */
	private Cursor getSortTypeVideoCursor() {
		Cursor videoCursor;
		// Re-read here so a sort change made in settings applies to the next fetch without
		// building a new instance.
		this.mSortingPreference = SettingsPreferences.getSortType(mContext);
		switch (mSortingPreference) {
			case 0:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, DISPLAY_NAME + " ASC");
				break;
			case 1:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, DISPLAY_NAME + " DESC");
				break;
			case 2:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, DATE_ADDED + " ASC");
				break;
			case 3:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, DATE_ADDED + " DESC");
				break;
			case 4:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, SIZE + " ASC");
				break;
			case 5:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, SIZE + " DESC");
				break;
			default:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, DATE_ADDED + " DESC");
				break;
		}
		return videoCursor;
	}

	/**
	 * Audio counterpart of getSortTypeVideoCursor, with the same six sort codes and the same
	 * fallback over the audio table.
	 */
	private Cursor getSortTypeAudioCursor() {
		Cursor audioCursor;
		this.mSortingPreference = SettingsPreferences.getSortType(mContext);
		switch (mSortingPreference) {
			case 0:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, DISPLAY_NAME + " ASC");
				break;
			case 1:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, DISPLAY_NAME + " DESC");
				break;
			case 2:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, DATE_ADDED + " ASC");
				break;
			case 3:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, DATE_ADDED + " DESC");
				break;
			case 4:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, SIZE + " ASC");
				break;
			case 5:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, SIZE + " DESC");
				break;
			default:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, DATE_ADDED + " DESC");
				break;
		}
		return audioCursor;
	}

	/**
	 * The array is bound to the single LIKE placeholder, so it must hold exactly one element: a
	 * path prefix ending in %.
	 */
	private Cursor getSortTypeAudioFolderCursor(String[] folderPath) {
		Cursor audioCursor;
		this.mSortingPreference = SettingsPreferences.getSortType(mContext);
		switch (mSortingPreference) {
			case 0:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, DISPLAY_NAME + " ASC");
				break;
			case 1:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, DISPLAY_NAME + " DESC");
				break;
			case 2:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, DATE_ADDED + " ASC");
				break;
			case 3:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, DATE_ADDED + " DESC");
				break;
			case 4:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, SIZE + " ASC");
				break;
			case 5:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, SIZE + " DESC");
				break;
			default:
				audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, DATA + " Like ?", folderPath, DATE_ADDED + " DESC");
				break;
		}
		return audioCursor;
	}

	/**
	 * Video counterpart of getSortTypeAudioFolderCursor, with the same one-element selection array
	 * and the same sort codes.
	 */
	private Cursor getSortTypeVideoFolderCursor(String[] folderPath) {
		Cursor videoCursor;
		this.mSortingPreference = SettingsPreferences.getSortType(mContext);
		switch (mSortingPreference) {
			case 0:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, DISPLAY_NAME + " ASC");
				Logging.d("Folder Sort NAME_ASC");
				break;
			case 1:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, DISPLAY_NAME + " DESC");
				break;
			case 2:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, DATE_ADDED + " ASC");
				break;
			case 3:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, DATE_ADDED + " DESC");
				break;
			case 4:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, SIZE + " ASC");
				break;
			case 5:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, SIZE + " DESC");
				break;
			default:
				videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, DATA + " Like ?", folderPath, DATE_ADDED + " DESC");
				break;
		}
		return videoCursor;
	}

	/**
	 * Replaces the audio cache with the sorted, existence-filtered rows and returns it. If the
	 * query returns null, the previous cache is returned unchanged. The cursor is closed here, not
	 * in getAudioFromCursor.
	 */
	public List<AudioItem> fetchAllAudios() {
		Logging.d("fetchAllAudios");

		Cursor audioCursor = getSortTypeAudioCursor();
		if (audioCursor != null) {
			mAudioItems = getAudioFromCursor(audioCursor);
			audioCursor.close();
		}

		return mAudioItems;
	}

	/**
	 * Replaces the video cache the same way and returns it. A null cursor leaves the earlier list
	 * in place, which fetchAllVideosFolders will then group.
	 */
	public List<VideoItem> fetchAllVideos() {
		Logging.d("fetchAllVideos");

		Cursor videoCursor = getSortTypeVideoCursor();
		if (videoCursor != null) {
			mVideoItems = getVideosFromCursor(videoCursor);
			videoCursor.close();
		}

		return mVideoItems;
	}

	/**
	 * Lists audio directly inside folderPath, sorted by the setting. Unlike fetchAllAudios, it
	 * neither checks that files exist nor touches the cache, and it throws AssertionError when the
	 * query returns null.
	 */
	public List<AudioItem> fetchAudioByFolder(String folderPath) {
		List<AudioItem> audioItems = new ArrayList<>();

		// The trailing % makes LIKE a prefix match. For /sdcard/Music it also returns
		// /sdcard/Music/live/a.mp3 and /sdcard/Music2/b.mp3, and the parent check below drops
		// both.
		String[] selectString = new String[] { folderPath + "%" };
        Cursor audioCursor = getSortTypeAudioFolderCursor(selectString);

        if (audioCursor == null) {
            throw new AssertionError();
        }
        while (audioCursor.moveToNext()) {
			String audioPath = audioCursor.getString(audioCursor.getColumnIndexOrThrow(DATA));
			String audioParentFolder = new File(audioPath).getParent();
            // getParent of /sdcard/Music/a.mp3 is /sdcard/Music, which is compared ignoring case.
            // A folderPath given with a trailing slash, such as /sdcard/Music/, equals no parent,
            // so it yields an empty list.
            if (audioParentFolder.equalsIgnoreCase(folderPath)) {
				AudioItem audioItem = new AudioItem();

				audioItem.set_ID(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(_ID))));
				audioItem.setName(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DISPLAY_NAME)));
				audioItem.setTitle(audioCursor.getString(audioCursor.getColumnIndexOrThrow(TITLE)));
				// DATE_ADDED is stored in seconds since the epoch; multiplying by 1000 gives
				// milliseconds for humanReadableDate. For example, 1500000000 becomes
				// 1500000000000.
				audioItem.setDateAdded(humanReadableDate(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DATE_ADDED))) * 1000L));
				audioItem.setDuration(parseTimeFromMilliseconds(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DURATION))));
				// The audio projection has no resolution column, so an empty string is stored
				// instead.
				audioItem.setResolution("");
				audioItem.setSize(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(SIZE))));
				// SIZE is parsed a second time for the readable form. A null or non-numeric value
				// throws NumberFormatException, which aborts the whole listing rather than
				// skipping the row.
				audioItem.setSizeReadable(humanReadableByteCount(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(SIZE))), false));
				audioItem.setData(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DATA)));
				audioItem.setMime(audioCursor.getString(audioCursor.getColumnIndexOrThrow(MIME_TYPE)));

				audioItems.add(audioItem);
			}
        }
		audioCursor.close();

		return audioItems;
	}

	/**
	 * Video version of fetchAudioByFolder, with the same prefix query, parent filter and
	 * AssertionError on a null cursor. RESOLUTION is copied as stored.
	 */
	public List<VideoItem> fetchVideosByFolder(String folderPath) {
		List<VideoItem> videoItems = new ArrayList<>();
		String[] selectString = new String[] { folderPath + "%" };

		Cursor videoCursor = getSortTypeVideoFolderCursor(selectString);

		if (videoCursor == null) {
			throw new AssertionError();
		}
		while (videoCursor.moveToNext()) {
			String videoPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(DATA));
			String videoParentFolder = new File(videoPath).getParent();
			if (videoParentFolder.equalsIgnoreCase(folderPath)) {
				VideoItem videoItem = new VideoItem();

				videoItem.set_ID(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(_ID))));
				videoItem.setName(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DISPLAY_NAME)));
				videoItem.setTitle(videoCursor.getString(videoCursor.getColumnIndexOrThrow(TITLE)));
				videoItem.setDateAdded(humanReadableDate(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DATE_ADDED))) * 1000L));
				videoItem.setDuration(parseTimeFromMilliseconds(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DURATION))));
				videoItem.setResolution(videoCursor.getString(videoCursor.getColumnIndexOrThrow(RESOLUTION)));
				videoItem.setSize(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(SIZE))));
				videoItem.setSizeReadable(humanReadableByteCount(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(SIZE))), false));
				videoItem.setData(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DATA)));
				videoItem.setMime(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MIME_TYPE)));

				videoItems.add(videoItem);
			}
		}
		videoCursor.close();
		return videoItems;
	}

	/**
	 * Maps each remaining row to a VideoItem and keeps it only if DATA is non-null and the file
	 * exists on disk now, so rows for files removed outside MediaStore are dropped. Output order
	 * follows the cursor's sort order. The caller owns and closes the cursor.
	 */
	private List<VideoItem> getVideosFromCursor(Cursor videoCursor) {
		List<VideoItem> videoItems = new ArrayList<>();
		while (videoCursor.moveToNext()) {
			VideoItem videoItem = new VideoItem();

			videoItem.set_ID(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(_ID))));
			videoItem.setName(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DISPLAY_NAME)));
			videoItem.setTitle(videoCursor.getString(videoCursor.getColumnIndexOrThrow(TITLE)));
			videoItem.setDateAdded(humanReadableDate(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DATE_ADDED))) * 1000L));
			videoItem.setDuration(parseTimeFromMilliseconds(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DURATION))));
			videoItem.setResolution(videoCursor.getString(videoCursor.getColumnIndexOrThrow(RESOLUTION)));
			videoItem.setSize(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(SIZE))));
			videoItem.setSizeReadable(humanReadableByteCount(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(SIZE))), false));
			videoItem.setData(videoCursor.getString(videoCursor.getColumnIndexOrThrow(DATA)));
			videoItem.setMime(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MIME_TYPE)));

			// Existence is checked only after the full mapping, so a row with a malformed numeric
			// column throws before it could be skipped.
			if (videoItem.getData() != null) {
				File fileCheck = new File(videoItem.getData());
				if (fileCheck.exists()) {
					videoItems.add(videoItem);
				}
			}
		}
		return videoItems;
	}

	/**
	 * Audio counterpart of getVideosFromCursor, with the same existence filter and an empty
	 * resolution for every item.
	 */
	private List<AudioItem> getAudioFromCursor(Cursor audioCursor) {
		List<AudioItem> audioItems = new ArrayList<>();
		while (audioCursor.moveToNext()) {
			AudioItem audioItem = new AudioItem();

			audioItem.set_ID(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(_ID))));
			audioItem.setName(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DISPLAY_NAME)));
			audioItem.setTitle(audioCursor.getString(audioCursor.getColumnIndexOrThrow(TITLE)));
			audioItem.setDateAdded(humanReadableDate(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DATE_ADDED))) * 1000L));
			audioItem.setDuration(parseTimeFromMilliseconds(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DURATION))));
			audioItem.setResolution("");
			audioItem.setSize(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(SIZE))));
			audioItem.setSizeReadable(humanReadableByteCount(Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(SIZE))), false));
			audioItem.setData(audioCursor.getString(audioCursor.getColumnIndexOrThrow(DATA)));
			audioItem.setMime(audioCursor.getString(audioCursor.getColumnIndexOrThrow(MIME_TYPE)));

			if (audioItem.getData() != null) {
				File fileCheck = new File(audioItem.getData());
				if (fileCheck.exists()) {
					audioItems.add(audioItem);
				}
			}
		}
		return audioItems;
	}

	/**
	 * Removes one MediaStore video row per id. The returned delete count is ignored, so an id with
	 * no row passes without error.
	 */
	public void deleteVideos(List<Long> videoIds) {
		for (Long videoId : videoIds) {
			mContext.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId), null, null);
		}
	}

	/**
	 * Same as deleteVideos for the audio table. The ids are expected to come from AudioItem ids
	 * read from that table.
	 */
	public void deleteAudios(List<Long> audioIds) {
		for (Long audioId : audioIds) {
			mContext.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId), null, null);
		}
	}

	/**
	 * Removes MediaStore rows for videos directly in folderPath, then tries to delete the
	 * directory itself. File.delete removes only an empty directory, so the result is true only
	 * when the folder holds no entries at that point. A missing path skips the rows and returns
	 * false, and a null cursor returns false before the directory delete.
	 */
	public boolean deleteVideosByFolder(String folderPath) {
		File folderToDelete = new File(folderPath);
		if (folderToDelete.exists() && folderToDelete.isDirectory()){
			String[] selectString = new String[] { folderPath + "%"};
			// Only _ID and DATA are needed: DATA for the parent check and _ID to build each row's
			// URI. Sort order does not matter here.
			Cursor videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{ _ID, DATA }, DATA + " Like ?", selectString, DATE_ADDED + " DESC");

			if (videoCursor == null) {
				return false;
			}
			while (videoCursor.moveToNext()) {
				String videoPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(DATA));
				String videoParentFolder = new File(videoPath).getParent();
				if (videoParentFolder.equalsIgnoreCase(folderPath)) {
					mContext.getContentResolver().delete(
							ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(_ID)))), null, null);
				}
			}
			videoCursor.close();
		}
		// Reached both for an existing directory after its rows are removed and for a path that is
		// missing or not a directory.
		return folderToDelete.delete();
	}

	/**
	 * Unlike the video version, deletes the files on disk first with removeDirectory, then removes
	 * MediaStore rows for audio directly inside folderPath. Returns removeDirectory's result,
	 * forced to false if the query returns null, and false when the path does not exist.
	 */
	public boolean deleteAudiosByFolder(String folderPath) {
		boolean resultDelete = false;
		File folderToDelete = new File(folderPath);
		if (folderToDelete.exists()) {
			// Disk removal happens first, and the rows are removed afterwards whatever this result
			// is.
			resultDelete = removeDirectory(folderToDelete);
			Logging.d("@@@@@@@@@@@@File result Delete==>" + resultDelete);
			String[] selectString = new String[] { folderPath + "%"};
			Cursor audioCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{ _ID, DATA }, DATA + " Like ?", selectString, DATE_ADDED + " DESC");

			if (audioCursor != null){
				while (audioCursor.moveToNext()) {
					String audioPath = audioCursor.getString(audioCursor.getColumnIndexOrThrow(DATA));
					String audioParentFolder = new File(audioPath).getParent();
					if (audioParentFolder.equalsIgnoreCase(folderPath)) {
						mContext.getContentResolver().delete(
								ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(audioCursor.getString(audioCursor.getColumnIndexOrThrow(_ID)))), null, null);
					}
				}
				audioCursor.close();
			} else {
				resultDelete = false;
			}

		}else {
			Logging.d("@@@@@@@@@@@@ File result Not exit");
		}
		return resultDelete;
	}

	/**
	 * Depth-first delete of a directory tree: each child directory is emptied recursively and each
	 * file is deleted, then the directory itself. Null and plain files give false, and a path that
	 * is already absent counts as success. The first failed deletion returns false at once;
	 * entries already removed stay gone and the rest stay in place.
	 */
	public static boolean removeDirectory(File directory) {
		if (directory == null) {
			return false;
		}
		if (!directory.exists()) {
			return true;
		}
		if (!directory.isDirectory()) {
			return false;
		}

		// list returns null on an I/O error. In that case no children are deleted, and the final
		// delete succeeds only if the directory is empty.
		String[] list = directory.list();

		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File entry = new File(directory, list[i]);

				if (entry.isDirectory()) {
					if (!removeDirectory(entry)) {
						return false;
					}
				} else {
					if (!entry.delete()) {
						return false;
					}
				}
			}
		}

		return directory.delete();
	}
	/**
	 * Call fetchAllVideos first, because this method groups the cached mVideoItems by parent
	 * directory. The order of folders follows the first video seen in each.
	 */
	public List<FolderItem> fetchAllVideosFolders() {
		List<FolderItem> folderItems = new ArrayList<>();

		for (VideoItem videoItem : mVideoItems) {
			String parentFolder = new File(videoItem.getData()).getParent();
			String folderName = new File(parentFolder).getName();
			// File.lastModified gives 0 when the directory is missing or unreadable. Only the
			// first video of a folder sets this value, since later ones update the stored item.
			long lastModified = new File(parentFolder).lastModified();

			// A new item with a count of one and this video's size is built for every video. If an
			// equal item is already listed, that one gets the increment instead and the new item
			// is discarded. Matching uses FolderItem's equals through both contains and indexOf.
			// For example, videos of 10 and 20 bytes in /sdcard/Movies give one item with two
			// videos and 30 bytes.
			FolderItem folderItem = new FolderItem();
			folderItem.setName(folderName);
			folderItem.setLastModified(lastModified);
			folderItem.setPath(parentFolder);
			folderItem.videosPP();
			folderItem.sizePP(videoItem.getSize());

			if (folderItems.contains(folderItem)) {
				folderItems.get(folderItems.indexOf(folderItem)).videosPP();
				folderItems.get(folderItems.indexOf(folderItem)).sizePP(videoItem.getSize());
			} else {
				folderItems.add(folderItem);
			}
		}

		return folderItems;
	}


	/**
	 * Audio counterpart of fetchAllVideosFolders, grouping the mAudioItems cache filled by
	 * fetchAllAudios. The per-folder count is kept through videosPP, as for videos.
	 */
	public List<AudioFolderItem> fetchAllAudiosFolders() {
		List<AudioFolderItem> folderItems = new ArrayList<>();
		// The guard makes a null or empty cache return an empty list. Otherwise each item's DATA
		// must be non-null, which getAudioFromCursor ensures for items it keeps.
		if (mAudioItems != null && mAudioItems.size() > 0){
			for (AudioItem audioItem : mAudioItems) {
				String parentFolder = new File(audioItem.getData()).getParent();
				String folderName = new File(parentFolder).getName();
				long lastModified = new File(parentFolder).lastModified();

				AudioFolderItem folderItem = new AudioFolderItem();
				folderItem.setName(folderName);
				folderItem.setLastModified(lastModified);
				folderItem.setPath(parentFolder);
				folderItem.videosPP();
				folderItem.sizePP(audioItem.getSize());
				if (folderItems.contains(folderItem)) {
					folderItems.get(folderItems.indexOf(folderItem)).videosPP();
					folderItems.get(folderItems.indexOf(folderItem)).sizePP(audioItem.getSize());
				} else {
					folderItems.add(folderItem);
				}
			}
		}

		return folderItems;
	}

	/**
	 * Deletes each folder in list order through deleteVideosByFolder and drops each boolean
	 * result, so the caller cannot tell which folders remain.
	 */
	public void deleteVideoFolders(List<String> videoFolders) {
		for (String folder : videoFolders) {
			deleteVideosByFolder(folder);
		}

	}
	/**
	 * Same for audio. Each call deletes files on disk through removeDirectory, not just MediaStore
	 * rows.
	 */
	public void deleteAudioFolders(List<String> audioFolders) {
		for (String folder : audioFolders) {
			deleteAudiosByFolder(folder);
		}

	}

}
