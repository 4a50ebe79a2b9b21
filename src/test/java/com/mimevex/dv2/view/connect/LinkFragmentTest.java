/*
 * Robolectric tests of the connect button's job through LinkFragment and the W18DVToolApi SDK,
 * with the static SettingsFragment infos reset before each one. They step the looper clock: with a
 * card, the infos are stored by 1.9 s, and the toast, dialog dismissal and preview start come by
 * 2.1 s. Without a card, the failure shows after 10 ms and the Wi-Fi settings follow a second
 * later; a device of another type ends in the overtime toast with the SDK disconnected.
 */
package com.mimevex.dv2.view.connect;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.preview.PreviewActivity;
import com.mimevex.dv2.widget.LoadingDialog;
import com.weapons18.api.W18DVToolApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connect job: the camera answers and the preview opens, no camera gives the overtime path,
 * a camera of another type is disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkFragmentTest {

    @Before
    public void clearStoredInfos() {
        SettingsFragment.G_HARDWARE_VERSION = "";
        SettingsFragment.G_LEFT_STORAGE = "0G/0G";
    }

    @Test
    public void connectStoresTheCameraInfosAndOpensThePreview() throws Exception {
        File card = TestApp.fillCard();
        ConnectMainFragmentActivity main = TestApp.start();
        main.findViewById(R.id.btn_connect).performClick();
        // The loading dialog shows as soon as connect is tapped, before any looper time passes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());

        TestApp.idle(1900);
        // The hardware text is the SDK's producttype and softwareversion joined by an underscore;
        // the storage text is the card's free and total space, each formatted by
        // fileSizeLongToString.
        JSONObject infos = W18DVToolApi.getDevInfos();
        assertEquals(infos.getString("producttype") + "_" + infos.getString("softwareversion"),
                SettingsFragment.G_HARDWARE_VERSION);
        assertEquals(GlobalParams.fileSizeLongToString(card.getFreeSpace()) + "/"
                + GlobalParams.fileSizeLongToString(card.getTotalSpace()), SettingsFragment.G_LEFT_STORAGE);
        // At 1.9 s the infos are set, but neither the success toast nor the preview has come yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The remaining 0.2 s brings the toast, the dialog dismissal and the preview start.
        TestApp.idle(200);
        assertEquals(main.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        TestApp.next(main, PreviewActivity.class);
        // the 15 s watchdog was cancelled
        TestApp.idle(15000);
        assertEquals(main.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noCameraGivesOvertimeThenWifiSettingsAndASecondTapDoesNotSearchAgain() {
        ConnectMainFragmentActivity main = TestApp.start();
        main.findViewById(R.id.btn_connect).performClick();
        // Two quick taps; the second must not start another search.
        main.findViewById(R.id.btn_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        TestApp.idle(10);
        int searches = 0;
        // Counts the rtnMsg payloads containing 12290 among all broadcasts the app sent; one is
        // expected despite the two taps.
        for (Intent event : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if (event.getStringExtra("rtnMsg").contains("12290")) searches++;
        }
        assertEquals(1, searches);
        assertEquals(main.getString(R.string.connect_overtime), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The Wi-Fi settings screen opens one second after the overtime toast.
        TestApp.idle(1000);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, intent.getAction());
    }

    @Test
    public void leavingDuringTheSearchDropsItsPendingMessages() {
        // Built without a launcher intent or a card, so the search is still under way when the
        // activity is destroyed.
        ActivityController<ConnectMainFragmentActivity> controller = Robolectric.buildActivity(ConnectMainFragmentActivity.class).setup();
        controller.get().findViewById(R.id.btn_connect).performClick();
        controller.pause().stop().destroy();
        // 16 s of looper time passes the 15 s watchdog; nothing queued by the search may start an
        // activity after destroy.
        TestApp.idle(16000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void cameraOfAnotherTypeIsDisconnected() throws Exception {
        // The stand-in holds the camera's data read from camera.json; this camera says another type.
        Field data = W18DVToolApi.class.getDeclaredField("data");
        // setAccessible lets the test reach the SDK's private static field; put then changes that
        // shared JSON object in place.
        data.setAccessible(true);
        ((JSONObject) data.get(null)).put("devType", "V317");
        TestApp.fillCard();
        ConnectMainFragmentActivity main = TestApp.start();
        main.findViewById(R.id.btn_connect).performClick();

        TestApp.idle(2500);
        // With the other type, the connect ends like a timeout: overtime toast, SDK disconnected,
        // no infos stored and no preview started.
        assertEquals(main.getString(R.string.connect_overtime), ShadowToast.getTextOfLatestToast());
        assertFalse(W18DVToolApi.isDeviceConnected());
        assertEquals("", SettingsFragment.G_HARDWARE_VERSION);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
