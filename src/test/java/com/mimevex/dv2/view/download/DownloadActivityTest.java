/*
 * Runs the download screen that the device file list starts with its selection, under Robolectric
 * with native graphics. Each test builds the file list through the public helpers of
 * FileDevActivityTest, selects the loaded files and passes the returned intent to a new
 * DownloadActivity. It then checks what lands in the media folder of the external cache and in the
 * system gallery, and the status text of each row. It also checks that leaving is refused while an
 * item is still downloading. Files placed in TestApp.card() are what the camera lists.
 */
package com.mimevex.dv2.view.download;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.view.file.FileDevActivity;
import com.weapons18.api.W18DVToolApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

import static com.mimevex.dv2.view.file.FileDevActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the photo
public class DownloadActivityTest {

    /** Selects all the loaded files that have info and taps download. */
    private static Intent download(FileDevActivity files, int count) throws Exception {
        // Waits until cells 0 to count-1 all show a size; with count 4 that covers both loaded
        // pages. size() reads laid-out grid children, so those cells must exist by now.
        await(() -> IntStream.range(0, count).allMatch(i -> size(files, i) != null));
        // As in the delete test, download is tapped once to begin choosing and again after select
        // all to act on the choice; only what the second tap starts is checked.
        files.findViewById(R.id.btn_download).performClick();
        files.findViewById(R.id.btn_select_all).performClick();
        files.findViewById(R.id.btn_download).performClick();
        // If nothing was started, this is null and the test fails on the component lookup before
        // the class check.
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds a fresh row view for each position through the adapter and joins their status texts,
     * each followed by ';'. Two finished rows give "Status: done;Status: done;". A hidden status
     * would come back from text() as null and show as "null;".
     */
    private static String statuses(DownloadActivity download) {
        ListView list = download.findViewById(R.id.lst_download);
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            statuses.append(text(list.getAdapter().getView(i, null, list), R.id.item_status)).append(';');
        }
        return statuses.toString();
    }

    @Test
    public void downloadsTheSelectionIntoTheAlbumAndGallery() throws Exception {
        videoFrame();
        FileDevActivity files = files(TestApp.connect());
        // setup() takes the screen through create, start and resume in one go, unlike the later
        // tests, which stop after create to act before it runs.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, download(files, 2)).setup().get();
        await(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        // Each downloaded file must have the same length as its source on the card.
        File album = new File(download.getExternalCacheDir(), "media");
        assertEquals(new File(TestApp.card(), MP4).length(), new File(album, MP4).length());
        assertEquals(new File(TestApp.card(), JPG).length(), new File(album, JPG).length());
        // The video also gets a copy under Movies on external storage, while the photo reaches the
        // gallery through an insert into the images table, which the content resolver shadow
        // records.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/" + MP4).isFile());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(download.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("Status: done;Status: done;", statuses(download));

        // the back key goes back to the file list, whose video thumbnail now comes from the camera's record
        ShadowMediaMetadataRetriever.reset();
        // Back is sent as a down event followed by an up event, the pair a real key press
        // produces.
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        FileDevActivity again = TestApp.next(download, FileDevActivity.class);
        // idle(700) matches the wait that files() allows for the list to load before its cells are
        // read.
        TestApp.idle(700);
        await(() -> "2.02K".equals(size(again, 0)));
    }

    @Test
    public void skipsCancelledFailedAndUnsafeAndWaitsForTheLastBeforeBack() throws Exception {
        videoFrame();
        // Arrays.sort orders files by path, and 'a' sorts after the digits of the dated names, so
        // files() gives this copy the latest time and it lists first. The backslash in its name is
        // what leaves its row failed.
        Files.copy(new File(TestApp.fillCard(), JPG).toPath(), new File(TestApp.card(), "a\\b.JPG").toPath());
        FileDevActivity files = files(TestApp.connect());
        // Loading the second page brings four files into the grid, so all four can be selected.
        scrollToEnd(files);
        // newest first: a\b.JPG, the video, two photos
        Intent intent = download(files, 4);
        // The video is removed from the card after being selected, so its download fails.
        new File(TestApp.card(), MP4).delete();
        // Only create() runs here, so the rows exist but the screen is not yet started when row 3
        // is cancelled and back is pressed.
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, intent).create();
        DownloadActivity download = controller.get();
        ListView list = download.findViewById(R.id.lst_download);
        // Row 3 is the oldest photo; this cancel is why its status ends as cancelled.
        list.getAdapter().getView(3, null, list).findViewById(R.id.item_cancel).performClick();
        download.findViewById(R.id.btn_back).performClick();
        assertEquals("Downloading, please wait", ShadowToast.getTextOfLatestToast());
        assertFalse(download.isFinishing());

        // Once started, the remaining items run. The status order follows the rows: the unsafe
        // name failed, the deleted video failed, the photo is done and the cancelled photo is
        // skipped.
        controller.start().resume().visible();
        await(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Status: failed;Status: failed;Status: done;Status: cancelled;", statuses(download));
        // Only the one photo that succeeded is in the media folder; failed and cancelled items
        // leave no file.
        assertEquals("[" + JPG + "]", Arrays.toString(new File(download.getExternalCacheDir(), "media").list()));
        // With every item settled, back is no longer refused and leads to the file list.
        download.findViewById(R.id.btn_back).performClick();
        TestApp.next(download, FileDevActivity.class);
    }

    @Test
    public void rowsShowProgressAndTheBackKeyWaitsForTheLastItem() throws Exception {
        videoFrame();
        // Only the first page of two is selected, the video first, so row 0 is the video and row 1
        // the photo.
        Intent intent = download(files(TestApp.connect()), 2);
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, intent).create();
        W18DVToolApi.setDownloadCallbackListener(null); // the camera's own answers are held back
        DownloadActivity download = controller.start().resume().visible().get();
        // Progress is given as a fraction, so 0.42f appears as 42 on the row's bar.
        download.downloadProgressRtn(MP4, 0.42f);
        // 1572864 bytes per second is 1.5 × 1048576, shown as 1.5M/s. idle(0) then lets the posted
        // row updates run before the adapter is read.
        download.downloadSpeedRtn(MP4, 1572864);
        TestApp.idle(0);
        ListView list = download.findViewById(R.id.lst_download);
        assertEquals(42, ((ProgressBar) list.getAdapter().getView(0, null, list).findViewById(R.id.item_progress)).getProgress());
        // The second row has had no report yet, so it is still waiting.
        assertEquals("Status: downloading 1.5M/s;Status: waiting;", statuses(download));
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Downloading, please wait", ShadowToast.getTextOfLatestToast());
        assertFalse(download.isFinishing());

        // sizes that cannot be read leave the rows without a size
        DownloadActivity bare = Robolectric.buildActivity(DownloadActivity.class, intent.putExtra("listExt", "")).create().get();
        ListView rows = bare.findViewById(R.id.lst_download);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(MP4, text(row, R.id.item_file_name));
        assertEquals("", text(row, R.id.item_file_size));
    }
}
