/*
 * Shows the files held on the connected device in a grid, loads more of them as the user scrolls
 * to the end, and lets the user pick files to open, download or delete. Control runs through one
 * Handler. onCreate posts a delayed request to refresh the device file data, and the broadcast
 * receiver turns the device's replies into Handler messages. A successful refresh resets the
 * counters and loads the first page through refreshFileList. Deletion is a chain of delayed
 * messages that ends with another refresh, and the static G_NEED_CLEAN_CACHE flag tells the next
 * instance whether to clear the image caches.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.mimevex.dv2.view.download.DownloadActivity;
import com.mimevex.dv2.view.preview.PreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 线上视频列表界面
 */

public class FileDevActivity extends Activity implements View.OnClickListener {

    private final String TAG = FileDevActivity.class.getSimpleName();

    /**
     * Static, so the value outlives this activity and is read by the next instance's onCreate: 1
     * clears the caches, 0 keeps them. It is set to 1 on back, on device loss and on TF card loss,
     * and to 0 only when leaving for ShowPhotoActivity or DownloadActivity.
     */
    private static int G_NEED_CLEAN_CACHE = 1; // 是否需要清除缓存

    private Button btn_back;
    private Button btn_edit;
    private Button btn_delete;
    private TextView tv_selected;
    private Button btn_download;
    private Button btn_select_all;
    private Button btn_retry;
    GridView gGridViewBg;

    LoadingDialog dialog;

    ConfirmDialog gConfirmDialog;
    FileGridViewAdapter gAdapter;
    private BroadcastReceiver gBroadcastReceiver;
    private File gFileDirAlbumLocal;
    private String gPathAlbumLocal;
    /**
     * Taken from getAllFileCount; refreshFileList compares it with gCnt_now to decide whether
     * another page exists.
     */
    private int gCnt_total = 0; // 总共文件数目
    /**
     * Holds the length of the last array fetched, not the number requested. The selection label
     * uses it as the denominator, and select-all compares against it.
     */
    private int gCnt_now = 0; // 已请求到当前的最新文件数目
    /**
     * Set at the start of each refreshFileList and cleared only when MSG_LOADING_LIST_END arrives
     * about a second later. While it is true, back, the back key and retry do nothing.
     */
    private boolean gIsLoadingList = false;

    private boolean isEdit = false;

    /**
     * Index into the adapter's selected list of the next file to delete; it starts at 0 in
     * deleteFileInit.
     */
    int gCnt_del_index = 0;
    /**
     * Set to the selected count when a delete starts, so selection changes during the chain do not
     * change its length.
     */
    int gCnt_del_total = 1;
    /**
     * While true, a file-system refresh success is routed to deleteEnd instead of reloading the
     * list through the Handler.
     */
    boolean gIsDeleting = false;

    /**
     * The Handler only compares these codes with one another, so they just need to be distinct.
     */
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
    private final int MSG_UPDATE_TFCARD_INFO = 0xb00f;
    private final int MSG_REFRESH_FILE_SYS_FAIL = 0xb010;
    private final int MSG_REFRESH_FILE_DATA = 0xb011;

