/*
 * Robolectric tests that run ThumbnailTask synchronously through run(), with a listener that logs
 * each callback in results and the task it reported in reported. Each test uses a "thumbs" cache
 * folder under a temporary root, with a RecordCache file named "records" inside it. The tests
 * cover writing a local thumbnail and reusing it from its record, rejecting names that leave the
 * cache folder, failing when the thumbnail cannot be written, keeping a remote size over 2 GB, and
 * size-only runs. Native graphics mode is used so that real JPEG decoding and encoding happen.
 */
package thumbnail;

import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The thumbnail job's rules: a thumbnail of a local JPEG is written and reported as type 52999,
 * a record found in RecordCache is reused, names leaving the cache folder fail, a thumbnail that
 * cannot be written fails, a remote video over 2 GB keeps its size, size-only writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTaskTest {
    /**
     * This is a relative path, resolved against the working directory, so the tests must run from
     * the folder that holds stubs/samples.
     */
    private static final File SAMPLE = new File("stubs/samples/20260101_120000.JPG");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each callback as "success", "failed" or "exists", with the task it reports. */
    private final List<String> results = new ArrayList<String>();
    /**
     * For onExists this holds existTask, the task answered from the record, not the task that ran.
     */
    private final List<ThumbnailTask> reported = new ArrayList<ThumbnailTask>();

    private ThumbnailTask run(RecordCache records, String name, File cacheDir, boolean sizeOnly) {
        // The source path is always the sample JPEG. The last two arguments are empty here; the
        // remote test passes the server's JPEG URL as the fifth.
        ThumbnailTask task = new ThumbnailTask(records, name, SAMPLE.getPath(), cacheDir.getPath(), "", "");
        // Size-only mode is switched on only when asked.
        if (sizeOnly) task.setSizeOnly(true);
        return run(task);
    }

    private ThumbnailTask run(ThumbnailTask task) {
        task.setListener(new ThumbListener() {
            public void onSuccess(ThumbnailTask t) {
                results.add("success");
                reported.add(t);
            }

            public void onFailed(ThumbnailTask t) {
                results.add("failed");
                reported.add(t);
            }

            public void onExists(ThumbnailTask t, ThumbnailTask existTask) {
                results.add("exists");
                reported.add(existTask);
            }
        });
        // The task runs on the calling thread, so its callback has fired by the time run()
        // returns.
        task.run();
        return task;
    }

    @Test
    public void localJpegIsWrittenReportedAndThenReusedFromItsRecord() throws Exception {
        File cacheDir = new File(tmp.getRoot(), "thumbs");
        String recordFile = new File(cacheDir, "records").getPath();
        RecordCache records = new RecordCache(recordFile);

        ThumbnailTask task = run(records, SAMPLE.getName(), cacheDir, false);
        // The thumbnail is named after the item plus "+200x200" and is written in the cache
        // folder.
        File thumb = new File(cacheDir, SAMPLE.getName() + "+200x200");
        assertEquals("[success]", results.toString());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image header, which is enough to check the 200 x 200 size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumb.getPath(), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
        JSONObject json = new JSONObject(task.toJson());
        assertEquals(52999, json.getInt("type"));
        assertEquals(SAMPLE.getName(), json.getString("name"));
        // The reported size is the source file's length, and "thumburl" is the thumbnail's path.
        assertEquals(SAMPLE.length(), json.getLong("size"));
        assertEquals(thumb.getPath(), json.getString("thumburl"));

        // The record, read back from its file, answers the same name and size without a new file.
        records.addRecord(task);
        // The thumbnail is deleted so the next check can show that it is not written again.
        thumb.delete();
        results.clear();
        run(new RecordCache(recordFile), SAMPLE.getName(), cacheDir, false);
        assertEquals("[exists]", results.toString());
        // Index 1 is the task from the record (index 0 is the first success), and it must
        // serialise the same as the original.
        assertEquals(task.toJson(), reported.get(1).toJson());
        assertFalse(thumb.exists());
    }

    @Test
    public void namesLeavingTheCacheFolderFail() {
        File cacheDir = new File(tmp.getRoot(), "thumbs");
        RecordCache records = new RecordCache(new File(cacheDir, "records").getPath());
        run(records, "../" + SAMPLE.getName(), cacheDir, false);
        // a sibling folder whose name starts with the cache folder's
        run(records, "../thumbs2/" + SAMPLE.getName(), cacheDir, false);
        assertEquals("[failed, failed]", results.toString());
        // Nothing at all is created under the temporary root, not even the cache folder or the
        // records file.
        assertEquals(0, tmp.getRoot().list().length);
    }

    @Test
    public void thumbnailThatCannotBeWrittenFails() {
        File cacheDir = new File(tmp.getRoot(), "thumbs");
        // the thumbnail's file name is taken by a folder that is not empty
        new File(cacheDir, SAMPLE.getName() + "+200x200/x").mkdirs();
        run(new RecordCache(new File(cacheDir, "records").getPath()), SAMPLE.getName(), cacheDir, false);
        // A failed write reports failed rather than success.
        assertEquals("[failed]", results.toString());
    }

    @Test
    public void remoteVideoOver2GBTakesItsThumbnailImage() throws Exception {
        // Port 0 on loopback lets the system pick a free port, which is then read back from
        // getAddress().
        HttpServer camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".MP4")) {
                // The header claims 3,000,000,000 bytes, more than Integer.MAX_VALUE
                // (2,147,483,647), and no body follows.
                exchange.sendResponseHeaders(200, 3_000_000_000L);
            } else {
                // Any other path gets the sample JPEG as its body.
                exchange.sendResponseHeaders(200, SAMPLE.length());
                Files.copy(SAMPLE.toPath(), exchange.getResponseBody());
            }
            exchange.close();
        });
        camera.start();
        try {
            String base = "http://localhost:" + camera.getAddress().getPort() + "/";
            File cacheDir = new File(tmp.getRoot(), "thumbs");
            ThumbnailTask task = run(new ThumbnailTask(new RecordCache(new File(cacheDir, "records").getPath()),
                    "big.MP4", base + "big.MP4", cacheDir.getPath(), base + "big.JPG", ""));
            assertEquals("[success]", results.toString());
            // The size must keep its full value as a long.
            assertEquals(3_000_000_000L, new JSONObject(task.toJson()).getLong("size"));
            // The thumbnail is made from the JPEG URL, since the video's body is never read.
            assertTrue(new File(cacheDir, "big.MP4+200x200").isFile());
        } finally {
            // Stopping with a delay of 0 frees the port even when an assertion above fails.
            camera.stop(0);
        }
    }

    @Test
    public void sizeOnlyReportsTheSizeAndWritesNothing() throws Exception {
        File cacheDir = new File(tmp.getRoot(), "thumbs");
        ThumbnailTask task = run(new RecordCache(new File(cacheDir, "records").getPath()), SAMPLE.getName(), cacheDir, true);
        assertEquals("[success]", results.toString());
        JSONObject json = new JSONObject(task.toJson());
        assertEquals(SAMPLE.length(), json.getLong("size"));
        // A size-only run reports an empty "thumburl" and never creates the cache folder.
        assertEquals("", json.getString("thumburl"));
        assertFalse(cacheDir.exists());
    }
}
