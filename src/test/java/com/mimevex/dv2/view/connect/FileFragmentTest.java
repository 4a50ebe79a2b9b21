/*
 * Robolectric tests of the file tab, plus static helpers other tests use. album() seeds the album
 * folder, listed() works out the expected order, names() reads the adapter, await() polls for
 * worker results and scrollToEnd() fakes reaching the grid's end. One test covers the first load
 * of two items, thumbnails, loading the rest, the end toast and opening the viewer. The other
 * covers edit-mode selection, sharing through the file provider and confirmed deletion.
 */
package com.mimevex.dv2.view.connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.view.file.FileGridViewAdapter;
import com.mimevex.dv2.view.file.ShowPhotoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file tab: the local album in <external cache>/media, reached from the start and the tab button. */
@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    /** Puts the named samples (and any other names as empty files) in the album, as a download would. */
    public static File album(String... names) throws Exception {
        File media = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "media");
        media.mkdirs();
        for (String name : names) {
            File sample = new File("stubs/samples", name);
            File dst = new File(media, name);
            // Names that have a sample get its bytes, and other names such as notes.txt become
            // empty files; Files.copy without options throws if the target already exists.
            if (sample.exists()) Files.copy(sample.toPath(), dst.toPath()); else dst.createNewFile();
            if (name.endsWith(".MP4")) { // the video's frame, which Robolectric's getFrameAtTime() reads at 1 us
                ShadowMediaMetadataRetriever.addFrame(dst.getAbsolutePath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
            }
        }
        return media;
    }

    /** The album's MP4 / JPG names in reverse listing order, as the screens list them. */
    public static List<String> listed(File media) {
        File[] files = media.listFiles();
        List<String> names = new ArrayList<>();
        // Walks listFiles() backwards and keeps names whose upper-cased form contains MP4 or JPG
        // anywhere, so notes.txt is dropped.
        for (int i = files.length - 1; i >= 0; i--) {
            String n = files[i].getName().toUpperCase();
            if (n.contains("MP4") || n.contains("JPG")) names.add(files[i].getName());
        }
        return names;
    }

    public static List<String> names(FileGridViewAdapter adapter) throws Exception {
        // Reads the names in adapter order from the adapter's loaded JSON list, so the result
        // covers only the pages loaded so far.
        JSONArray list = adapter.getgListFile();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("name"));
        return names;
    }

    /** Runs the main looper until the condition holds, letting worker threads post their results. */
    public static void await(BooleanSupplier condition) throws Exception {
        // Runs at most 500 rounds of 20 ms, about 10 s. Sleeping gives worker threads time, and
        // idling runs what they posted; on timeout the final assert fails with "condition not
        // met".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    public static void scrollToEnd(GridView grid) {
        // Lets pending layout and posts run first, so the grid has its children and its listener.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the grid's registered scroll listener directly with the idle state, which the
        // tests use as the cue to load the next page.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // One second of looper time for the load to post its results.
        TestApp.idle(1000);
    }

    private ConnectMainFragmentActivity main;
    private GridView grid;
    private FileGridViewAdapter adapter;

    /**
     * Starts from the launcher, chooses the file tab and idles 1.6 s for the first load; the album
     * must be seeded before this is called.
     */
    private void openTab() {
        main = TestApp.start();
        main.findViewById(R.id.cnt_btn_file).performClick();
        TestApp.idle(1600);
        grid = main.findViewById(R.id.gv_file);
        adapter = (FileGridViewAdapter) grid.getAdapter();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsNewestFirstByPagesWithThumbnailsAndOpensViewer() throws Exception {
        File media = album("20260101_120000.JPG", "20260101_120500.JPG", "20260102_093000.JPG", "20260102_100000.MP4", "notes.txt");
        List<String> expected = listed(media);
        openTab();

        // The first load holds only the two newest entries.
        assertEquals(expected.subList(0, 2), names(adapter));
        // An item gets an extras entry once its thumbnail is made, so this waits for both shown
        // items.
        await(() -> adapter.getgListFileExt().size() == 2);
        // For the newest item, thumburl names a real file on disk.
        assertTrue(new File(adapter.getgListFileExt().get(expected.get(0)).optString("thumburl")).isFile());
        assertTrue(grid.getChildAt(0).findViewById(R.id.item_file_size).isShown());

        scrollToEnd(grid);
        assertEquals(expected, names(adapter));
        scrollToEnd(grid);
        // Once all four files are loaded, a further scroll only shows the end toast.
        assertEquals("No more files", ShadowToast.getTextOfLatestToast());

        // Position 1 is the second newest. The viewer shows its name and "2 / 4", a 1-based index
        // over all four listed files, video included.
        grid.performItemClick(null, 1, 0);
        ShowPhotoActivity viewer = TestApp.next(main, ShowPhotoActivity.class);
        assertEquals(expected.get(1), ((TextView) viewer.findViewById(R.id.photoname)).getText().toString());
        assertEquals("2 / 4", ((TextView) viewer.findViewById(R.id.indextxt)).getText().toString());
    }

    @Test
    public void editSelectsSharesAndDeletesWithConfirm() throws Exception {
        File media = album("20260101_120000.JPG", "20260102_100000.MP4");
        List<String> expected = listed(media);
        openTab();
        await(() -> adapter.getgListFileExt().size() == 2);

        main.findViewById(R.id.btn_share).performClick(); // outside edit mode: enters it
        // The count reads as selected over total.
        assertEquals("0/2 selected", text(R.id.tv_selected));
        grid.performItemClick(null, 0, 0);
        assertEquals("1/2 selected", text(R.id.tv_selected));
        assertEquals("Select all", text(R.id.btn_select_all));

        // With one item selected, sharing starts a chooser that wraps ACTION_SEND with one content
        // URI from the app's file provider under the media path.
        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.mimevex.dv2.fileProvider/media/" + expected.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        main.findViewById(R.id.btn_select_all).performClick();
        assertEquals("2/2 selected", text(R.id.tv_selected));
        assertEquals("Select none", text(R.id.btn_select_all));
        // With both selected, the wrapped intent is ACTION_SEND_MULTIPLE carrying two URIs.
        main.findViewById(R.id.btn_share).performClick();
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Select all toggles: this tap clears the selection and restores the button text, and the
        // next tap selects both again for the delete.
        main.findViewById(R.id.btn_select_all).performClick();
        assertEquals("0/2 selected", text(R.id.tv_selected));
        assertEquals("Select all", text(R.id.btn_select_all));
        main.findViewById(R.id.btn_select_all).performClick();

        main.findViewById(R.id.btn_delete).performClick();
        // Cancel in the confirm dialog leaves both files in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, media.list().length);
        main.findViewById(R.id.btn_delete).performClick();
        assertEquals("Delete the selected files?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Within 1.5 s of looper time the files and adapter are empty, the "No files" toast shows
        // and edit mode is left, so the selected count is hidden.
        TestApp.idle(1500);
        assertEquals(0, media.list().length);
        assertEquals(0, adapter.getCount());
        assertEquals("No files", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.tv_selected).isShown());
    }
}
