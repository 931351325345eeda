/*
 * Checks, under Robolectric, the text helpers of TheUtility, the date comparators of AppUtils and
 * the folder queries of VideosAndFoldersUtility. The text test round-trips a date through
 * humanReadableDate and parseHumanReadableDate. The comparator test stores dates as display texts
 * whose string order differs from their time order, so only comparators that read the time back
 * can pass. Each folder test first writes files into a fresh temporary tree with TestApp.media and
 * indexes them with TestApp.scan. It then builds a new utility on the application context and
 * reads its lists, so no counts carry over between tests.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.library;

import android.content.Context;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioFolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.FolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.VideosAndFoldersUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the library screens rest on: texts, date order, folder summaries and folder contents. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    // 05 Feb 2020, 01 Dec 2020, 09 Jan 2021 (seconds): as date texts they sort Dec, Feb, Jan.
    private static final long FEB_2020 = 1580904000L;
    private static final long DEC_2020 = 1606824000L;
    private static final long JAN_2021 = 1610193600L;

    /**
     * Each test gets a new empty root, and folder paths are checked against directories under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The utility reaches the media index through this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizeDateAndDurationTexts() {
        assertEquals("512 B", TheUtility.humanReadableByteCount(512, false));
        // 1536 is 1.5 × 1024 and 1572864 is 1.5 × 1024²: with false as the second argument the
        // unit steps by 1024, and one decimal is kept.
        assertEquals("1.5 KB", TheUtility.humanReadableByteCount(1536, false));
        assertEquals("1.5 MB", TheUtility.humanReadableByteCount(1572864, false));
        // 1048575 is one byte short of 1024 KB. It is expected as 1.0 MB rather than 1024.0 KB, so
        // the unit must move up when rounding to one decimal would reach 1024.
        assertEquals("1.0 MB", TheUtility.humanReadableByteCount(1048575, false));

        // 205000 ms is 205 s, which is 3 min 25 s; under an hour only minutes and seconds show,
        // each padded to two digits.
        assertEquals("03:25", TheUtility.parseTimeFromMilliseconds("205000"));
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s; from an hour up the hours lead, unpadded.
        assertEquals("1:02:03", TheUtility.parseTimeFromMilliseconds("3723000"));
        // A row without a duration shows an empty text.
        assertEquals("", TheUtility.parseTimeFromMilliseconds(null));
        assertEquals("", TheUtility.parseTimeFromMilliseconds(""));
        // Text that is not a number also gives the empty text rather than an exception.
        assertEquals("", TheUtility.parseTimeFromMilliseconds("n/a"));

        // The added 7000 ms keeps the value off a whole minute, so the round trip holds only if
        // the date text carries seconds.
        long ms = JAN_2021 * 1000L + 7000L;
        assertEquals(ms, TheUtility.parseHumanReadableDate(TheUtility.humanReadableDate(ms)));
        // Text that does not parse as a date yields 0.
        assertEquals(0, TheUtility.parseHumanReadableDate("yesterday"));
    }

    @Test
    public void dateComparatorsOrderChronologicallyAcrossMonthsAndYears() {
        List<VideoItem> videos = new ArrayList<>();
        List<AudioItem> audios = new ArrayList<>();
        // The items are added as dec, jan, feb, so the input is in neither ascending nor
        // descending order.
        for (String name : new String[] { "dec", "jan", "feb" }) {
            long seconds = name.equals("dec") ? DEC_2020 : name.equals("jan") ? JAN_2021 : FEB_2020;
            VideoItem video = new VideoItem();
            video.setName(name);
            video.setDateAdded(TheUtility.humanReadableDate(seconds * 1000L));
            videos.add(video);
            AudioItem audio = new AudioItem();
            audio.setName(name);
            audio.setDateAdded(TheUtility.humanReadableDate(seconds * 1000L));
            audios.add(audio);
        }

        // The expected order follows the time values, feb then dec then jan, not the string order
        // of the stored texts.
        Collections.sort(videos, AppUtils.VIDEO_DATE_ASC);
        assertEquals(Arrays.asList("feb", "dec", "jan"), videoNames(videos));
        Collections.sort(videos, AppUtils.VIDEO_DATE_DSC);
        assertEquals(Arrays.asList("jan", "dec", "feb"), videoNames(videos));

        Collections.sort(audios, AppUtils.AUDIO_DATE_ASC);
        List<String> audioNames = new ArrayList<>();
        for (AudioItem audio : audios) {
            audioNames.add(audio.getName());
        }
        assertEquals(Arrays.asList("feb", "dec", "jan"), audioNames);
    }

    @Test
    public void folderSummariesCountAndSumEachFolder() throws Exception {
        // Newest first, Movies' two videos come apart: b (Movies), c (Clips), a (Movies).
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, FEB_2020);
        TestApp.media(tmp.getRoot(), "Clips/c.mp4", 3000, DEC_2020);
        // Movies sums 1000 + 2500 = 3500, and its files are not next to each other in time order,
        // so grouping cannot rely on adjacent rows.
        TestApp.media(tmp.getRoot(), "Movies/b.mp4", 2500, JAN_2021);
        TestApp.media(tmp.getRoot(), "Music/x.mp3", 100, FEB_2020);
        TestApp.media(tmp.getRoot(), "Podcasts/z.mp3", 50, DEC_2020);
        TestApp.media(tmp.getRoot(), "Music/y.mp3", 200, JAN_2021);
        TestApp.scan(tmp.getRoot());
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(context);

        // In this test each folder list is read only after the matching fetchAll call.
        utility.fetchAllVideos();
        List<String> videoFolders = new ArrayList<>();
        for (FolderItem folder : utility.fetchAllVideosFolders()) {
            // Each row joins the name, count and total size with a check that the folder path is
            // the directory of that name under the temporary root.
            videoFolders.add(folder.getName() + " " + folder.getTotalVideos() + " " + folder.getTotalSize()
                    + " " + folder.getPath().equals(new File(tmp.getRoot(), folder.getName()).getPath()));
        }
        // Movies comes first because b.mp4 is the newest video, so a folder takes the place of its
        // newest file.
        assertEquals(Arrays.asList("Movies 2 3500 true", "Clips 1 3000 true"), videoFolders);

        utility.fetchAllAudios();
        List<String> audioFolders = new ArrayList<>();
        for (AudioFolderItem folder : utility.fetchAllAudiosFolders()) {
            // Audio folders report their count through getTotalVideos as well.
            audioFolders.add(folder.getName() + " " + folder.getTotalVideos() + " " + folder.getTotalSize());
        }
        // Music is 100 + 200 = 300 and comes first, since y.mp3 is newer than z.mp3 in Podcasts.
        assertEquals(Arrays.asList("Music 2 300", "Podcasts 1 50"), audioFolders);
    }

    @Test
    public void folderContentsAreOnlyItsDirectFiles() throws Exception {
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, FEB_2020);
        // A file in a subfolder must not be counted as one of Movies' own files.
        TestApp.media(tmp.getRoot(), "Movies/sub/d.mp4", 1000, DEC_2020);
        // Movies2 starts with the same characters as Movies, so the single expected result rules
        // out matching on a path prefix alone.
        TestApp.media(tmp.getRoot(), "Movies2/e.mp4", 1000, JAN_2021);
        TestApp.media(tmp.getRoot(), "Music/x.mp3", 100, FEB_2020);
        TestApp.media(tmp.getRoot(), "Music/live/w.mp3", 100, DEC_2020);
        TestApp.media(tmp.getRoot(), "Music2/v.mp3", 100, JAN_2021);
        TestApp.scan(tmp.getRoot());
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(context);

        assertEquals(Arrays.asList("a.mp4"),
                videoNames(utility.fetchVideosByFolder(new File(tmp.getRoot(), "Movies").getPath())));
        List<String> audioNames = new ArrayList<>();
        for (AudioItem audio : utility.fetchAudioByFolder(new File(tmp.getRoot(), "Music").getPath())) {
            audioNames.add(audio.getName());
        }
        assertEquals(Arrays.asList("x.mp3"), audioNames);
    }

    @Test
    public void rowsOfGoneFilesAreDropped() throws Exception {
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, FEB_2020);
        File gone = TestApp.media(tmp.getRoot(), "Movies/b.mp4", 2000, DEC_2020);
        TestApp.media(tmp.getRoot(), "Music/x.mp3", 100, FEB_2020);
        File goneAudio = TestApp.media(tmp.getRoot(), "Music/y.mp3", 200, DEC_2020);
        TestApp.scan(tmp.getRoot());
        // The files are deleted after the scan, so their rows are still indexed and the utility
        // has to check the disk itself.
        assertTrue(gone.delete() && goneAudio.delete());
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(context);

        assertEquals(Arrays.asList("a.mp4"), videoNames(utility.fetchAllVideos()));
        // Only Movies holds videos here, so it is the only folder, and its totals must count a.mp4
        // alone.
        FolderItem movies = utility.fetchAllVideosFolders().get(0);
        assertEquals(1, movies.getTotalVideos());
        assertEquals(1000, movies.getTotalSize());

        List<AudioItem> audios = utility.fetchAllAudios();
        assertEquals(1, audios.size());
        assertEquals("x.mp3", audios.get(0).getName());
    }

    /**
     * Keeps the list order, so equality checks on the result also check the order.
     */
    private static List<String> videoNames(List<VideoItem> videos) {
        List<String> names = new ArrayList<>();
        for (VideoItem video : videos) {
            names.add(video.getName());
        }
        return names;
    }
}
