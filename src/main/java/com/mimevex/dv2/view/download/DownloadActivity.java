/*
 * Downloads a list of device files one at a time and shows their progress in a list. onCreate
 * reads a file list, a second list keyed by name and an album folder from the intent and gives
 * them to DownloadListAdapter; downloadInit then registers this activity as the download callback
 * and starts at index 0. Each callback for the current name posts to gHandler, and its
 * MSG_DOWNLOAD_RTN step resets the row and then either moves gCnt_dl_index forward or ends with a
 * toast. Each successful file is copied or published to shared storage according to its extension.
 * While the activity is started, a broadcast receiver watches for device loss and card changes and
 * leaves for another screen when they happen.
 */
package com.mimevex.dv2.view.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.weapons18.api.W18DLToolCallbackListener;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.file.FileDevActivity;
import com.mimevex.dv2.view.preview.PreviewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends Activity implements W18DLToolCallbackListener {
    private final String TAG = "DownloadActivity";

    private DownloadListAdapter adapter;
    private ListView lst_download;
    private String gPathAlbum;

    private BroadcastReceiver gBroadcastReceiver;

    /**
     * Index of the item being handled; after the last item it stays at gCnt_dl_total - 1, which is
     * the value the back checks compare against.
     */
    private int gCnt_dl_index = 0;
    /**
     * Item count from the adapter, set in downloadInit; -1 before that, so index + 1 cannot match
     * it.
     */
    private int gCnt_dl_total = -1;
    /**
     * Latest progress and speed from the callbacks, read by MSG_DOWNLOAD_STATUS_RTN; newer values
     * overwrite older ones before the handler runs.
     */
    private float gTmpProgress = 0;
    private long gTmpSpeed = 0;
    /**
     * Name of the current file; callbacks that carry any other name are ignored.
     */
    String gDLName;

    private final int MSG_DOWNLOAD_RTN = 0xb006;
    private final int MSG_DOWNLOAD_STATUS_RTN = 0xb007;//sub thread to update download in progress
    private final int MSG_DOWNLOAD_ADD_FAIL = 0xb008;
    private final int MSG_DOWNLOAD_ADD_SUCC = 0xb009;
    private final int MSG_DEVICE_LOST_CONNECT = 0xb00a;//device connection lost when download
    private final int MSG_UPDATE_CARD_INFO = 0xb00b;//tf card status changed

    private List<File> gSharedFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        lst_download = findViewById(R.id.lst_download);
        // The adapter starts with no list; the lists from the intent are set below.
        adapter = new DownloadListAdapter(this,null);
        lst_download.setAdapter(adapter);

        String strList = getIntent().getStringExtra("list");
        String strListExt = getIntent().getStringExtra("listExt");
        gPathAlbum = getIntent().getStringExtra("pathAlbum");
        GLog.d(TAG, "strList:\n" + strList + " \n strListExt: \n " + strListExt + " \n gPathAlbum:" + gPathAlbum);

        // Both lists are parsed in one try, so a bad "list" also skips "listExt"; the error is
        // only printed.
        try {
            JSONArray jsonArray = new JSONArray(strList);
            adapter.setLstParams(jsonArray);
            JSONArray jsonArrayExt = new JSONArray(strListExt);
            Map<String, JSONObject> mapFileExt = new HashMap<>();
            for (int i = 0; i < jsonArrayExt.length(); i++) {
                JSONObject fileObject = jsonArrayExt.getJSONObject(i);
                // Entries are keyed by name, so with duplicate names the later entry replaces the
                // earlier one.
                mapFileExt.put(fileObject.getString("name"), fileObject);
            }
            adapter.setgListFileExt(mapFileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving is allowed once the last item has been reached: with 3 items, index 2
                // gives 2 + 1 == 3, and that includes the time while the last file is still
                // downloading.
                if (gCnt_dl_index + 1 == gCnt_dl_total){
                    Intent intent = new Intent(DownloadActivity.this, FileDevActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    ToastUtil.showToast(DownloadActivity.this,getResources().getString(R.string.doenloading_plz_wait));
                }
            }
        });

        downloadInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives from onStart to onStop, so device-loss and card messages are handled
        // only while the activity is started.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Late callbacks must not reach this finished activity or start more downloads.
        W18DVToolApi.setDownloadCallbackListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        if (gCnt_dl_index + 1 == gCnt_dl_total){
            Intent intent = new Intent(DownloadActivity.this, FileDevActivity.class);
            startActivity(intent);
            finish();
        }else {
            ToastUtil.showToast(DownloadActivity.this,getResources().getString(R.string.doenloading_plz_wait));
        }
        // Back is consumed here, so the default handler cannot finish the activity while the wait
        // toast is shown.
        return true;

    }
    //----- Main Logical Code ----
    private void downloadInit() {
        gCnt_dl_index = 0;
        gCnt_dl_total = adapter.getCount();
        // The callback is set before the first startDownload so the first file's results reach
        // this activity.
        W18DVToolApi.setDownloadCallbackListener(this);
        if (gSharedFileList != null) {
            gSharedFileList = null;
        }
        gSharedFileList = new ArrayList<>();

        startDownload();
    }

    private void startDownload() {
        // Each item is a JSONObject with "name" and "url"; a missing key ends in the catch, and no
        // next step is posted from there.
        JSONObject jo = (JSONObject) adapter.getItem(gCnt_dl_index);
        try {
            gDLName = jo.getString("name");
            GLog.d("----- gDLName:" + gDLName);
            // Names the user cancelled in the adapter are skipped through gHandler, so the list
            // moves on when a later message runs.
            if (adapter.getLstCancel().contains(gDLName)) {
                downloadRtn();
            } else {
                String strUrl = jo.getString("url");
                // An empty url skips the item without marking it failed; this branch and the next
                // advance at once by calling handleDownloadRtn directly.
                if ("".equals(strUrl)) {
                    handleDownloadRtn();
                } else if (!isPlainFileName(gDLName)) {
                    adapter.addListFail(gDLName);
                    handleDownloadRtn();
                } else {
                    adapter.setDownloadedName(gDLName);
                    // The next item advances when downloadSuccessRtn or downloadFailRtn calls
                    // downloadRtn.
                    W18DVToolApi.downloadFile(gDLName, strUrl, gPathAlbum);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadRtn() {
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_RTN);
    }

    /**
     * Accepts a name only if it is not empty, not "." or "..", contains no '/' or '\\' and is its
     * own last path element: "clip.mp4" passes, while "a/clip.mp4" and ".." fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    private void handleDownloadRtn() {
        // Clears the current row's name, speed and progress before the list moves on or ends.
        adapter.setDownloadedName("");
        adapter.setDownloadedSpeed(0);
        adapter.setDownloadedProgress(0);
        adapter.notifyDataSetChanged();

        // With 3 items, index 1 moves to 2 and starts that item; at index 2 the list is complete
        // and only a toast is shown.
        if (gCnt_dl_index + 1 == gCnt_dl_total) {
            GLog.d(TAG, "download end!");
            ToastUtil.showToast(this, getResources().getString(R.string.doenload_finish));
        } else {
            gCnt_dl_index++;
            startDownload();
        }
    }

    //----- Broadcast callback ---
    private void unregisterBroadcastReceiver() {
        // unregisterReceiver throws for a receiver that is not registered, so the field is nulled
        // after each unregister and checked here.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String msg = intent.getStringExtra("rtnMsg");
                    // Broadcasts without "rtnMsg" are ignored; types other than the two below are
                    // only logged.
                    if (msg == null) return;
                    JSONObject mJsonRet ;
                    try {
                        mJsonRet = new JSONObject(msg);
                        int type = mJsonRet.getInt("type");
                        switch (type) {
                            case 49162:
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_INFO);
                                break;
    
                            case 8196:
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CONNECT);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GLog.d(TAG, msg);
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // The camera messages come from this app only, so other apps cannot send them.
        registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    //--- Callback of download-----
    @Override
    public void downloadSuccessRtn(String name, String path) {
        GLog.d(TAG, "name：" + name);
        // Only the current name counts, so a result for another file cannot move the list forward.
        if (!name.equals(gDLName)) return;
        // The name is checked again before paths are built from it, and a name that fails the
        // check takes the failure path.
        if (!isPlainFileName(name)) {
            downloadFailRtn(name);
            return;
        }
        // The downloaded file is expected at gPathAlbum/name, the folder that was passed to
        // downloadFile.
        String savePath = gPathAlbum + File.separator + name;
        // The file is sorted by its extension. An ".mp4" is copied to Movies and scanned, a ".jpg"
        // goes into MediaStore images, and anything else is copied to Download.
        if (name.toLowerCase().endsWith(".mp4")){
            GlobalParams.copyFile(savePath, Environment.getExternalStorageDirectory() + "/Movies/" + name, false);
            saveVideoToAlbum(new File(Environment.getExternalStorageDirectory() + "/Movies/" + name));
        }else if (name.toLowerCase().endsWith(".jpg")){
            saveImageToAlbum(new File(savePath));
        }else {
            GlobalParams.copyFile(savePath, Environment.getExternalStorageDirectory() + "/Download/" + name, false);
        }
        // The success record is queued ahead of downloadRtn's advance message, and gHandler
        // handles messages in order, so the row is marked before the next item starts.
        Message notify = gHandler.obtainMessage();
        notify.what = MSG_DOWNLOAD_ADD_SUCC;
        notify.obj = name;
        gHandler.sendMessage(notify);

        downloadRtn();
    }

    @Override
    public void downloadFailRtn(String name) {
        if (!name.equals(gDLName)) return;
        GLog.d(TAG, "downloadFailRtn：" + name);
        // As with success, the failure record is queued before the advance message.
        Message notifyFailList = gHandler.obtainMessage();
        notifyFailList.what = MSG_DOWNLOAD_ADD_FAIL;
        notifyFailList.obj = name;
        gHandler.sendMessage(notifyFailList);
        downloadRtn();
    }

    @Override
    public void downloadCancelRtn(String name) {

    }

    @Override
    public void downloadStartRtn(String name) {

    }

    @Override
    public void downloadProgressRtn(String name, float progress) {
        // Only stores the value; gHandler applies it to the adapter, so adapter changes stay on
        // the handler's thread.
        if (!name.equals(gDLName)) return;
        gTmpProgress = progress;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    @Override
    public void downloadSpeedRtn(String name, long speed) {
        if (!name.equals(gDLName)) return;
        gTmpSpeed = speed;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    /**
     * The no-argument Handler runs on the looper of the thread that creates the activity; every
     * adapter change and screen switch after a callback happens here.
     */
    Handler gHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_RTN:
                    handleDownloadRtn();
                    break;

                case MSG_DOWNLOAD_STATUS_RTN:
                    adapter.setDownloadedProgress(gTmpProgress);
                    adapter.setDownloadedSpeed(gTmpSpeed);
                    break;

                case MSG_DOWNLOAD_ADD_FAIL:
                    String sFail = (String) msg.obj;
                    adapter.addListFail(sFail);
                    break;

                case MSG_DOWNLOAD_ADD_SUCC:
                    String sSucc = (String) msg.obj;
                    adapter.addListSucc(sSucc);
                    break;

                case MSG_DEVICE_LOST_CONNECT:
                    // The download callback is cleared before leaving so that later results cannot
                    // move the list forward.
                    W18DVToolApi.setDownloadCallbackListener(null);
                    ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.device_lost));
                    Intent intent = new Intent(DownloadActivity.this, ConnectMainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case MSG_UPDATE_CARD_INFO:
                    // A total of zero or less is read as no card, so downloads stop and the
                    // preview opens; any positive total leaves the downloads running.
                    long totalSize = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    if (totalSize <= 0){
                        W18DVToolApi.setDownloadCallbackListener(null);
                        ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        // This reuses the intent local declared in the device-lost case, because
                        // all cases of a switch share one scope, so it is assigned here and not
                        // declared again.
                        intent = new Intent(DownloadActivity.this, PreviewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };
    //----- 保存文件 ----
//保存文件到相册，必须要通知系统相册更新，否则保存的文件，在相册不显示。
    //保存照片到相册
    private void saveImageToAlbum(File file) {
        GLog.d(TAG, "saveImageToAlbum() " + file.getName());
        ContentResolver resolver = getContentResolver();
        try {
            // insertImage adds the file to the MediaStore images; if the file cannot be opened,
            // the error is printed and the scan broadcast is still sent.
            MediaStore.Images.Media.insertImage(resolver,
                    file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        sendBroadcast(scannerIntent);
    }

    //保存视频到相册
    private void saveVideoToAlbum(File file) {
        // Only asks the media scanner to index the copy in Movies; no MediaStore row is inserted
        // here.
        GLog.d(TAG, "saveVideoToAlbum() " + file.getName());

        // 最后通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        sendBroadcast(scannerIntent);
    }

    /**
     * Builds a video row under Movies/: DATE_ADDED is in seconds (time 5000 gives 5), DATE_TAKEN
     * stays in milliseconds, and the row is marked pending with the file's path and size.
     */
    public static ContentValues getVideoContentValues(File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Builds a JPEG image row named after the file, with orientation 0 and the file's path and
     * size.
     */
    private ContentValues getImageContentValues(File file, Long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return values;
    }

}
