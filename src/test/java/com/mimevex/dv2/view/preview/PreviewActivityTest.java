/*
 * Robolectric tests for PreviewActivity, the live-view screen shown after TestApp.connect().
 * Camera events are faked as "W18RTNMSG" broadcasts carrying a JSON "type". Every broadcast the
 * app has seen is concatenated in order by sent(), so order is checked with substrings. click()
 * clears the toast record first, so toast() reports only what that click produced. The timed tests
 * idle to just before a deadline and then just past it, which pins each delay to a window of a
 * couple of hundred milliseconds. They cover live-view sizing, the recording timer, capture, the
 * mode, resolution and time dialogs, the busy state, the card being removed and reinserted, the
 * battery icon, losing the device, Back, the background timeout, rotation and leaving the screen.
 */
package com.mimevex.dv2.view.preview;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.file.FileDevActivity;
import com.mimevex.dv2.view.setting.SettingActivity;
import com.weapons18.api.W18DVCtrl;
import com.weapons18.api.W18DVToolApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static com.mimevex.dv2.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * The activity under test. connect() and open() replace it, and the navigation test opens it
     * twice.
     */
    private PreviewActivity p;

    /** Connects and waits until the live view shows at its ratio and the camera's status is on screen. */
    private void open() throws Exception {
        p = TestApp.connect();
        // 3100 ms is past the 3 s the preview needs to show its live view and the camera's status;
        // see the rotation and dialog tests.
        idle(3100);
    }

    private View v(int id) {
        return p.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int bg(int id) {
        // Robolectric records which drawable resource the background was created from, so icons
        // are compared by resource id.
        return shadowOf(v(id).getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        // Resetting first stops an older toast from satisfying an assertion about this click.
        ShadowToast.reset();
        v(id).performClick();
        idle(10);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a button of the mode dialog that the given preview button opens. */
    private void mode(int button, int modeButton) {
        click(button);
        // This relies on the dialog just opened by click being the latest one.
        ShadowDialog.getLatestDialog().findViewById(modeButton).performClick();
        idle(10);
    }

    /** Taps a row of the value dialog that the given button opens. */
    private void pick(int button, int row) {
        click(button);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.lst_params)).performItemClick(null, row, 0);
        idle(10);
        // Picking a value must close the dialog.
        assertFalse(d.isShowing());
    }

    /** An event as the camera sends it. */
    private void camera(int type) {
        // setPackage limits delivery to this app. The message is the bare JSON {"type":n}.
        p.sendBroadcast(new Intent("W18RTNMSG").setPackage(p.getPackageName()).putExtra("rtnMsg", "{\"type\":" + type + "}"));
        idle(10);
    }

    /** The camera's events so far. */
    private String sent() {
        // This collects app-wide broadcasts, the fake camera's messages and those sent by
        // camera(). A broadcast without the extra would add the text "null".
        String sent = "";
        for (Intent i : shadowOf(p.getApplication()).getBroadcastIntents()) {
            sent += i.getStringExtra("rtnMsg");
        }
        return sent;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files only
    public void opensRecordsAndCaptures() throws Exception {
        p = TestApp.connect();
        // The live view is the first child of previewbg, sized WIDTH_PORTRAIT wide and 3/4 of that
        // tall (for example 800 x 600), a 4:3 ratio.
        int width = GlobalParams.WIDTH_PORTRAIT;
        View live = ((ViewGroup) v(R.id.previewbg)).getChildAt(0);
        assertEquals(width, live.getLayoutParams().width);
        assertEquals(width * 3 / 4, live.getLayoutParams().height);
        // At 900 ms after connecting, event 53266 has not been sent yet; by 1100 ms it has,
        // followed directly by 53000.
        idle(900);
        assertFalse(sent().contains("53266"));
        idle(200);
        assertTrue(sent().contains("{\"type\":53266}{\"type\":53000}"));
        assertEquals(p.getString(R.string.record_normal), text(R.id.tv_mode));
        assertEquals("1080P 60fps", text(R.id.btn_set_resolution));
        File card = TestApp.card();
        // The storage text ends with "/" and the card's total size, formatted by
        // fileSizeLongToString.
        assertTrue(text(R.id.storage).endsWith("/" + GlobalParams.fileSizeLongToString(card.getTotalSpace())));
        assertEquals(R.drawable.video_recording_off, bg(R.id.btn_start));
        assertEquals(R.drawable.video_recordnormal_selected, bg(R.id.btn_set_videomode));

        click(R.id.btn_start);
        assertEquals(R.drawable.video_recording_on, bg(R.id.btn_start));
        // The counter ticks once per second. The record icon is hidden at 00:01 and visible at
        // 00:02.
        idle(1000);
        assertEquals("00:01", text(R.id.tv_count_time));
        assertEquals(View.GONE, v(R.id.iv_rec_icon).getVisibility());
        idle(1000);
        assertEquals("00:02", text(R.id.tv_count_time));
        assertEquals(View.VISIBLE, v(R.id.iv_rec_icon).getVisibility());
        // A second tap stops recording, clears the counter, hides its background and resets the
        // button.
        click(R.id.btn_start);
        assertEquals("", text(R.id.tv_count_time));
        assertEquals(View.GONE, v(R.id.bg_rec_cnt).getVisibility());
        assertEquals(R.drawable.video_recording_off, bg(R.id.btn_start));

        // In normal capture mode the start button takes a photo instead of recording.
        mode(R.id.btn_set_capturemode, R.id.btn_c_normal);
        int files = card.list().length;
        click(R.id.btn_start);
        idle(100);
        // A photo adds exactly one file to the card folder.
        assertEquals(files + 1, card.list().length);
        Bitmap shot = ((BitmapDrawable) ((ImageView) v(R.id.btn_gofile)).getDrawable()).getBitmap();
        // The files button then shows the new shot as a 200-pixel-wide bitmap.
        assertEquals(200, shot.getWidth());

        // a snapshot that cannot be decoded leaves the icon as it was
        p.sendBroadcast(new Intent("W18RTNMSG").setPackage(p.getPackageName())
                .putExtra("rtnMsg", "{\"type\":49161,\"shotcut_path\":\"" + new File(card, "missing.jpg") + "\"}"));
        idle(10);
        // assertEquals on Bitmap checks equality, so the icon must keep the bitmap it already had.
        assertEquals(shot, ((BitmapDrawable) ((ImageView) v(R.id.btn_gofile)).getDrawable()).getBitmap());
    }

    @Test
    public void modeResolutionAndTimeDialogs() throws Exception {
        open();
        // The time button is hidden in normal record mode.
        assertEquals(View.GONE, v(R.id.btn_settime).getVisibility());
        click(R.id.btn_set_videomode);
        Dialog d = ShadowDialog.getLatestDialog();
        // The video-mode dialog shows the record modes and hides the capture modes.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_r_fast).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_c_auto).getVisibility());
        d.findViewById(R.id.btn_r_slow).performClick();
        idle(10);
        assertFalse(d.isShowing());
        assertEquals(p.getString(R.string.record_slow), text(R.id.tv_mode));
        // In slow-motion mode, the second row of the resolution list is "720P 240fps".
        pick(R.id.btn_set_resolution2, 1);
        assertEquals("720P 240fps", text(R.id.btn_set_resolution));

        // a capture mode needs 4:3: the live view hides until 2 s after the new ratio
        click(R.id.btn_set_capturemode);
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.ll_r_fast).getVisibility());
        d.findViewById(R.id.btn_c_normal).performClick();
        idle(10);
        assertEquals(p.getString(R.string.capture_normal), text(R.id.tv_mode));
        // The live view is hidden right away: it is still hidden at 10 + 1900 = 1910 ms and
        // visible at 2110 ms.
        assertEquals(View.GONE, v(R.id.previewbg).getVisibility());
        idle(1900);
        assertEquals(View.GONE, v(R.id.previewbg).getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, v(R.id.previewbg).getVisibility());
        // Normal capture has no time setting.
        assertEquals(View.GONE, v(R.id.btn_settime).getVisibility());

        // each timed mode has its own time list: pick its third value
        int[][] modes = {{R.id.btn_set_videomode, R.id.btn_r_loop}, {R.id.btn_set_videomode, R.id.btn_r_fast},
                {R.id.btn_set_capturemode, R.id.btn_c_auto}, {R.id.btn_set_capturemode, R.id.btn_c_triple},
                {R.id.btn_set_capturemode, R.id.btn_c_timer}};
        // Each entry is the expected third value for the mode at the same index in modes.
        String[] times = {"5min", "5s", "10s", "3s", "10s"};
        for (int i = 0; i < modes.length; i++) {
            mode(modes[i][0], modes[i][1]);
            assertEquals(View.VISIBLE, v(R.id.btn_settime).getVisibility());
            pick(R.id.btn_settime, 2);
            assertEquals(times[i], text(R.id.btn_settime));
            // The landscape time button must show the same value.
            assertEquals(times[i], text(R.id.btn_settime_lan));
        }
    }

    @Test
    public void busyAndCardAnswers() throws Exception {
        open();
        click(R.id.btn_start);
        // The dialog showing after recording starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.btn_gofile, R.id.btn_goset, R.id.btn_set_resolution2, R.id.btn_settime,
                R.id.btn_set_videomode, R.id.btn_set_capturemode}) {
            click(id);
            // While recording, every listed button answers with a busy toast.
            assertEquals(p.getString(R.string.device_busy), toast());
        }
        // No button opened a dialog of its own.
        assertEquals(loading, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(p).getNextStartedActivity());
        // Stops recording before the card is removed.
        click(R.id.btn_start);

        // Files are deleted before the folder, because File.delete does not remove a non-empty
        // directory.
        for (File f : TestApp.card().listFiles()) {
            f.delete();
        }
        TestApp.card().delete();
        camera(49162);
        assertEquals(p.getString(R.string.tfcard_pluginout), toast());
        click(R.id.btn_gofile);
        assertEquals(p.getString(R.string.tfcard_notexist), toast());
        click(R.id.btn_start);
        assertEquals(p.getString(R.string.tfcard_notexist), toast());
        // The refused start must not have started the camera recording.
        assertFalse(W18DVToolApi.getDVCtrl().isRecording());
        camera(53000);
        // With no card, the status update shows zero space.
        assertEquals("0G/0G", text(R.id.storage));
        // Neither refused action navigated away.
        assertNull(shadowOf(p).getNextStartedActivity());
        TestApp.card().mkdirs();
        camera(49162);
        assertEquals(p.getString(R.string.tfcard_pluginin), toast());
    }

    @Test
    public void batteryIconFollowsTheCamera() throws Exception {
        p = TestApp.connect();
        // The battery icon is hidden right after connecting and shown by 1100 ms.
        assertEquals(View.GONE, v(R.id.battery).getVisibility());
        idle(1100);
        assertEquals(View.VISIBLE, v(R.id.battery).getVisibility());
        assertEquals(R.drawable.battery_mid, bg(R.id.battery));
        // Writes the camera controller's private battery field through reflection to simulate
        // readings.
        Field battery = W18DVCtrl.class.getDeclaredField("battery");
        battery.setAccessible(true);
        // Reading to icon: 10 gives low, 95 gives full, and -1 gives charged; -2, set below, hides
        // the icon.
        int[][] levels = {{10, R.drawable.battery_low}, {95, R.drawable.battery_full}, {-1, R.drawable.battery_charged}};
        for (int[] level : levels) {
            battery.setInt(W18DVToolApi.getDVCtrl(), level[0]);
            // A full minute is idled so the next battery refresh picks up the new value.
            idle(60000);
            assertEquals(level[1], bg(R.id.battery));
            assertEquals(level[1], bg(R.id.battery_lan));
        }
        battery.setInt(W18DVToolApi.getDVCtrl(), -2);
        idle(60000);
        assertEquals(View.GONE, v(R.id.battery).getVisibility());
    }

    @Test
    public void deviceLostClosesWithItsDialogs() throws Exception {
        open();
        // Loop mode makes the time button visible, so its dialog can be open when the device is
        // lost.
        mode(R.id.btn_set_videomode, R.id.btn_r_loop);
        click(R.id.btn_settime);
        Dialog d = ShadowDialog.getLatestDialog();
        camera(8196);
        // The lost event closes the open dialog and shows a toast, but finishing is delayed: not
        // yet at 10 ms, done by 510 ms.
        assertFalse(d.isShowing());
        assertEquals(p.getString(R.string.device_lost), toast());
        assertFalse(p.isFinishing());
        idle(500);
        assertTrue(p.isFinishing());
    }

    @Test
    public void backTwiceWithin3sDisconnects() throws Exception {
        open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        p.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(p.getString(R.string.press_twice_exit), toast());
        // After 3100 ms the first press no longer counts, so the next press only shows the hint
        // again.
        idle(3100);
        ShadowToast.reset();
        p.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(p.getString(R.string.press_twice_exit), toast());
        // The third press is 2000 ms after the second, within 3 s, so it disconnects at once.
        idle(2000);
        assertTrue(W18DVToolApi.isDeviceConnected());
        p.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(W18DVToolApi.isDeviceConnected());
        idle(600);
        // The screen finishes within 600 ms of the disconnect.
        assertTrue(p.isFinishing());
    }

    @Test
    public void thirtySecondsInBackgroundDisconnects() throws Exception {
        open();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(p);
        in.callActivityOnStop(p);
        // 20 s in the background and then a resume does not disconnect, and neither do the 40 s
        // spent in the foreground after it.
        idle(20000);
        in.callActivityOnRestart(p);
        in.callActivityOnStart(p);
        in.callActivityOnResume(p);
        idle(40000);
        assertTrue(W18DVToolApi.isDeviceConnected());
        in.callActivityOnPause(p);
        in.callActivityOnStop(p);
        // The timeout counts from the latest stop: the camera is still connected at 29 s and gone
        // by 30.1 s.
        idle(29000);
        assertTrue(W18DVToolApi.isDeviceConnected());
        idle(1100);
        assertFalse(W18DVToolApi.isDeviceConnected());
        in.callActivityOnRestart(p);
        in.callActivityOnStart(p);
        in.callActivityOnResume(p);
        // On the next resume, the screen reports the device as lost and finishes.
        assertEquals(p.getString(R.string.device_lost), toast());
        assertTrue(p.isFinishing());
    }

    @Test
    public void rotationRebuildsTheLiveViewInLandscape() throws Exception {
        open();
        Configuration land = new Configuration(p.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        p.onConfigurationChanged(land);
        // Landscape swaps the portrait container for the landscape one.
        assertEquals(View.GONE, v(R.id.bgPortrait).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.bgLanscape).getVisibility());
        ViewGroup lan = (ViewGroup) v(R.id.previewbg_lanscape);
        // The live view is moved into the landscape container only after 2 s: it is absent at 1900
        // ms and present at 2100 ms.
        idle(1900);
        assertEquals(0, lan.getChildCount());
        idle(200);
        assertEquals(1, lan.getChildCount());
        assertEquals(0, ((ViewGroup) v(R.id.previewbg)).getChildCount());
        // In landscape the width is WIDTH_PORTRAIT * 16 / 9; for example 900 gives 1600.
        assertEquals(GlobalParams.WIDTH_PORTRAIT * 16 / 9, lan.getChildAt(0).getLayoutParams().width);
        click(R.id.previewbg_lanscape);
        // A tap on the landscape preview leaves the options overlay hidden.
        assertEquals(View.GONE, v(R.id.rl_lan_bg_options).getVisibility());
    }

    @Test
    public void filesAndSettingsButtonsLeaveThePreview() throws Exception {
        open();
        click(R.id.btn_gofile);
        assertTrue(p.isFinishing());
        assertEquals(FileDevActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // A second open() replaces p with a new connected preview.
        open();
        click(R.id.btn_goset);
        assertTrue(p.isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }
}
