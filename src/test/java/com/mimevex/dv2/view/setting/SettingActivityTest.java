/*
 * Robolectric tests for SettingActivity, opened the way a user reaches it: connect, switch the
 * camera to a mode, let the preview settle, tap its settings button and build the activity from
 * the captured Intent. Building it through an ActivityController lets a test pause and resume it.
 * rows() renders every row through the adapter as "label=value|", and choices() renders the value
 * dialog, bracketing the row drawn in color_main. pick() and confirm() check that the dialog
 * closes and, for pick(), that a LoadingDialog takes its place. The tests cover which rows each
 * mode shows, sending a value and waiting for the answer, the 10 s loading timeout, unsupported
 * settings, date sync, format, reset, Wi-Fi off and Back.
 */
package com.mimevex.dv2.view.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.preview.PreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;
import com.mimevex.dv2.widget.SetPageParamSelectDialog;
import com.weapons18.api.W18DVToolApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Kept so the timeout test can pause, stop and resume the activity.
     */
    private ActivityController<SettingActivity> controller;

    /** Connects, lets the camera switch to the mode and the preview settle, then taps its settings button. */
    private SettingActivity open(int mode) throws IOException {
        PreviewActivity preview = TestApp.connect();
        // The mode is changed before idling, so the preview settles in that mode and the settings
        // list follows it.
        W18DVToolApi.getDVCtrl().changeMode(mode);
        TestApp.idle(3000);
        preview.findViewById(R.id.btn_goset).performClick();
        // The preview finishes as it starts the settings screen.
        assertTrue(preview.isFinishing());
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, using the Intent the
        // preview sent.
        controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        return controller.get();
    }

    private static TextView text(ListView list, int row, int id) {
        // Passing null as the convertView builds a fresh row, so the text reflects the adapter's
        // current data rather than a view already on screen.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    private static String rows(SettingActivity a) {
        ListView list = a.findViewById(R.id.lst_settings);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(text(list, i, R.id.item_txt).getText()).append('=').append(text(list, i, R.id.item_param).getText()).append('|');
        }
        return rows.toString();
    }

    private static void click(SettingActivity a, int row) {
        ListView list = a.findViewById(R.id.lst_settings);
        list.performItemClick(null, row, 0);
    }

    /** The choice dialog's rows as "value|", the highlighted one in brackets. */
    private static String choices(SettingActivity a) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lst_params);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = text(list, i, R.id.item_txt);
            // A row counts as highlighted when its text colour equals color_main.
            boolean on = t.getCurrentTextColor() == a.getResources().getColor(R.color.color_main);
            rows.append(on ? "[" + t.getText() + "]" : t.getText()).append('|');
        }
        return rows.toString();
    }

    /** Picks a value in the choice dialog; returns the loading dialog it leaves showing. */
    private static Dialog pick(int index) {
        Dialog choice = ShadowDialog.getLatestDialog();
        // Guards against reading some other dialog as the choice dialog.
        assertTrue(choice instanceof SetPageParamSelectDialog);
        ((ListView) choice.findViewById(R.id.lst_params)).performItemClick(null, index, 0);
        assertFalse(choice.isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The choice dialog is replaced by a LoadingDialog that must already be showing.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        return loading;
    }

    private static void confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listsTheCurrentModesSettingsThenTheSharedOnesWithTheirValues() throws IOException {
        SettingActivity a = open(0);
        // the card row shows free/total space; free space moves with the machine's disk
        String total = GlobalParams.fileSizeLongToString(TestApp.card().getTotalSpace());
        // The row order puts the current mode's settings first and the shared ones after. The
        // regex swaps the free-space part, for example "SD card=12.3G/", for "SD card=free/" and
        // leaves the total.
        assertEquals("Video resolution=1080P 60fps|Image stabilization=On|Model V316=|SD card=free/" + total
                        + "|Exposure=0|Beep=On|Date and time=|Wi-Fi=On|Format card=|Factory reset=|",
                rows(a).replaceFirst("SD card=\\d[^|/]*G/", "SD card=free/"));
        assertEquals("DV2  V1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void choiceDialogOpensOnTheCurrentValueAndPickingSendsItUntilTheCameraAnswers() throws IOException {
        SettingActivity a = open(0);
        click(a, 0);
        // The current value, the third of four rows, is highlighted when the dialog opens.
        assertEquals("4K 30fps|2.7K 30fps|[1080P 60fps]|1080P 30fps|", choices(a));
        Dialog loading = pick(0);
        // The picked index, 0, reaches the camera under "ml_record_resolution" as soon as it is
        // picked.
        assertEquals(0, W18DVToolApi.getDVCtrl().getSetValue("ml_record_resolution"));
        TestApp.idle(100);
        // The camera answers within 100 ms, which closes the loading dialog and updates the row.
        assertFalse(loading.isShowing());
        // The rows are passed as the failure message, so a failed check prints what was listed.
        assertTrue(rows(a), rows(a).startsWith("Video resolution=4K 30fps|Image stabilization=On|"));

        click(a, 1);
        assertEquals("Off|[On]|", choices(a));
        pick(0);
        TestApp.idle(100);
        assertTrue(rows(a), rows(a).startsWith("Video resolution=4K 30fps|Image stabilization=Off|"));
    }

    @Test
    public void loadingDialogClosesAfterTenSecondsWhenTheAnswerIsMissed() throws IOException {
        SettingActivity a = open(0);
        click(a, 0);
        Dialog loading = pick(3);
        // The activity is paused and stopped while the answer is pending, then resumed 100 ms
        // later.
        controller.pause().stop();
        TestApp.idle(100);
        controller.start().resume();
        TestApp.idle(9800);
        // 100 + 9800 = 9900 ms after the pick, the dialog is still showing; by 10100 ms it has
        // closed itself.
        assertTrue(loading.isShowing());
        TestApp.idle(200);
        assertFalse(loading.isShowing());
    }

    @Test
    public void settingTheCameraLacksIsGreyAndAnswersNotSupported() throws IOException {
        SettingActivity a = open(1);
        // In mode 1, the second row has no value.
        assertTrue(rows(a), rows(a).startsWith("Slow motion resolution=1080P 120fps|Field of view=|Model V316=|"));
        ListView list = a.findViewById(R.id.lst_settings);
        // A setting the camera lacks is drawn in color_gray.
        assertEquals(a.getResources().getColor(R.color.color_gray), text(list, 1, R.id.item_txt).getCurrentTextColor());
        click(a, 1);
        assertEquals(a.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
        // Tapping it only shows a toast; no choice dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SetPageParamSelectDialog);
    }

    @Test
    public void dateSyncsAndFormatAndResetRunOnlyOnceConfirmed() throws IOException {
        SettingActivity a = open(0);
        // Row positions follow the order in the listing test: 5 Beep, 6 Date and time, 7 Wi-Fi, 8
        // Format card and 9 Factory reset.
        click(a, 6);
        // The date sync reports success at once, without a loading dialog.
        assertEquals(a.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());

        click(a, 8);
        confirm(R.id.btn_cancel);
        // Cancel leaves the card's 4 files in place.
        assertEquals(4, TestApp.card().list().length);
        click(a, 8);
        confirm(R.id.btn_confirm);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        TestApp.idle(100);
        assertFalse(loading.isShowing());
        // A confirmed format empties the card folder within 100 ms.
        assertEquals(0, TestApp.card().list().length);

        click(a, 5);
        // Beep is set to Off, so the reset has something to restore.
        pick(0);
        TestApp.idle(100);
        click(a, 9);
        confirm(R.id.btn_cancel);
        // Cancel leaves Off in place.
        assertTrue(rows(a), rows(a).contains("Beep=Off|"));
        click(a, 9);
        confirm(R.id.btn_confirm);
        TestApp.idle(100);
        // A confirmed reset brings Beep back to On.
        assertTrue(rows(a), rows(a).contains("Beep=On|"));
    }

    @Test
    public void wifiOffEndsInDeviceLostWhichClosesTheScreen() throws IOException {
        SettingActivity a = open(0);
        click(a, 7);
        assertEquals("Off|[On]|", choices(a));
        Dialog loading = pick(0);
        TestApp.idle(100);
        // Switching Wi-Fi off ends the connection, closes the loading dialog and shows the
        // device-lost toast, and the screen finishes.
        assertFalse(W18DVToolApi.isDeviceConnected());
        assertFalse(loading.isShowing());
        assertEquals(a.getString(R.string.device_lost), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backButtonAndBackKeyReturnToThePreview() throws IOException {
        SettingActivity a = open(0);
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        PreviewActivity preview = TestApp.next(a, PreviewActivity.class);
        preview.findViewById(R.id.btn_goset).performClick();
        SettingActivity again = TestApp.next(preview, SettingActivity.class);
        // The second path uses the Back key through dispatchKeyEvent rather than the on-screen
        // button.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        TestApp.next(again, PreviewActivity.class);
    }
}
