/*
 * Plays the device's video through PlayVideoActivity, which is opened from ShowPhotoActivityTest's
 * viewer by the video page's play button and uses ExoPlayer inside a PlayerView. A pass-through
 * H.264 decoder is registered before each test so the video renderer can run. run() advances both
 * real time and the main looper so the player's clock moves. The tests check the name, duration,
 * seek bar, play button, hiding and showing the bars, seeking to the end, release at the end and
 * replay on a new player, a missing file, and the result codes set when camera broadcasts close
 * the screen.
 */
package com.mimevex.dv2.view.file;

import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import static com.mimevex.dv2.view.file.ShowPhotoActivityTest.await;
import static com.mimevex.dv2.view.file.ShowPhotoActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player, reached from the viewer's play button on the device's video. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    /**
     * Robolectric has no H.264 decoder: one that hands its input on as output lets ExoPlayer's video
     * renderer run (no picture is decoded).
     */
    @Before
    public void avcDecoder() {
        MediaFormat format = new MediaFormat();
        // The format declares AVC video, and High profile at level 5.1 is the profile and level
        // this decoder advertises.
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel51;
        // Adds the decoder to the codec list that the player queries, with flexible YUV420 as its
        // colour format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // Input buffers are 64 × 1024 = 65536 bytes, and output buffers are 320 × 240 × 3 / 2 =
        // 115200 bytes, one 4:2:0 frame of 320×240. The lambda copies each input buffer to the
        // output unchanged.
        ShadowMediaCodec.addDecoder("test.avc.decoder",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 320 * 240 * 3 / 2, (in, out) -> out.put(in)));
    }

    /** From the start to the device files' video, its play button and the player it opens. */
    static PlayVideoActivity player(boolean deleteFirst) throws Exception {
        // Opens the viewer on the device's files at position 0 and turns to the video's page.
        ShowPhotoActivity viewer = ShowPhotoActivityTest.fromDevice(true, 0);
        View page = ShowPhotoActivityTest.videoPage(viewer);
        // Deleting the video before the play tap leaves the player with no file to open.
        if (deleteFirst) new File(TestApp.card(), "20260102_100000.MP4").delete();
        page.findViewById(R.id.video_tag).performClick();
        return TestApp.next(viewer, PlayVideoActivity.class);
    }

    static Player exo(PlayVideoActivity a) {
        // The player is read from the PlayerView on each call, so after a replay this returns the
        // new player.
        return ((PlayerView) a.findViewById(R.id.video_view)).getPlayer();
    }

    static void camera(int type) {
        // Sends the broadcast the app listens on, limited to its own package, with the message as
        // JSON; type 49162 gives {"type":49162}. idle(10) lets the receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("W18RTNMSG")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("rtnMsg", "{\"type\":" + type + "}"));
        TestApp.idle(10);
    }

    /** Lets the video's clock run until the condition holds. */
    static void run(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of a 5 ms sleep plus 20 ms of looper time, about 2.5 s of real time and
        // 10 s of looper time, before the final assert.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            TestApp.idle(20);
        }
        assertTrue("condition not met", done.getAsBoolean());
    }

    @Test
    public void playsVideoFromViewer() throws Exception {
        PlayVideoActivity a = player(false);
        SeekBar seek = a.findViewById(R.id.seekbar);
        assertEquals("20260102_100000.MP4", text(a, R.id.videoname));
        // The seek bar is enabled once the player is ready.
        run(seek::isEnabled);
        assertEquals("00:02", text(a, R.id.time_total));
        // A 2 s video gives a maximum of 20, one step per 100 ms.
        assertEquals(20, seek.getMax());
        assertTrue(exo(a).isPlaying());
    }

    @Test
    public void pauseTapDragEndReplayAndHourTimes() throws Exception {
        PlayVideoActivity a = player(false);
        SeekBar seek = a.findViewById(R.id.seekbar);
        run(seek::isEnabled);
        Player exo = exo(a);
        // The playback button toggles playWhenReady and does not stop the player.
        a.findViewById(R.id.playback).performClick();
        assertFalse(exo.getPlayWhenReady());
        a.findViewById(R.id.playback).performClick();
        assertTrue(exo.getPlayWhenReady());

        View root = a.getWindow().getDecorView(), bars = a.findViewById(R.id.controller);
        // A tap a third of the way down hides both the controller and the top bar, and the same
        // tap again shows the controller.
        ShowPhotoActivityTest.tap(root, root.getWidth() / 2f, root.getHeight() / 3f);
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.top).getVisibility());
        ShowPhotoActivityTest.tap(root, root.getWidth() / 2f, root.getHeight() / 3f);
        assertEquals(View.VISIBLE, bars.getVisibility());

        run(() -> exo.getCurrentPosition() >= 1000);
        // Starting a drag pauses playback; stopping at the maximum then seeks.
        a.onStartTrackingTouch(seek);
        assertFalse(exo.getPlayWhenReady());
        seek.setProgress(seek.getMax());
        a.onStopTrackingTouch(seek);
        // a 2 s video: never closer than 2 s to the end is its start
        assertEquals("00:00", text(a, R.id.time_current));
        assertEquals(0, exo.getCurrentPosition());
        run(seek::isEnabled);
        assertTrue(exo.getPlayWhenReady());

        // the finished player is released (its state goes back to idle)
        run(() -> exo.getPlaybackState() == Player.STATE_IDLE);
        assertEquals("00:00", text(a, R.id.time_current));
        assertEquals(0, seek.getProgress());
        assertFalse(seek.isEnabled());
        // Play after the end builds a new player, since the old one was released.
        a.findViewById(R.id.playback).performClick();
        assertNotSame(exo, exo(a));
        run(seek::isEnabled);
        assertTrue(exo(a).isPlaying());

        // Times past an hour gain an hours field: 36610 steps of 100 ms is 3661 s, that is 1 h 1
        // min 1 s, shown as 01:01:01.
        seek.setMax(100000);
        seek.setProgress(36610);
        a.onProgressChanged(seek, 36610, true);
        assertEquals("01:01:01", text(a, R.id.time_current));
    }

    @Test
    public void missingFileShowsFileError() throws Exception {
        PlayVideoActivity a = player(true);
        // The missing file is reported by a toast, and the seek bar stays disabled.
        run(() -> a.getString(R.string.file_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SeekBar) a.findViewById(R.id.seekbar)).isEnabled());
    }

    @Test
    public void deviceLostAndCardRemovedCloseWithResultCodes() throws Exception {
        PlayVideoActivity a = player(false);
        // With the card folder present this message leaves the player open; the same type closes
        // it only once the folder is gone.
        camera(49162);
        assertFalse(a.isFinishing());
        for (File f : TestApp.card().listFiles()) f.delete();
        TestApp.card().delete();
        camera(49162);
        assertTrue(a.isFinishing());
        assertEquals(PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_CARD_REMOVE, shadowOf(a).getResultCode());
        // A second player is built from the same intent to check the other message type.
        PlayVideoActivity b = Robolectric.buildActivity(PlayVideoActivity.class, a.getIntent()).setup().get();
        // This type closes the screen with the lost-connection result code and toast.
        camera(8196);
        assertTrue(b.isFinishing());
        assertEquals(PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_LOST_CNT, shadowOf(b).getResultCode());
        assertEquals(a.getString(R.string.device_lost), ShadowToast.getTextOfLatestToast());
    }
}
