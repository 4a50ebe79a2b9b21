/*
 * Shows the photo and video files found in a media folder under the app's external cache directory
 * as a grid, adding one page of entries each time the user scrolls to the bottom. A single Handler
 * runs list refreshes, toasts, loading-dialog changes, deletion steps and device-lost teardown on
 * the UI thread. An edit mode lets the user select grid items and then share them through a
 * chooser or delete them, one file per Handler message. Without edit mode, a tap opens
 * ShowPhotoActivity, which receives its lists through static fields. A broadcast receiver, live
 * between onStart and onStop, adds entries to the adapter from JSON messages.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLocalActivity extends Activity implements View.OnClickListener {
    private final String TAG = "FileLocalActivity";

    /**
     * gCnt_total is the number of kept entries in gArrayAllFiles, and gCnt_now is how many of them
     * the adapter currently holds; after refreshFileList, gCnt_now never exceeds gCnt_total.
     */
    private int gCnt_total = 0;
    private int gCnt_now = 0;
    /**
     * Set by refreshFileList and cleared about a second later by MSG_LOADING_LIST_END; while it is
     * true, the back key and the back button do nothing.
     */
    private boolean gIsLoadingList = false;
    private String gPathAlbumLocal;
    private File gFileDirAlbumLocal;


    // Receive msg
    private BroadcastReceiver gBroadcastReceiver;

    // display files view
    private Button btn_back;
    private Button btn_edit;    // edit
    private boolean isEdit = false;
    private TextView tv_selected;   // edit
    private Button btn_select_all;  // select all
    private Button btn_share;
    private Button btn_delete;
    /**
     * Each entry is a JSONObject with "name", "type" ("video" or "photo") and "url", plus
     * "url_sec_video" when a matching companion file exists.
     */
    private JSONArray gArrayAllFiles;
    GridView gGridViewBg;
    FileGridViewAdapter gAdapter;

    // delete files param
    int gCnt_del_index = 0; // deleted
    int gCnt_del_total = 1; // need delete total
    boolean gIsDeleting = false;

    ConfirmDialog gConfirmDialog;

    private final int MSG_REFRESH_LIST = 0xb001;
    private final int MSG_LOADING_LIST_END = 0xb002;
    private final int MSG_SHOW_TOAST = 0xb003;
    private final int MSG_DELETE_NXT_FILE = 0xb009;
    private final int MSG_DELET_FILE_END = 0xb00a;
    private final int MSG_REFRESH_FILE_SYS_SUCC = 0xb00c;
    private final int MSG_LOADING_SHOW = 0xa004;
    private final int MSG_LOADING_DISMISS = 0xa005;
    private final int MSG_HANDLE_DEL_OPTION = 0xb00d;
    private final int MSG_DEVICE_LOST = 0xb00e;

    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity, and every case below runs there. Receiver callbacks and delayed steps reach the
     * views only through these messages.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    if (gAdapter != null)
                        gAdapter.notifyDataSetChanged();
                    break;
                case MSG_LOADING_LIST_END:
                    // gIsLoadingList is only cleared when the grid exists, and clearing it here is
                    // what re-enables back navigation after a page load.
                    if (gGridViewBg != null) {
                        gIsLoadingList = false;
                        dismissLoadingDialog();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(FileLocalActivity.this, (String) msg.obj);
                    break;

                case MSG_DELETE_NXT_FILE:
                    startDeleteFiles();
                    break;
                case MSG_REFRESH_FILE_SYS_SUCC:
                    // With both counters zeroed, refreshFileList takes its gCnt_total == 0 branch,
                    // so the grid is emptied and the empty-folder toast appears until initData
                    // counts the files again.
                    gCnt_total = 0;
                    gCnt_now = 0;
                    refreshFileList();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_HANDLE_DEL_OPTION:
                    deleteFileInit();
                    break;
                case MSG_DEVICE_LOST:
                    // The receiver is unregistered first so no later broadcast touches the
                    // adapter, and both dialogs are closed before finish() so neither is left
                    // attached to a finishing activity.
                    unregisterBroadcastReceiver();
                    dismissConfirmDialog();
                    dismissLoadingDialog();
                    ToastUtil.showToast(FileLocalActivity.this, getResources().getString(R.string.device_lost));
                    Intent intent = new Intent(FileLocalActivity.this, ConnectMainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelocal);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_edit = findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        tv_selected = findViewById(R.id.tv_selected);
        tv_selected.setVisibility(View.GONE);
        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_select_all = findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(this);
        btn_select_all.setVisibility(View.GONE);

        // The image loader's memory and disk caches are cleared on every creation, so thumbnails
        // are decoded again from the files on disk.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        W18DVToolApi.cleanCache();

        // Order matters here: initListView creates gAdapter and initData sets gPathAlbumLocal, and
        // setFileDirPath needs both of them.
        initListView();
        initData();
        gAdapter.setFileDirPath(gPathAlbumLocal);
        // load files
        showLoadingDialog();
        refreshFileList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means broadcast updates only reach
        // the grid while the activity is visible.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled without calling super. While a page is loading it is ignored;
        // otherwise the app goes to ConnectMainFragmentActivity and this activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gIsLoadingList) {
                return false;
            }
            Intent intent = new Intent(this, ConnectMainFragmentActivity.class);
            startActivity(intent);
            FileLocalActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // init param
    private void initListView() {
        gGridViewBg = findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);
        gAdapter = new FileGridViewAdapter(this);
        gGridViewBg.setAdapter(gAdapter);
        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) { // not scroll now.
                    // The next page loads only when scrolling stops with the last item visible and
                    // edit mode is off, so the selection label's denominator, gCnt_now, cannot
                    // change while items are being selected.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && !isEdit/* not edit status */) {
                        refreshFileList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        gGridViewBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.d(TAG, "position:" + position);
                onItemClickOption(position);
            }
        });

    }

    private void initData() {
        gCnt_now = 0;
        gPathAlbumLocal = getApplication().getExternalCacheDir().getPath() + File.separator + "media";// 本地视频
        gFileDirAlbumLocal = new File(gPathAlbumLocal);
        if (!gFileDirAlbumLocal.exists()) gFileDirAlbumLocal.mkdirs();
        // Rescans the folder on each call; deleteEnd depends on this to pick up files removed from
        // disk.
        File[] files = gFileDirAlbumLocal.listFiles();
        GLog.d(TAG, "local files length:" + files.length);
        gArrayAllFiles = new JSONArray();
        int len = files.length;
        try {
            // The loop walks backwards, so gArrayAllFiles holds the kept files in the reverse of
            // the order listFiles returned them.
            for (int i = len-1; i >= 0; i--) {
                File f = files[i];
                JSONObject obj = new JSONObject();
                obj.put("name", f.getName());
                // Files are sorted by substring, not by extension, and "MP4" is tested first.
                // "clip.mp4" becomes video and "a.jpg" becomes photo, while any other name is
                // skipped by continue and is neither stored nor counted.
                if (f.getName().toUpperCase().contains("MP4")) {
                    obj.put("type", "video");
                    // The case-insensitive replaceAll swaps every "mp4" in the name, so "a.MP4"
                    // looks for "a.sec" in the same folder, and the key is added only if that file
                    // exists.
                    String sec_path = gPathAlbumLocal + File.separator + f.getName().replaceAll("(?i)mp4", "sec");
                    File sec = new File(sec_path);
                    if (sec.exists()) {
                        obj.put("url_sec_video", sec_path);
                    }
                } else if (f.getName().toUpperCase().contains("JPG")) {
                    obj.put("type", "photo");
                } else {
                    continue;
                }

                obj.put("url", gPathAlbumLocal + File.separator + f.getName());
                GLog.d("[" + i + "]file:" + obj.getString("url"));
                gArrayAllFiles.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Counts only the entries kept above, so skipped files never affect paging or the
        // selection label.
        gCnt_total = gArrayAllFiles.length();
    }

    /**
     * Returns the first num entries as a new array, or gArrayAllFiles itself when num reaches its
     * length. With 45 entries, num 40 gives a 40-entry copy and num 60 returns the shared array.
     */
    private JSONArray getFilesByLength(int num) {
        if(num>=gArrayAllFiles.length())
            return gArrayAllFiles;
        JSONArray arr = new JSONArray();
        try {
            for(int i=0;i<num;i++) {
                arr.put(gArrayAllFiles.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    private void refreshFileList() {


        gIsLoadingList = true;

        // Each call grows the window by ALBUM_CNT_PRE_PAGE from the start of the list. With 45
        // files and a page size of 20, gCnt_now goes 20, 40, 45, and the next call takes the "all
        // files shown" branch.
        if (gCnt_now < gCnt_total) {

            JSONArray array = getFilesByLength(gCnt_now+GlobalParams.ALBUM_CNT_PRE_PAGE);
            gCnt_now = array.length();

            gAdapter.setgListFile(array);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            // All three branches post the delayed MSG_LOADING_LIST_END, which closes the loading
            // dialog and clears gIsLoadingList. Callers that open the dialog before calling here,
            // such as onCreate and the delete sequence, depend on that.
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
        } else if (gCnt_total == 0) {
            GLog.d(TAG, "no files");
            showToast(getResources().getString(R.string.empty_floder));
            // Passing null clears whatever the adapter held before, for example after the last
            // file has been deleted.
            gAdapter.setgListFile(null);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
        } else {
            GLog.d(TAG, "all files shown");
            showToast(getResources().getString(R.string.scroll_to_end));
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
        }


    }


    // 列表单击
    private void onItemClickOption(int position) {

        GLog.d(TAG, "onItemClickOption() position:" + position);
        if (isEdit) {
            // In edit mode a tap updates the adapter's selection, and the returned count is shown
            // against gCnt_now, the loaded entries, not all files on disk.
            int selectedCnt = gAdapter.addFileSelected(position);
            tv_selected.setText(selectedCnt + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            if (selectedCnt >= gCnt_now) {
                btn_select_all.setText(getResources().getString(R.string.select_none));
            } else {
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }

        } else {
            // ShowPhotoActivity receives its data through static fields rather than intent extras,
            // so they must be assigned before startActivity.
            ShowPhotoActivity.gListFile = gAdapter.getgListFile();  // get files show on
            ShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
            ShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;

            final Intent intent = new Intent();
            intent.putExtra(ShowPhotoActivity.TAG_INDEX, position);
            intent.putExtra(ShowPhotoActivity.TAG_SHOWSELECT, false);// 单张
            intent.setClass(FileLocalActivity.this,
                    ShowPhotoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Toggles edit mode. Leaving it also clears the adapter's selection, which deleteEnd relies on
     * to reset the grid after deleting.
     */
    private void refreshEdit() {
        if (isEdit) {
            isEdit = false;
            btn_select_all.setVisibility(View.GONE);
            tv_selected.setVisibility(View.GONE);
            btn_edit.setBackground(getResources().getDrawable(R.drawable.file_edit));
            gAdapter.setEdit(false);
            gAdapter.cleargSelectedInfo();
        } else {
            isEdit = true;
            btn_select_all.setText(getResources().getString(R.string.select_all));
            btn_select_all.setVisibility(View.VISIBLE);
            tv_selected.setText("0/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            tv_selected.setVisibility(View.VISIBLE);
            btn_edit.setBackground(getResources().getDrawable(R.drawable.file_edit_cancel));
            gAdapter.setEdit(true);
        }
    }

    private void showConfirmDeleteDialog() {
        // Any earlier dialog is dismissed and dropped first, so at most one confirmation dialog is
        // open at a time.
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) gConfirmDialog.dismiss();
            gConfirmDialog = null;
        }

        gConfirmDialog = new ConfirmDialog(this, R.style.normal_dialog);
        gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
        gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));
        gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
        gConfirmDialog.setCancelText(getResources().getString(R.string.no));
        gConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        });
        gConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                // Deletion starts through a Handler message instead of a direct call, so it runs
                // after the dialog's dismissal has been handled.
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });
        gConfirmDialog.show();

    }

    private void dismissConfirmDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) gConfirmDialog.dismiss();
            gConfirmDialog = null;
        }
    }

    // start delete file process
    private void deleteFileInit() {
        showLoadingDialog();
        gCnt_del_index = 0;
        // Takes a snapshot of the selected count once; startDeleteFiles compares its index against
        // this snapshot, not against the live selection.
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }

    /**
     * Deletes the selected file at gCnt_del_index, then deleteNxtFile increments the index and
     * posts MSG_DELETE_NXT_FILE, which calls this method again. With 3 selected, indices 0, 1 and
     * 2 are deleted about 200 ms apart, and the fourth call reaches deleteEnd.
     */
    private void startDeleteFiles() {
        if (gCnt_del_index >= gCnt_del_total) {
            deleteEnd();
            return;
        }

        try {

            JSONObject obj = gAdapter.getgListFileSelected().get(gCnt_del_index);
            String url = obj.getString("url");
            File f = new File(url);
            f.delete();
            deleteNxtFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteNxtFile() {
        gCnt_del_index++;
        GLog.d(TAG, "deleteNxtFile: " + gCnt_del_index);
        // The 200 ms delay posts each deletion as a separate message, so the UI thread keeps
        // handling events between files.
        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 200);
    }

    private void deleteEnd() {
        // Runs while isEdit is still true, so refreshEdit leaves edit mode and clears the
        // selection. initData then rescans the folder and sets gCnt_now to 0, so refreshFileList
        // starts again from the first page and its delayed message closes the loading dialog
        // opened in deleteFileInit.
        refreshEdit();
        initData();
        refreshFileList();
        gIsDeleting = false;
    }

    private void shareFiles() {
        // Only called from onClick when at least one item is selected, so uriList is never empty
        // when uriList.get(0) runs.
        int size = gAdapter.getSelectedCnt();
        String url;

        ArrayList<Uri> uriList = new ArrayList<>();

        try {
            // get Uris and add to uriList
            for (int i = 0; i < size; i++) {
                JSONObject obj = gAdapter.getgListFileSelected().get(i);
                url = obj.getString("url");
                File f = new File(url);

                Uri uri;
                // A lower-cased name containing "mp4" gets a video content Uri and any other name
                // gets an image content Uri, both built by the GlobalParams helpers.
                if (f.getName().toLowerCase().contains("mp4")) {
                    uri = GlobalParams.getVideoContentUri(this, f);
                } else {
                    uri = GlobalParams.getImageContentUri(this, f);
                }
                uriList.add(uri);
            }
            // Set Uris to intent
            GLog.d(TAG, "uris:" + uriList);
            // One Uri is sent with ACTION_SEND and a single EXTRA_STREAM; two or more use
            // ACTION_SEND_MULTIPLE with a Parcelable list.
            boolean shareMultiple = uriList.size() > 1;
            Intent intent = new Intent(
                    shareMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (shareMultiple) {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }

            // start share activity
            this.startActivity(Intent.createChooser(intent, "share"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* get the extension name of file */
        String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();

        /* set file type */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }

        if (!end.equals("apk")) {
            type += "/*";
        }

        return type;
    }

    private void showToast(String msg) {
        // Posts the text to the Handler so that ToastUtil always runs on the Handler's thread.
        Message msgToast = gHandler.obtainMessage();
        msgToast.what = MSG_SHOW_TOAST;
        msgToast.obj = msg;
        msgToast.arg1 = -1;
        gHandler.sendMessage(msgToast);
    }

    LoadingDialog dialog;

    private void showLoadingDialog() {
        // Any dialog already showing is replaced. Because setCancelable(false) is set, only
        // dismissLoadingDialog can close the new one.
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) dialog.show();
    }

    private void dismissLoadingDialog() {
        // Removes pending MSG_LOADING_DISMISS messages too, so a queued dismiss cannot close a
        // dialog opened after this call.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS))
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        // The null check reuses the same receiver across onStart calls, and
        // unregisterBroadcastReceiver sets it back to null.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The "rtnMsg" extra is parsed as JSON. Only messages of type 52999 whose
                    // "thumburl" does not contain "320x180" are passed to the adapter, followed by
                    // a grid refresh; a parse failure is logged and the message is ignored.
                    String str = intent.getStringExtra("rtnMsg");
                    try {

                        JSONObject obj = new JSONObject(str);
                        int msgType = obj.getInt("type");

                        if (msgType == 52999) {
                            String name = obj.getString("name");
                            String thumb = obj.getString("thumburl");
                            if (!thumb.contains("320x180")) {
                                gAdapter.addFileExt(name, obj);
                                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, str);

                }

            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // RECEIVER_NOT_EXPORTED limits delivery of "W18RTNMSG" to broadcasts sent from within this
        // app.
        registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select_all) {
                if (isEdit) {
                    // Select-all compares against gCnt_now, the loaded entries. The button
                    // switches between selecting every loaded item and clearing the selection, and
                    // its label flips to match.
                    if (gAdapter.getSelectedCnt() < gCnt_now) {// selected not full
                        int selectedCnt = gAdapter.selectAll();
                        tv_selected.setText(selectedCnt + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_none));
                    } else {    // selected is full
                        int selectedCnt = gAdapter.selectNone();
                        tv_selected.setText(selectedCnt + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_all));
                    }

                }

        } else if (id == R.id.btn_back) {
                // As with the back key, leaving is blocked until the pending page load finishes.
                if (gIsLoadingList) {
                    return;
                }
                Intent intent = new Intent(this, ConnectMainFragmentActivity.class);
                startActivity(intent);
                FileLocalActivity.this.finish();
        } else if (id == R.id.btn_edit) {
                refreshEdit();
        } else if (id == R.id.btn_share) {
                // In share and delete, the first tap only switches to edit mode; a later tap acts
                // once at least one item is selected.
                if (!isEdit) {  // if not edit status
                    refreshEdit();
                } else {    // has edit

                    if (gAdapter != null && gAdapter.getSelectedCnt() > 0) {
                        // local files
                        shareFiles();
                    }
                }
        } else if (id == R.id.btn_delete) {
                if (!isEdit) {  // if not edit status
                    refreshEdit();
                } else {    // in edit status
                    if (gAdapter != null && gAdapter.getSelectedCnt() > 0) {
                        showConfirmDeleteDialog();
                    }
                }
        }
    }


}