    // 事件回调处理
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message i_msg) {
            super.handleMessage(i_msg);
            // UI work lands here on the main thread. Delayed steps and most broadcast reactions
            // post one of these codes instead of touching views directly.
            switch (i_msg.what) {
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_REFRESH_LIST:
                    if (gAdapter != null) {
                        gAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOADING_LIST_END:
                    if (gGridViewBg != null) {
                        // Clearing the flag here, rather than in refreshFileList, keeps scroll
                        // paging, back and retry blocked for the one-second delay after each page
                        // load.
                        gIsLoadingList = false;
                        dismissLoadingDialog();
                    }
                    break;
                case MSG_DELETE_NXT_FILE:
                    startDeleteFiles();
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(FileDevActivity.this, (String) i_msg.obj);
                    break;
                case MSG_REFRESH_FILE_DATA:
                    // The answer arrives later as a broadcast of type 52995 or 52996, which the
                    // receiver turns into MSG_REFRESH_FILE_SYS_SUCC or MSG_REFRESH_FILE_SYS_FAIL.
                    W18DVToolApi.refreshFileData();
                    break;
                case MSG_REFRESH_FILE_SYS_SUCC:
                    // Re-reading the total and zeroing gCnt_now makes refreshFileList fetch only
                    // the first ALBUM_CNT_PRE_PAGE files again, dropping any pages loaded before.
                    gCnt_total = W18DVToolApi.getAllFileCount();
                    gCnt_now = 0;
                    GLog.d(TAG, "W18_TYPE_REFRESH_FILE_SYS_SUCCESS --- gCnt_now:" + gCnt_now + " gCnt_Total:" + gCnt_total);
                    refreshFileList();
                    break;
                case MSG_REFRESH_FILE_SYS_FAIL:
                    dismissLoadingDialog();
                    btn_retry.setVisibility(View.VISIBLE);
                    showToast(getResources().getString(R.string.empty_floder));
                    // The adapter list is set to null and a redraw is posted so the grid shows
                    // empty instead of stale entries; the retry button stays visible for another
                    // attempt.
                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    break;
                case MSG_HANDLE_DEL_OPTION:
                    deleteFileInit();
                    break;
                case MSG_DEVICE_LOST:
                    // The receiver is released before finishing so no further device messages
                    // reach this instance. The flag makes the next file list start with cleared
                    // caches.
                    G_NEED_CLEAN_CACHE = 1;
                    unregisterBroadcastReceiver();
                    dismissConfirmDialog();
                    dismissLoadingDialog();
                    ToastUtil.showToast(FileDevActivity.this, getResources().getString(R.string.device_lost));
                    Intent intent = new Intent(FileDevActivity.this, ConnectMainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_UPDATE_TFCARD_INFO:
                    // Any non-positive size leaves for PreviewActivity; a positive size leaves the
                    // list untouched.
                    if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0) {//0文件系统错误，-1没有格式化 ，>0有TF卡
                        G_NEED_CLEAN_CACHE = 1;
                        unregisterBroadcastReceiver();
                        dismissConfirmDialog();
                        dismissLoadingDialog();
                        ToastUtil.showToast(FileDevActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        Intent previewIntent = new Intent(FileDevActivity.this, PreviewActivity.class);
                        startActivity(previewIntent);
                        finish();
                    }
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filedev);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_edit = findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);

        tv_selected = findViewById(R.id.tv_selected);
        tv_selected.setVisibility(View.GONE);

        btn_download = findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        btn_select_all = findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(this);
        btn_select_all.setVisibility(View.GONE);
        btn_retry = findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        btn_retry.setVisibility(View.GONE);

        // Clearing happens before the adapter is built, so thumbnails from an earlier session are
        // not shown. The step is skipped when the previous instance left for the photo viewer or
        // the download screen.
        if (G_NEED_CLEAN_CACHE == 1) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            W18DVToolApi.cleanCache();
        }

        // initListView must run before setFileDirPath because it creates gAdapter, and initData is
        // what sets gPathAlbumLocal.
        initListView();
        initData();
        gAdapter.setFileDirPath(gPathAlbumLocal);
        showLoadingDialog();
        // The grid is not filled here. The delayed refresh leads to a 52995 broadcast and then
        // MSG_REFRESH_FILE_SYS_SUCC, which loads the first page while this loading dialog stays
        // up.
        gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and released in onStop, so device messages are only handled while
        // the screen is visible.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the unregister method ignores a receiver that is
        // already gone, for example after MSG_DEVICE_LOST.
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown. While a page is loading it does nothing;
        // otherwise it returns to PreviewActivity and asks the next list to clear caches.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!gIsLoadingList) {
                G_NEED_CLEAN_CACHE = 1;
                startActivity(new Intent(FileDevActivity.this, PreviewActivity.class));
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListView() {
        gGridViewBg = findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);

        gAdapter = new FileGridViewAdapter(this);
        gGridViewBg.setAdapter(gAdapter);

        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView i_view, int i_scrollState) {
                // 当不滚动时
                if (i_scrollState == SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (i_view.getLastVisiblePosition() == i_view.getCount() - 1) {
                        // 刷新数据
                        if (!isEdit) {
                            // Paging triggers only when scrolling stops with the last item
                            // visible, and never in edit mode, so gCnt_now and the selection label
                            // stay fixed while files are being picked.
                            refreshFileList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        gGridViewBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                GLog.d(TAG, "position:" + position);
                onItemClickOption(position);
            }
        });
    }

    private void initData() {
        gCnt_total = W18DVToolApi.getAllFileCount();
        GLog.d(TAG, "initData() cnt total:" + gCnt_total);
        gCnt_now = 0;
        gPathAlbumLocal = getApplication().getExternalCacheDir().getPath() + File.separator + "media";
        gFileDirAlbumLocal = new File(gPathAlbumLocal);
        if (!gFileDirAlbumLocal.exists()) {
            gFileDirAlbumLocal.mkdirs();
        }
    }

    /**
     * Fetching is cumulative: each call asks for gCnt_now plus one page of time-ordered files and
     * replaces the whole adapter list. With a page size of 12 and 30 files, successive calls yield
     * 12, 24 and 30 entries; the next call finds 30 equal to 30 and only shows the end-of-list
     * toast.
     */
    private void refreshFileList() {
        JSONArray tempArr = null;
        gIsLoadingList = true;

        if (gCnt_now < gCnt_total) {
            tempArr = W18DVToolApi.getFilesOrderByTimeWithLength(gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE);
            gCnt_now = tempArr.length();
            gAdapter.setgListFile(tempArr);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST); // 刷新列表内容
            // This delayed message both hides the loading dialog and clears gIsLoadingList, so
            // each of the three branches posts it.
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            GLog.d(TAG, "files - data \n " + tempArr.toString());
        } else {
            // A zero total means the device reported no files, so the retry button is offered;
            // otherwise every file is already shown.
            if (gCnt_total == 0) {
                GLog.d(TAG, "no files");
                btn_retry.setVisibility(View.VISIBLE);
                showToast(getString(R.string.empty_floder));
                gAdapter.setgListFile(null);
                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            } else {
                GLog.d(TAG, "all files shown");
                showToast(getString(R.string.scroll_to_end));
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            }
        }
    }

    private void onItemClickOption(int position) {
        GLog.d(TAG, "onItemClickOption() position:" + position);

        if (isEdit) {
            // The count returned by addFileSelected is shown over gCnt_now. Once it reaches
            // gCnt_now, the select-all button switches to its select-none text.
            int tempSize = gAdapter.addFileSelected(position);
            tv_selected.setText(tempSize + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            if (tempSize >= gCnt_now) {
                btn_select_all.setText(getResources().getString(R.string.select_none));
            } else {
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }
        } else {
            // 显示相对应的线上图片/视频
            G_NEED_CLEAN_CACHE = 0;
            // The file list, selection and local path are handed over through static fields of
            // ShowPhotoActivity, and the Intent carries only the tapped position. This activity
            // then finishes.
            ShowPhotoActivity.gListFile = gAdapter.getgListFile();
            ShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
            ShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;
            Intent intent = new Intent();
            intent.putExtra(ShowPhotoActivity.TAG_INDEX, position);    //传入选则图片的position
            intent.putExtra(ShowPhotoActivity.TAG_SHOWSELECT, false);
            intent.setClass(this, ShowPhotoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Toggles edit mode. Leaving it hides the selection controls and clears the adapter's
     * selection, while entering it resets the label to zero over gCnt_now. deleteEnd calls this to
     * leave edit mode, since deleting can start only from edit mode.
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

    /**
     * Any earlier dialog is dismissed and replaced, so gConfirmDialog refers to at most one
     * dialog. Confirming posts MSG_HANDLE_DEL_OPTION so the delete starts from the Handler after
     * the dialog is gone.
     */
    private void showConfirmDeleteDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
        gConfirmDialog = new ConfirmDialog(this, R.style.normal_dialog);
        gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
        gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));
        gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
        gConfirmDialog.setCancelText(getResources().getString(R.string.no));
        gConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
            }
        });
        gConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });
        gConfirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
    }

    /***************************** 删除文件相关函数 ********************************/
    private void deleteFileInit() {
        // The non-cancelable loading dialog stays up for the whole chain, and deleteEnd dismisses
        // it.
        showLoadingDialog();
        gCnt_del_index = 0;
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }

    /**
     * Each call deletes the selected file at gCnt_del_index by its name, then deleteNxtFile
     * schedules the next call 800 ms later. With 3 selected, files 0, 1 and 2 go at 0, 800 and
     * 1600 ms; the call at 2400 ms finds 3 >= 3 and requests a file-data refresh. The toast shows
     * the index after it is advanced, so the first reads (1/3). If an entry lacks "name", the
     * exception is caught, nothing is scheduled, and the chain stops there.
     */
    private void startDeleteFiles() {
        if (gCnt_del_index >= gCnt_del_total) {
            // 全部删除后刷新设备文件数据
            gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 100);
        } else {
            try {
                W18DVToolApi.deleteDevFile(gAdapter.getgListFileSelected().get(gCnt_del_index).getString("name"));
                deleteNxtFile();
                showToast(getResources().getString(R.string.deleting) + "(" + gCnt_del_index + "/" + gCnt_del_total + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteNxtFile() {
        gCnt_del_index++;
        GLog.d(TAG, "deleteNxtFile: " + gCnt_del_index);
        // The 800 ms delay spaces out the device delete requests, and the toast after this call
        // uses the already advanced index.
        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 800);
    }

    /**
     * Called directly from the receiver when a refresh succeeds during deletion. It leaves edit
     * mode, re-reads the total and resets gCnt_now through initData, then reloads the first page
     * before hiding the dialog.
     */
    private void deleteEnd() {
        refreshEdit();
        initData();
        refreshFileList();
        dismissLoadingDialog();
        gIsDeleting = false;
    }


    /***************************** 下载文件相关函数 ********************************/
    private void downloadInit() {
        // Builds two parallel JSON arrays. The first holds the selected files that have an entry
        // in the adapter's extra-info map, and the second holds those entries at the same indexes.
        // Selected files without such an entry are left out of both. The arrays are passed as
        // strings to DownloadActivity with the local album path; on a JSONException the extras
        // keep their initial values.
        GLog.d(TAG);
        List<JSONObject> listFile = gAdapter.getgListFileSelected();
        Map<String, JSONObject> listFileExt = gAdapter.getgListFileExt();

        String listStr = "";
        String listExtStr = "";
        int listFileSize = listFile.size();

        try {
            JSONArray listArr = new JSONArray();
            JSONArray listExtArr = new JSONArray();
            String fileName = "";
            JSONObject fileObj;

            for (int i = 0; i < listFileSize; i++) {
                fileObj = listFile.get(i);
                fileName = fileObj.getString("name");
                // Entries in this map come from the 52999 thumbnail broadcasts, so only files
                // whose info has arrived are sent for download.
                if (listFileExt != null && listFileExt.containsKey(fileName)) {
                    listArr.put(fileObj);
                    listExtArr.put(listFileExt.get(fileName));
                }
            }

            listStr = listArr.toString();
            listExtStr = listExtArr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The caches are kept, and this screen is finished so DownloadActivity replaces it.
        G_NEED_CLEAN_CACHE = 0;
        Intent intent = new Intent(FileDevActivity.this, DownloadActivity.class);
        intent.putExtra("pathAlbum", gPathAlbumLocal);
        intent.putExtra("list", listStr);
        intent.putExtra("listExt", listExtStr);
        startActivity(intent);
        finish();
    }


    /********************** 状态信息反馈 *******************/
    // handler发送Toast显示信息
    private void showToast(String toastMsg) {
        // Toast text goes through gHandler, which shows it on the main thread with ToastUtil, so
        // showToast can be called from the receiver or delayed steps.
        Message toastMsgObj = gHandler.obtainMessage();
        toastMsgObj.what = MSG_SHOW_TOAST;
        toastMsgObj.obj = toastMsg;
        toastMsgObj.arg1 = -1;
        gHandler.sendMessage(toastMsgObj);
    }

    // 显示Loading提示弹窗
    private void showLoadingDialog() {
        // Any earlier dialog is dismissed and replaced, so only one loading dialog is referenced.
        // Making it non-cancelable keeps the user from closing it during loading or deleting.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // 隐藏Loading提示弹窗
    private void dismissLoadingDialog() {
        // A queued dismiss is dropped before dismissing now. A null dialog is skipped, so repeated
        // calls do nothing.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // 反注册广播接收
    private void unregisterBroadcastReceiver() {
        // Nulling the field makes later calls do nothing. This matters because MSG_DEVICE_LOST
        // unregisters and onStop then calls this again.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    // 注册广播接收
    private void registerBroadcastReceiver() {
        // The receiver object is created once and reused on each onStart. RECEIVER_NOT_EXPORTED
        // limits it to "W18RTNMSG" broadcasts sent from within this app.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries a JSON string under "rtnMsg" with an integer "type".
                    // Text that fails to parse is caught and only logged.
                    String result = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        int msgType = jsonObj.getInt("type");
                        switch (msgType) {
                            case 52995: // 刷新文件系统成功
                                // During a delete, the refresh that ends the chain completes it
                                // here directly; otherwise the list reload is posted with a 100 ms
                                // delay.
                                if (gIsDeleting) {
                                    deleteEnd();
                                } else {
                                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_SYS_SUCC, 100);
                                }
                                break;
                            case 52996: // 刷新列表失败
                                gHandler.sendEmptyMessage(MSG_REFRESH_FILE_SYS_FAIL);
                                break;
                            case 52999: // 获取视频缩略图
                                String fileName = jsonObj.getString("name");
                                String real_url = jsonObj.getString("thumburl");
                                // Thumbnail messages whose URL contains "320x180" are ignored. The
                                // others are stored in the adapter by file name, which is the map
                                // downloadInit filters by, and the grid is redrawn.
                                if(real_url.contains("320x180")) {
                                    break;
                                }
                                gAdapter.addFileExt(fileName, jsonObj);
                                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                break;
                            case 8196:  // 设备断开 / 设备无法连接
                            case 49163:
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                            case 53000: // 获取当前模式，录像 or 回放
                                // The mode is only logged.
                                GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                break;
                            case 49162: // TF卡信息消息
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;
                            default:
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, result);
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        registerReceiver(gBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
                // Same as the back key, except it also calls stopGetThumbs before leaving.
                if (!gIsLoadingList) {
                    G_NEED_CLEAN_CACHE = 1;
                    W18DVToolApi.stopGetThumbs();
                    startActivity(new Intent(FileDevActivity.this, PreviewActivity.class));
                    finish();
                }
        } else if (id == R.id.btn_edit) {
                refreshEdit();
        } else if (id == R.id.btn_select_all) {
                if (isEdit) {
                    // 列表gAdapter全选操作，修改checkBox显示状态
                    int tempSize;
                    // With fewer than gCnt_now selected, everything is selected; otherwise the
                    // selection is cleared. For example, 5 of 12 selected becomes 12/12 and the
                    // button switches to select-none.
                    if (gAdapter.getSelectedCnt() < gCnt_now) {
                        tempSize = gAdapter.selectAll();
                        tv_selected.setText(tempSize + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        if (tempSize == gCnt_now) {
                            btn_select_all.setText(getResources().getString(R.string.select_none));
                        }
                    } else {
                        tempSize = gAdapter.selectNone();
                        tv_selected.setText(tempSize + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_all));
                    }
                }
        } else if (id == R.id.btn_download) {
                // 下载
                if (!isEdit) {
                    // The first press of download, or of delete below, only enters edit mode. A
                    // later press acts only when at least one file is selected.
                    refreshEdit();
                } else {
                    if (gAdapter != null) {
                        if (gAdapter.getSelectedCnt() > 0) {
                            downloadInit();
                        }
                    }
                }
        } else if (id == R.id.btn_delete) {
                // 删除
                if (!isEdit) {
                    refreshEdit();
                } else {
                    if (gAdapter != null) {
                        if (gAdapter.getSelectedCnt() > 0) {
                            // 创建确认对话框
                            showConfirmDeleteDialog();
                        }
                    }
                }
        } else if (id == R.id.btn_retry) {
                // 响应重试按钮
                if (!isEdit && !gIsLoadingList && !gIsDeleting) {
                    // Retry is ignored in edit mode and while loading or deleting. Otherwise it
                    // hides itself and repeats the delayed file-data refresh that onCreate starts.
                    btn_retry.setVisibility(View.GONE);
                    showLoadingDialog();
                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 500);
                }
        }

    }
}
