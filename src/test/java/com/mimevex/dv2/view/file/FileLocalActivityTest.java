/*
 * Opens FileLocalActivity by an explicit intent, after checking that the manifest exports it. It
 * checks how the screen lists an album folder built with FileFragmentTest's helpers, opens the
 * photo viewer, returns to the connect screen and shares selected items. Shared items are expected
 * as gallery rows found by name: gallery() inserts such rows, and the share intent must carry
 * their content URIs.
 */
package com.mimevex.dv2.view.file;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.mimevex.dv2.view.connect.FileFragmentTest.album;
import static com.mimevex.dv2.view.connect.FileFragmentTest.await;
import static com.mimevex.dv2.view.connect.FileFragmentTest.listed;
import static com.mimevex.dv2.view.connect.FileFragmentTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local album on its own screen, which nothing in the app starts: an outside caller opens it by intent. */
@RunWith(RobolectricTestRunner.class)
public class FileLocalActivityTest {

    private FileLocalActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names the package and class directly, as a caller from outside the app would.
        Intent intent = new Intent().setClassName(app.getPackageName(), FileLocalActivity.class.getName());
        // resolveActivity finds the declared screen, and its exported flag must be true for
        // outside callers to reach it.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        return Robolectric.buildActivity(FileLocalActivity.class, intent).setup().get();
    }

    @Test
    public void listsThumbnailsOpensViewerAndBackGoesToConnect() throws Exception {
        File media = album("20260101_120000.JPG", "20260101_120500.JPG", "20260102_093000.JPG", "readme.txt");
        // listed gives the album's shown files in their expected order; the first page holds the
        // first two, so readme.txt is not expected among them.
        List<String> expected = listed(media);
        FileLocalActivity activity = open();
        GridView grid = activity.findViewById(R.id.gv_file);
        FileGridViewAdapter adapter = (FileGridViewAdapter) grid.getAdapter();

        assertEquals(expected.subList(0, 2), names(adapter));
        // The adapter's info list fills in the background, so the test waits until both cells have
        // theirs.
        await(() -> adapter.getgListFileExt().size() == 2);

        // No view is passed, so opening the viewer must go by position 0 alone.
        grid.performItemClick(null, 0, 0);
        ShowPhotoActivity viewer = TestApp.next(activity, ShowPhotoActivity.class);
        assertEquals(expected.get(0), ((TextView) viewer.findViewById(R.id.photoname)).getText().toString());

        activity.findViewById(R.id.btn_back).performClick(); // ignored while the page is loading
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestApp.idle(1000);
        // The back key, delivered through onKeyDown once loading is over, goes to the connect
        // screen and closes this one.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ConnectMainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesGalleryCopiesFoundByName() throws Exception {
        album("20260101_120000.JPG", "20260102_100000.MP4");
        // the gallery copies that a download makes, found again by their names
        String photo = gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "20260101_120000.JPG");
        String video = gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "20260102_100000.MP4");
        FileLocalActivity activity = open();
        FileGridViewAdapter adapter = (FileGridViewAdapter) ((GridView) activity.findViewById(R.id.gv_file)).getAdapter();
        await(() -> adapter.getgListFileExt().size() == 2);

        // Edit, select all and share act on both album files.
        activity.findViewById(R.id.btn_edit).performClick();
        activity.findViewById(R.id.btn_select_all).performClick();
        activity.findViewById(R.id.btn_share).performClick();
        // The started intent is a chooser, so the send intent itself is read from its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The URIs are compared as sets, so stream order does not matter; each is the table's
        // content path plus the inserted row's id.
        assertEquals(new HashSet<>(Arrays.asList(Uri.parse("content://media/external/images/media/" + photo), Uri.parse("content://media/external/video/media/" + video))),
                new HashSet<>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    private static String gallery(Uri table, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // insert returns the new row's URI, whose last path segment is its id.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values).getLastPathSegment();
    }
}
