/*
 * Robolectric tests of the start activity, driven through TestApp. They check the pager's three
 * pages and its radio buttons, the settings and file tabs being filled when chosen after a
 * connect, and W18RTNMSG broadcasts reaching the pages only between start and stop.
 */
package com.mimevex.dv2.view.connect;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.view.file.FileGridViewAdapter;
import com.mimevex.dv2.widget.MSlideViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start screen: three tabs in a pager that only the radio buttons switch, the file and
 * settings tabs refreshed when chosen, and broadcasts handed to the pages while started.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectMainFragmentActivityTest {

    @Before
    public void clearStoredInfos() {
        // Puts back the values the fields are declared with in SettingsFragment, because a connect
        // in one test sets these statics.
        SettingsFragment.G_HARDWARE_VERSION = "";
        SettingsFragment.G_LEFT_STORAGE = "0G/0G";
    }

    /**
     * Builds a right-to-left drag by hand: down at mid-height 10 px from the right edge, five
     * moves at 10 ms steps each covering a fifth of the way to x = 0, then up at x = 0 at 60 ms.
     * For a width of 480, x = 470 and the moves go to 376, 282, 188, 94 and 0.
     */
    private static void swipeLeft(MSlideViewPager pager) {
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 5, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0, y, 0));
        // Gives any settling scroll the pager started time to finish before the page is read.
        TestApp.idle(1000);
    }

    @Test
    public void startShowsThreeTabsSwitchedOnlyByTheRadioButtons() {
        ConnectMainFragmentActivity main = TestApp.start();
        MSlideViewPager pager = main.findViewById(R.id.cnt_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((RadioButton) main.findViewById(R.id.cnt_btn_link)).isChecked());
        for (int page : new int[]{R.id.btn_connect, R.id.gv_file, R.id.tv_version}) {
            assertNotNull(main.findViewById(page));
        }

        // Swiping is turned off in MSlideViewPager, so the drag leaves the pager on page 0; only
        // the radio buttons change it.
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.cnt_btn_file).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.cnt_btn_settings).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.cnt_btn_link).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void choosingTheSettingsAndFileTabsRefreshesThem() throws Exception {
        TestApp.fillCard();
        // The local album lives under external cache/media; the one photo copied there is what the
        // file tab is expected to list.
        File album = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "media");
        album.mkdirs();
        File photo = new File("stubs/samples/20260101_120000.JPG");
        Files.copy(photo.toPath(), new File(album, photo.getName()).toPath());
        ConnectMainFragmentActivity main = TestApp.start();
        main.findViewById(R.id.btn_connect).performClick();
        // Advances the main looper clock so the connect's delayed steps run.
        TestApp.idle(2500);
        TextView hardware = main.findViewById(R.id.tv_hardware_version);
        // The connect alone leaves the settings text empty; it is filled only when the tab is
        // chosen.
        assertEquals("", hardware.getText().toString());

        main.findViewById(R.id.cnt_btn_settings).performClick();
        assertFalse(SettingsFragment.G_HARDWARE_VERSION.isEmpty());
        assertEquals(SettingsFragment.G_HARDWARE_VERSION, hardware.getText().toString());
        assertEquals(SettingsFragment.G_LEFT_STORAGE,
                ((TextView) main.findViewById(R.id.tv_cam_remain_space)).getText().toString());
        // The version text comes from GlobalParams.getAPPVersion for the app's context.
        assertEquals("V 1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        FileGridViewAdapter files = (FileGridViewAdapter) ((GridView) main.findViewById(R.id.gv_file)).getAdapter();
        // The adapter is still empty although the album holds a file, because the listing loads
        // when the tab is chosen.
        assertEquals(0, files.getCount());
        main.findViewById(R.id.cnt_btn_file).performClick();
        TestApp.idle(600);
        assertEquals(1, files.getCount());
        assertEquals(photo.getName(), ((JSONObject) files.getItem(0)).getString("name"));
        // the shown item asks the camera SDK for its thumbnail, which comes back as a broadcast
        for (int i = 0; i < 250 && !files.getgListFileExt().containsKey(photo.getName()); i++) {
            Thread.sleep(20);
            TestApp.idle(20);
        }
        // The size stored in the thumbnail extras must match the photo's length on disk.
        assertEquals(photo.length(), files.getgListFileExt().get(photo.getName()).getLong("size"));
    }

    /**
     * Sends the SDK's return-message broadcast, limited to this package, with the JSON in the
     * rtnMsg extra, then idles 10 ms so registered receivers run.
     */
    private static void send(String rtnMsg) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("W18RTNMSG").setPackage(app.getPackageName()).putExtra("rtnMsg", rtnMsg));
        TestApp.idle(10);
    }

    @Test
    public void broadcastsReachTheLinkAndFilePagesOnlyWhileStarted() {
        // Built without a launcher intent or a card, and never connected; only the broadcasts
        // below act on it.
        ActivityController<ConnectMainFragmentActivity> controller =
                Robolectric.buildActivity(ConnectMainFragmentActivity.class).setup();
        ConnectMainFragmentActivity main = controller.get();
        FileGridViewAdapter files = (FileGridViewAdapter) ((GridView) main.findViewById(R.id.gv_file)).getAdapter();
        // The first message is expected to toast connect_overtime, and the second to add an entry
        // under its name to the adapter's extras.
        String failed = "{\"type\":52993}";
        String thumb = "{\"type\":52999,\"name\":\"A.JPG\",\"size\":1,\"thumburl\":\"A.JPG+200x200\"}";

        // While stopped, neither message may show a toast or reach the adapter.
        controller.pause().stop();
        send(failed);
        send(thumb);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(files.getgListFileExt().isEmpty());

        // After start and resume, the same two messages are delivered again and both take effect.
        controller.start().resume();
        send(failed);
        send(thumb);
        assertEquals(main.getString(R.string.connect_overtime), ShadowToast.getTextOfLatestToast());
        assertTrue(files.getgListFileExt().containsKey("A.JPG"));
    }
}
