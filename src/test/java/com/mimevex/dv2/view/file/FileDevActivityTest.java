/*
 * Drives the screen that lists the camera card's files, reached from the preview's files button
 * after TestApp.connect(), under Robolectric. Its public static helpers are shared with the
 * download tests: files() dates the card's files and opens the list, await() polls while idling
 * the main looper, and text(), size() and scrollToEnd() read and move the grid. The tests cover
 * paging newest first, the thumbnails cached under the external cache's thumbs folder, selection,
 * deletion and the retry button. They also cover leaving on card removal or disconnection, and how
 * back behaves while the list or thumbnails are still loading.
 */
package com.mimevex.dv2.view.file;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.preview.PreviewActivity;
import com.weapons18.api.W18DVToolApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDevActivityTest {
    /**
     * These are the two newest files on the card, so they fill the first page: the video first,
     * then the photo.
     */
    public static final String MP4 = "20260102_100000.MP4", JPG = "20260102_093000.JPG";

    /** Dates the card's files in name order, taps the preview's files button and lets the list load. */
    public static FileDevActivity files(PreviewActivity preview) {
        // Arrays.sort orders the files by path, and each one is stamped 60_000 ms, one minute,
        // after the one before it. The file whose name sorts last therefore becomes the newest.
        File[] all = TestApp.card().listFiles();
        Arrays.sort(all);
        for (int i = 0; i < all.length; i++) {
            all[i].setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        preview.findViewById(R.id.btn_gofile).performClick();
        FileDevActivity files = TestApp.next(preview, FileDevActivity.class);
        // idle(700) gives the list time to load its first page before the screen is returned.
        TestApp.idle(700);
        return files;
    }

    public static void videoFrame() {
        // Registers a 64×36 bitmap as the frame at time 1 of the card's video, so frame extraction
        // in the app yields a picture. Tests that need the video without info call
        // ShadowMediaMetadataRetriever.reset() afterwards.
        ShadowMediaMetadataRetriever.addFrame(new File(TestApp.card(), MP4).getPath(), 1,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 150 rounds of a 20 ms sleep plus 20 ms of looper time, about 3 s of real
        // time. It stops early once the condition holds, and the final assert fails the test if it
        // never did.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestApp.idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The file list from the start, once both cells of its first page show their info. */
    private static FileDevActivity shown() throws Exception {
        videoFrame();
        FileDevActivity files = files(TestApp.connect());
        // A null from size() means the field is still hidden, so both first-page cells must have
        // their info before the screen is returned.
        await(() -> size(files, 0) != null && size(files, 1) != null);
        return files;
    }

    public static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Any view that is not VISIBLE gives null instead of its text, which keeps a hidden field
        // apart from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static String selected(FileDevActivity files) {
        // Gives null when the label is hidden, as after the delete test's reload.
        return text(files.getWindow().getDecorView(), R.id.tv_selected);
    }

    public static String size(FileDevActivity files, int position) {
        // getChildAt counts only laid-out cells, so position is an index among them and matches
        // the list position while the grid is at its start.
        return text(((GridView) files.findViewById(R.id.gv_file)).getChildAt(position), R.id.item_file_size);
    }

    private static void tap(FileDevActivity files, int position) {
        GridView grid = files.findViewById(R.id.gv_file);
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    /** Waits for the page to finish loading, then scrolls the grid to its end. */
    public static void scrollToEnd(FileDevActivity files) {
        // idle(1000) lets a page in flight finish. The scroll listener is then called directly
        // with SCROLL_STATE_IDLE, as when a real scroll stops, and idle(0) runs whatever that
        // posts.
        TestApp.idle(1000);
        GridView grid = files.findViewById(R.id.gv_file);
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestApp.idle(0);
    }

    private static String names(FileDevActivity files) {
        GridView grid = files.findViewById(R.id.gv_file);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.append(text(grid.getChildAt(i), R.id.item_file_name)).append(' ');
        }
        // The names of every laid-out cell are separated by spaces; trim drops the trailing one.
        return names.toString().trim();
    }

    private static File thumb(String name) {
        // Thumbnails are cached by file name with a +200x200 suffix in the thumbs folder of the
        // external cache.
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "thumbs/" + name + "+200x200");
    }

    @Test
    public void listsNewestFirstPageByPage() throws Exception {
        FileDevActivity files = files(TestApp.connect());
        // Pages hold two files: the first load shows two, one scroll shows four, and a further
        // scroll finds nothing and says so.
        assertEquals(MP4 + " " + JPG, names(files));
        scrollToEnd(files);
        assertEquals(MP4 + " " + JPG + " 20260101_120500.JPG 20260101_120000.JPG", names(files));
        scrollToEnd(files);
        assertEquals("No more files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailsShowSizesUntilTheCacheIsCleaned() throws Exception {
        FileDevActivity files = shown();
        assertEquals("2.02K", size(files, 0));
        assertEquals("737B", size(files, 1));
        // Both thumbnails are written to the cache once their cells show info.
        assertTrue(thumb(MP4).isFile() && thumb(JPG).isFile());

        // coming back from the preview cleans the cache: without a frame the video stays without info
        ShadowMediaMetadataRetriever.reset();
        // idle(1000) lets loading finish first;
        // backWaitsForTheListThenGoesToPreviewAndStopsThumbnails shows that back is ignored while
        // the list is still loading.
        TestApp.idle(1000);
        files.findViewById(R.id.btn_back).performClick();
        FileDevActivity again = files(TestApp.next(files, PreviewActivity.class));
        await(() -> size(again, 1) != null);
        // With no frame, the video cell keeps its size hidden, and its cached thumbnail is gone.
        assertNull(size(again, 0));
        assertFalse(thumb(MP4).exists());
        again.findViewById(R.id.btn_edit).performClick();
        // A cell without info does not count toward the selection: after the tap it is still 0 of
        // 2.
        tap(again, 0);
        assertEquals("0/2 selected", selected(again));
    }

    @Test
    public void selectTogglesAndSelectsAllOrNone() throws Exception {
        FileDevActivity files = shown();
        // Edit starts selection with nothing chosen, and each tap on a cell toggles it.
        files.findViewById(R.id.btn_edit).performClick();
        assertEquals("0/2 selected", selected(files));
        tap(files, 0);
        assertEquals("1/2 selected", selected(files));
        tap(files, 0);
        assertEquals("0/2 selected", selected(files));
        Button all = files.findViewById(R.id.btn_select_all);
        all.performClick();
        assertEquals("2/2 selected", selected(files));
        // The select-all button changes its label with the state, so pressing it a second time
        // clears the selection.
        assertEquals("Select none", all.getText().toString());
        all.performClick();
        assertEquals("0/2 selected", selected(files));
        assertEquals("Select all", all.getText().toString());

        // selected before the camera reloads the list, it can still be deselected
        tap(files, 0);
        // refreshFileData makes the camera report again and the list reloads; the next tap must
        // still find the earlier selection and clear it.
        W18DVToolApi.refreshFileData();
        TestApp.idle(700);
        tap(files, 0);
        assertEquals("0/2 selected", selected(files));
    }

    @Test
    public void deletesTheSelectionWithProgressToasts() throws Exception {
        FileDevActivity files = shown();
        // As with download, delete is tapped before and after select all, and the dialog's confirm
        // button then starts deleting.
        files.findViewById(R.id.btn_delete).performClick();
        files.findViewById(R.id.btn_select_all).performClick();
        files.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.idle(0);
        // Files are removed one at a time with a toast each: the video goes first, and the second
        // follows after about 800 ms.
        assertEquals("Deleting(1/2)", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(TestApp.card(), MP4).exists());
        TestApp.idle(800);
        assertEquals("Deleting(2/2)", ShadowToast.getTextOfLatestToast());
        TestApp.idle(1000);
        // Two of the four files remain and are now the newest pair in the list, and the selection
        // label is hidden.
        assertEquals(2, TestApp.card().list().length);
        assertEquals("20260101_120500.JPG 20260101_120000.JPG", names(files));
        assertNull(selected(files));
    }

    @Test
    public void emptyCardOrFailedRefreshOffersRetry() throws Exception {
        PreviewActivity preview = TestApp.connect();
        // The card is emptied after connecting, so the list finds nothing, shows retry and toasts.
        for (File f : TestApp.card().listFiles()) {
            f.delete();
        }
        FileDevActivity files = files(preview);
        View retry = files.findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("No files", ShadowToast.getTextOfLatestToast());

        // the card folder gone: the camera answers 52996
        TestApp.idle(1000);
        TestApp.card().delete();
        // Resetting toasts makes the next check see a toast from this retry, not the earlier one.
        ShadowToast.reset();
        retry.performClick();
        TestApp.idle(700);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("No files", ShadowToast.getTextOfLatestToast());

        // With files back on the card, retry loads the first page of two and hides itself.
        TestApp.fillCard();
        retry.performClick();
        TestApp.idle(700);
        assertEquals(2, ((GridView) files.findViewById(R.id.gv_file)).getCount());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void cardRemovedGoesToPreviewDeviceLostToConnect() throws Exception {
        FileDevActivity files = files(TestApp.connect());
        W18DVToolApi.getDVCtrl().formatDeviceCard(); // empties the card and reports its status
        // Deleting the folder as well makes the card read as removed, which sends the screen to
        // the preview and closes it.
        TestApp.card().delete();
        TestApp.idle(0);
        assertEquals("Memory card removed", ShadowToast.getTextOfLatestToast());
        TestApp.next(files, PreviewActivity.class);
        assertTrue(files.isFinishing());

        FileDevActivity other = files(TestApp.connect());
        // Disconnecting the device closes the list and opens the connect screen.
        W18DVToolApi.disConnectDevice();
        TestApp.idle(0);
        assertEquals("The camera is disconnected", ShadowToast.getTextOfLatestToast());
        TestApp.next(other, ConnectMainFragmentActivity.class);
        assertTrue(other.isFinishing());
    }

    @Test
    public void backWaitsForTheListThenGoesToPreviewAndStopsThumbnails() throws Exception {
        videoFrame();
        PreviewActivity preview = TestApp.connect();
        preview.findViewById(R.id.btn_gofile).performClick();
        FileDevActivity files = TestApp.next(preview, FileDevActivity.class);
        // holds the camera's thumbnail records so that its worker stops at its first task
        Field records = W18DVToolApi.class.getDeclaredField("records");
        // get(null) reads the static field; its lock is held across both back presses.
        records.setAccessible(true);
        synchronized (records.get(null)) {
            TestApp.idle(700);
            // After only 700 ms the list is still loading, so this back starts nothing. After
            // another 1000 ms, the next back goes to the preview and finishes the screen.
            files.findViewById(R.id.btn_back).performClick();
            assertNull(shadowOf(files).getNextStartedActivity());
            TestApp.idle(1000);
            files.findViewById(R.id.btn_back).performClick();
            TestApp.next(files, PreviewActivity.class);
            assertTrue(files.isFinishing());
        }
        // without idling the main looper, where the finished screen would still take the answers
        File thumbs = thumb(MP4).getParentFile();
        // Polls up to 150 × 20 ms, about 3 s, for the records file, then waits 300 ms more so that
        // any extra thumbnail would have time to appear.
        for (int i = 0; i < 150 && !new File(thumbs, "records").exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertTrue(thumbs.list().length <= 2); // the records file and the first thumbnail
    }
}
