// Stand-in for the camera SDK and the camera itself, written from the app's calls. The camera's card
// is the folder <external files>/camera (the camera is in range while it exists); its own data and
// settings are in camera.json beside this file. Events reach the app as broadcasts "W18RTNMSG".
package com.weapons18.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thumbnail.RecordCache;
import thumbnail.ThumbListener;
import thumbnail.ThumbnailTask;

public class W18DVToolApi {

    static Context context;
    static Handler main;
    static File card;
    static int shotWidth = 100;
    static int shotHeight = 100;

    private static File thumbs;
    private static RecordCache records;
    private static JSONObject data;
    private static W18DVCtrl ctrl;
    private static boolean connected = false;
    private static W18DLToolCallbackListener dlListener;
    private static View videoView;
    private static int viewWidth, viewHeight, ratioWidth, ratioHeight;

    // Thumbnails run one at a time, and stopGetThumbs drops the queued ones; downloads have their own thread.
    private static final ThreadPoolExecutor thumbWorker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    private static final ExecutorService dlWorker = Executors.newSingleThreadExecutor();

    /**
     * Called by the app's Application: the context is used for broadcasts, the card and the caches.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        main = new Handler(Looper.getMainLooper());
        card = new File(context.getExternalFilesDir(null), "camera");
        thumbs = new File(context.getExternalCacheDir(), "thumbs");
        records = new RecordCache(new File(thumbs, "records").getPath());
        InputStream in = W18DVToolApi.class.getResourceAsStream("camera.json");
        try {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
        ctrl = new W18DVCtrl(data);
        connected = false;
        videoView = null;
        ratioWidth = 0;
    }

    /**
     * Posts an event to the app on the main looper.
     */
    static void send(final String rtnMsg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("W18RTNMSG");
                intent.setPackage(context.getPackageName());
                intent.putExtra("rtnMsg", rtnMsg);
                context.sendBroadcast(intent);
            }
        });
    }

    static void send(int type) {
        send("{\"type\":" + type + "}");
    }

    public static W18DVCtrl getDVCtrl() {
        return ctrl;
    }

    //----- connection -----
    public static void searchDevice() {
        connected = card.isDirectory();
        send(connected ? 53000 : 12290);
    }

    public static boolean isDeviceConnected() {
        return connected;
    }

    public static void disConnectDevice() {
        connected = false;
        ctrl.stop();
        send(8196);
    }

    public static JSONObject getDevInfos() {
        JSONObject infos = new JSONObject();
        try {
            for (String key : new String[]{"devType", "producttype", "softwareversion"}) {
                infos.put(key, data.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * The settings in the camera's per-mode shape: lists for modes 0 to 7, then the shared list.
     */
    public static JSONArray getAllSetData() {
        return data.optJSONArray("settings");
    }

    public static void updateDevStatus() {
        send(53000);
    }

    //----- files on the card -----
    private static List<File> cardFiles() {
        List<File> files = new ArrayList<File>();
        File[] all = card.listFiles();
        if (all != null) {
            for (File f : all) {
                String name = f.getName().toUpperCase();
                if (f.isFile() && (name.endsWith(".JPG") || name.endsWith(".MP4"))) {
                    files.add(f);
                }
            }
        }
        // newest first
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(b.lastModified(), a.lastModified());
                return c != 0 ? c : b.getName().compareTo(a.getName());
            }
        });
        return files;
    }

    public static void refreshFileData() {
        send(connected && card.isDirectory() ? 52995 : 52996);
    }

    public static int getAllFileCount() {
        return cardFiles().size();
    }

    public static JSONArray getFilesOrderByTimeWithLength(int length) {
        JSONArray files = new JSONArray();
        List<File> list = cardFiles();
        try {
            for (int i = 0; i < list.size() && i < length; i++) {
                File f = list.get(i);
                JSONObject obj = new JSONObject();
                obj.put("name", f.getName());
                obj.put("type", f.getName().toUpperCase().endsWith(".MP4") ? "video" : "photo");
                obj.put("url", f.getAbsolutePath());
                // the camera keeps no separate thumbnail picture or low-resolution video
                obj.put("url_thumb_pic", "");
                obj.put("url_sec_video", "");
                files.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return files;
    }

    public static void deleteDevFile(String name) {
        new File(card, name).delete();
    }

    //----- thumbnails -----
    private static final ThumbListener thumbListener = new ThumbListener() {
        @Override
        public void onSuccess(ThumbnailTask task) {
            records.addRecord(task);
            send(task.toJson());
        }

        @Override
        public void onFailed(ThumbnailTask task) {
        }

        @Override
        public void onExists(ThumbnailTask task, ThumbnailTask existTask) {
            send(existTask.toJson());
        }
    };

    private static ThumbnailTask thumbTask(String name, String url, String thumbUrl, String secVideoUrl) {
        ThumbnailTask task = new ThumbnailTask(records, name, url, thumbs.getPath(), thumbUrl, secVideoUrl);
        task.setListener(thumbListener);
        return task;
    }

    public static void getFileExtInfos(String name, String url, String thumbUrl, String secVideoUrl) {
        thumbWorker.execute(thumbTask(name, url, thumbUrl, secVideoUrl));
    }

    public static void getFileExtInfos(int width, int height, String name, String url, String thumbUrl, String secVideoUrl) {
        ThumbnailTask task = thumbTask(name, url, thumbUrl, secVideoUrl);
        task.setSize(width, height);
        thumbWorker.execute(task);
    }

    public static void stopGetThumbs() {
        thumbWorker.getQueue().clear();
    }

    public static void cleanCache() {
        stopGetThumbs();
        File[] files = thumbs.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        records = new RecordCache(new File(thumbs, "records").getPath());
    }

    //----- downloads -----
    public static void setDownloadCallbackListener(W18DLToolCallbackListener listener) {
        dlListener = listener;
    }

    /**
     * Hands one callback to the listener set at that moment, on the main looper: 0 start, 1 progress
     * and speed, 2 success, 3 fail.
     */
    private static void dlCallback(final int what, final String name, final float progress, final long speed,
                                   final String path) {
        main.post(new Runnable() {
            @Override
            public void run() {
                W18DLToolCallbackListener l = dlListener;
                if (l == null) return;
                if (what == 0) {
                    l.downloadStartRtn(name);
                } else if (what == 1) {
                    l.downloadProgressRtn(name, progress);
                    l.downloadSpeedRtn(name, speed);
                } else if (what == 2) {
                    l.downloadSuccessRtn(name, path);
                } else {
                    l.downloadFailRtn(name);
                }
            }
        });
    }

    public static void downloadFile(final String name, final String url, final String dir) {
        dlWorker.execute(new Runnable() {
            @Override
            public void run() {
                File src = new File(url);
                File dst = new File(dir, name);
                dlCallback(0, name, 0, 0, null);
                long total = src.length();
                long done = 0;
                long start = SystemClock.elapsedRealtime();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(src);
                    out = new FileOutputStream(dst);
                    byte[] buffer = new byte[64 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        long ms = Math.max(1, SystemClock.elapsedRealtime() - start);
                        dlCallback(1, name, (float) done / total, done * 1000 / ms, null);
                    }
                    out.close();
                    dlCallback(2, name, 1, 0, dst.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    dst.delete();
                    dlCallback(3, name, 0, 0, null);
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    //----- live view: a plain view standing in for the video picture -----
    public static void initVideoView(Activity activity, ViewGroup parent, int width, int height) {
        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView = new View(activity);
        videoView.setBackgroundColor(Color.BLACK);
        viewWidth = width;
        viewHeight = height;
        parent.addView(videoView, new ViewGroup.LayoutParams(width, height));
        if (ratioWidth > 0) {
            changeVideoViewRatio(ratioWidth, ratioHeight);
        }
    }

    /**
     * Fits the view to the ratio inside the size it was made with.
     */
    public static void changeVideoViewRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        if (videoView != null) {
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = Math.min(viewWidth, viewHeight * width / height);
            lp.height = lp.width * height / width;
            videoView.setLayoutParams(lp);
        }
    }

    public static int getRenderViewRatioWidth() {
        return ratioWidth;
    }

    public static void startVideoStream() {
        if (connected && videoView != null) {
            videoView.setBackgroundColor(Color.DKGRAY);
            send(53266);
        }
    }

    public static void stopVideoStream() {
        if (videoView != null) {
            videoView.setBackgroundColor(Color.BLACK);
        }
    }

    public static void setShotCutSize(int width, int height) {
        shotWidth = width;
        shotHeight = height;
    }
}
