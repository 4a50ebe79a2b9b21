/*
 * Shows the MP4 videos and JPG photos found in the app's external cache folder "media" in a paged
 * grid, and lets the user select entries to share or delete. refreshPage clears the adapter and
 * image caches, then after 500 ms the handler runs handleRefreshPage. That method calls initData,
 * which scans the folder into gArrayAllFiles, and then refreshFileList, which hands the adapter a
 * growing prefix of that array each time the grid is scrolled to its end. Dialogs, toasts, list
 * redraws and each deletion step all go through gHandler as messages, so they run one at a time on
 * the handler's thread. Edit mode (isEdit) decides whether a tap opens a file or toggles its
 * selection, and it blocks paging while on.
 */
package com.mimevex.dv2.view.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.file.FileGridViewAdapter;
import com.mimevex.dv2.view.file.ShowPhotoActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "FileFragment";
    private View view;

    private Button btn_edit;
    private Button btn_delete;
    private TextView tv_selected;
    private Button btn_share;
    private Button btn_select_all;

    GridView gGridViewBg;
    FileGridViewAdapter gAdapter;
    /**
     * gCnt_total is the number of entries in gArrayAllFiles after the last scan. gCnt_now is how
     * many of them the adapter currently holds, and it is also the denominator of the "n/m"
     * selection label.
     */
    private int gCnt_total = 0;
    private int gCnt_now = 0;
    /**
     * Set by every refreshFileList call and cleared when MSG_LOADING_LIST_END arrives one second
     * later.
     */
    private boolean gIsLoadingList = false;
    private boolean isEdit = false;

    /**
     * Entries are JSON objects with "name", "type" ("video" or "photo"), "url" and, for some
     * videos, "url_sec_video".
     */
    private JSONArray gArrayAllFiles;
    private String gPathAlbumLocal;
    private File gFileDirAlbumLocal;

    /**
     * Deletion cursor: the index of the next entry in the adapter's selected list, and the
     * selected count captured when deletion starts.
     */
    int gCnt_del_index = 0;
    int gCnt_del_total = 1;
    boolean gIsDeleting = false;

    /**
     * Message codes for gHandler; each value must stay distinct because the handler switches on
     * them.
     */
    private final int MSG_REFRESH_LIST = 0xB001;
    private final int MSG_LOADING_LIST_END = 0xB002;
    private final int MSG_SHOW_TOAST = 0xB003;

    private final int MSG_DELETE_NXT_FILE = 0xB009;
    private final int MSG_DELET_FILE_END = 0xB00A;

    private final int MSG_REFRESH_FILE_SYS_SUCC = 0xB00C;

    private final int MSG_LOADING_SHOW = 0xA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_HANDLE_DEL_OPTION = 0xB00D;
    private final int MSG_DEVICE_LOST = 0xB00E;
    private final int MSG_REFRESHPAGE = 0xB00F;

    ConfirmDialog gConfirmDialog;
    private ConnectMainFragmentActivity activity;
    LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 如果缓存的contentView不为空，则直接返回
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_file, container, false);
            activity = (ConnectMainFragmentActivity)getActivity();
            btn_delete = view.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(this);
            btn_edit = view.findViewById(R.id.btn_edit);
            btn_edit.setOnClickListener(this);
            tv_selected = view.findViewById(R.id.tv_selected);
            tv_selected.setVisibility(View.GONE);
            btn_share = view.findViewById(R.id.btn_share);
            btn_share.setOnClickListener(this);
            btn_select_all = view.findViewById(R.id.btn_select_all);
            btn_select_all.setOnClickListener(this);
            btn_select_all.setVisibility(View.GONE);
            // Clears the image loader's memory and disk caches and the device API cache before the
            // grid is first built, so no bitmap cached earlier is reused for a file name.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            W18DVToolApi.cleanCache();
            initListView();
            gAdapter.setFileDirPath(gPathAlbumLocal);
        }
        // 缓存的contentView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个contentview已经有parent的错误。
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Builds the grid and its adapter, and wires two listeners: reaching the bottom loads the next
     * page, and a tap is routed to onItemClickOption with the tapped position.
     */
    private void initListView() {
        gGridViewBg = view.findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);
        gAdapter = new FileGridViewAdapter(activity);
        gGridViewBg.setAdapter(gAdapter);

        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped with the final item visible and edit
                // mode is off. For example, with 20 items shown the last visible position must be
                // 19. Skipping this during editing keeps the selection label's "/gCnt_now" from
                // changing underneath the user.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && ! isEdit) {
                    refreshFileList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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

    /**
     * Rescans the folder and rebuilds gArrayAllFiles from scratch. gCnt_now is reset to 0 so the
     * next refreshFileList starts again from the first page. The adapter's list is left untouched
     * here.
     */
    private void initData() {

        gCnt_now = 0;

        gPathAlbumLocal = activity.getExternalCacheDir().getPath() + File.separator + "media";
        gFileDirAlbumLocal = new File(gPathAlbumLocal);
        // Creates the folder first, so listFiles is reading an existing directory.
        if (!gFileDirAlbumLocal.exists()) {
            gFileDirAlbumLocal.mkdirs();
        }
        File[] localfiles = gFileDirAlbumLocal.listFiles();
        int len = localfiles.length;
        GLog.d(TAG, "local files length:" + len);

        gArrayAllFiles = new JSONArray();
        JSONObject filedata;
        File tmpfile;
        String url;
        // Walks the listing backwards, so entries are stored in the reverse of the order listFiles
        // returned them.
        for (int i = len - 1; i >= 0; i--) {
            try {
                tmpfile = localfiles[i];
                filedata = new JSONObject();
                filedata.put("name", tmpfile.getName());
                // Type is decided by a case-insensitive substring anywhere in the name, with MP4
                // checked first. "CLIP.MP4" becomes a video, "IMG.jpg" becomes a photo, and any
                // other name, a ".sec" file for example, is skipped.
                if (tmpfile.getName().toUpperCase().contains("MP4")) {
                    filedata.put("type", "video");
                    // The companion path swaps "mp4" in any case, so "A.MP4" looks for "A.sec".
                    String file_url_sec_video = gPathAlbumLocal + File.separator + tmpfile.getName().replaceAll("(?i)mp4", "sec");
                    File ffVideo = new File(file_url_sec_video);
                    if (ffVideo.exists()) {
                        filedata.put("url_sec_video", file_url_sec_video);
                    }
                } else if (tmpfile.getName().toUpperCase().contains("JPG")) {
                    filedata.put("type", "photo");
                } else {
                    continue;
                }
                url = gPathAlbumLocal + File.separator + tmpfile.getName();
                filedata.put("url", url);
                GLog.d("[" + i + "]file:" + filedata.getString("url"));
                gArrayAllFiles.put(filedata);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        gCnt_total = gArrayAllFiles.length();
    }

    /**
     * Returns the first len entries. When len reaches the array length, it returns gArrayAllFiles
     * itself instead of a copy. With 45 entries, len 40 gives a new 40-entry array and len 60
     * gives the full array.
     */
    private JSONArray getFilesByLength(int len) {
        if (len >= gArrayAllFiles.length()) {
            return gArrayAllFiles;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < len; i++) {
            try {
                array.put(gArrayAllFiles.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return array;
    }

    /**
     * Grows the shown prefix by one page. With 45 files and a page size of 20, successive calls
     * give gCnt_now 20, then 40, then 45. The fourth call only toasts that the end was reached.
     * With no files at all, the adapter gets a null list and an empty-folder toast is shown.
     */
    private void refreshFileList() {
        gIsLoadingList = true;
        int len = 0;
        if (gCnt_now < gCnt_total) {
            len = gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE;
            JSONArray arrayRefresh = getFilesByLength(len);
            gCnt_now = arrayRefresh.length();
            gAdapter.setgListFile(arrayRefresh);
            gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            // The delayed MSG_LOADING_LIST_END clears gIsLoadingList and dismisses any loading
            // dialog one second after the page was set.
            gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
        } else {
            if (gCnt_total == 0) {
                GLog.d(TAG, "no files");
                String empty = getResources().getString(R.string.empty_floder);
                showToast(empty);
                gAdapter.setgListFile(null);
                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            } else {
                GLog.d(TAG, "all files shown");
                String empty = getResources().getString(R.string.scroll_to_end);
                showToast(empty);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            }
        }
    }

    /**
     * In edit mode, toggles the tapped entry's selection and updates the "selected/shown" label.
     * When every shown entry is selected, the button offers select-none. Otherwise it opens the
     * viewer at this position.
     */
    private void onItemClickOption(int position) {
        GLog.d(TAG, "onItemClickOption() position:" + position);
        if (isEdit) {
            int selectCnt = gAdapter.addFileSelected(position);
            tv_selected.setText(selectCnt + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            if (selectCnt >= gCnt_now) {
                btn_select_all.setText(getResources().getString(R.string.select_none));
            } else {
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }
        } else {
            // The viewer gets the adapter's current lists and folder through static fields rather
            // than through the intent. Only the index and the show-select flag travel as extras.
            ShowPhotoActivity.gListFile = gAdapter.getgListFile();
            ShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
            ShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;
            Intent it_photo = new Intent();
            it_photo.putExtra(ShowPhotoActivity.TAG_INDEX, position);
            it_photo.putExtra(ShowPhotoActivity.TAG_SHOWSELECT, false);
            it_photo.setClass(activity, ShowPhotoActivity.class);
            startActivity(it_photo);
        }
    }

    /**
     * Toggles edit mode. Leaving it clears every selection in the adapter. Entering it resets the
     * label to "0/gCnt_now" and the button to select-all.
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
     * Any dialog still open is dismissed and replaced. Confirming posts MSG_HANDLE_DEL_OPTION, so
     * deletion begins from the handler after the dialog has closed.
     */
    private void showConfirmDeleteDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
        gConfirmDialog = new ConfirmDialog(activity, R.style.normal_dialog);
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
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        };
        gConfirmDialog.confirmOnClickListener(listener);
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

    /**
     * Captures the selected count once, before any file is removed, and shows a non-cancelable
     * loading dialog for the whole run.
     */
    private void deleteFileInit() {
        showLoadingDialog();
        gCnt_del_index = 0;
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }

    /**
     * Removes one selected file per call, then schedules the next call 200 ms later through the
     * handler. With 3 selected, indexes 0, 1 and 2 are deleted, and the call at index 3 runs
     * deleteEnd.
     */
    private void startDeleteFiles() {
        if (gCnt_del_index >= gCnt_del_total) {
            deleteEnd();
        } else {
            try {
                JSONObject obj = gAdapter.getgListFileSelected().get(gCnt_del_index);
                String url = obj.getString("url");
                File file = new File(url);
                file.delete();
                deleteNxtFile();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteNxtFile() {
        gCnt_del_index++;
        GLog.d(TAG, "deleteNxtFile: " + gCnt_del_index);
        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 200);
    }

    /**
     * refreshEdit leaves edit mode, which is still on during deletion, and clears the selection.
     * initData then rescans the folder and refreshFileList shows the first page again. The loading
     * dialog closes with the delayed MSG_LOADING_LIST_END.
     */
    private void deleteEnd() {
        refreshEdit();
        initData();
        refreshFileList();
        gIsDeleting = false;
    }

    /**
     * Builds one content URI per selected file. On Android 11 and later it uses FileProvider. On
     * older versions it uses a media-store URI, picking video or image by whether the lowercased
     * name contains "mp4".
     */
    private void shareFiles() {
        int cntFiles = gAdapter.getSelectedCnt();
        Uri uri;
        ArrayList < Uri > uris = new ArrayList < Uri >();
        JSONObject obj;
        File file = null;
        String url;
        GLog.d(TAG, "context.getExternalFilesDir(null):" + activity.getExternalFilesDir(null));
        try {
            for (int i = 0; i < cntFiles; i++) {
                obj = gAdapter.getgListFileSelected().get(i);
                url = obj.getString("url");
                file = new File(url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    uri = getFileProvider(activity, file);
                    GLog.d(TAG, "android r uri:" + uri);
                } else {
                    if (file.getName().toLowerCase().contains("mp4")) {
                        uri = GlobalParams.getVideoContentUri(activity, file);
                    } else {
                        uri = GlobalParams.getImageContentUri(activity, file);
                    }
                }
                uris.add(uri);
            }
            GLog.d(TAG, "uris:" + uris);
            boolean isMultiple = uris.size() > 1;
            String actionName = isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
            Intent intent = new Intent(actionName);
            String mime = "*/*";
            if (isMultiple) {
                intent.setType(mime);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                // file holds the last file handled in the loop, which with one URI is the only
                // one.
                mime = (file != null ? getMIMEType(file) : "*/*");
                intent.setType(mime);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            intent = Intent.createChooser(intent, "share");
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The authority is the package name plus ".fileProvider". FileProvider throws
     * IllegalArgumentException if the file lies outside the paths configured for that authority.
     */
    public Uri getFileProvider(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        return uri;
    }



    private String getMIMEType(File f) {
        String type = "";
        String fileName = f.getName();
        // The lowercased text after the last dot; a name without a dot yields the whole name.
        String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        String end;

        if (fileExtension.equals("m4a") || fileExtension.equals("mp3") || fileExtension.equals("mid") ||
                fileExtension.equals("xmf") || fileExtension.equals("ogg") || fileExtension.equals("wav")) {
            type = "audio";
        } else if (fileExtension.equals("3gp") || fileExtension.equals("mp4")) {
            type = "video";
        } else if (fileExtension.equals("jpg") || fileExtension.equals("gif") || fileExtension.equals("png") ||
                fileExtension.equals("jpeg") || fileExtension.equals("bmp")) {
            type = "image";
        } else if (fileExtension.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        if (fileExtension.equals("apk")) {
            end = type;
        } else {
            end = type + "/*";
        }
        return end;
    }

    /**
     * Posts the text to the handler, so the toast is shown on the handler's thread.
     */
    private void showToast(String str) {
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = str;
        msg.arg1 = -1;
        gHandler.sendMessage(msg);
    }

    /**
     * Always creates a fresh dialog after dismissing any earlier one, so at most one loading
     * dialog is referenced.
     */
    private void showLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(activity, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Drops any pending dismiss message first, so a queued one cannot act on a dialog created
     * later.
     */
    private void dismissLoadingDialog() {
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Created by the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. All UI work and every deletion step are serialized there.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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
                // Runs only once the grid exists, so a message that arrives before the view is
                // built leaves gIsLoadingList set.
                case MSG_LOADING_LIST_END:
                    if (gGridViewBg != null) {
                        gIsLoadingList = false;
                        dismissLoadingDialog();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(activity, (String) msg.obj);
                    break;
                case MSG_HANDLE_DEL_OPTION:
                    deleteFileInit();
                    break;
                case MSG_DELETE_NXT_FILE:
                    startDeleteFiles();
                    break;
                // Zeroing gCnt_total means refreshFileList takes its empty branch: 0 < 0 is false,
                // so the adapter gets a null list and the empty-folder toast is shown.
                case MSG_REFRESH_FILE_SYS_SUCC:
                    gCnt_total = 0;
                    gCnt_now = 0;
                    refreshFileList();
                    break;
                case MSG_REFRESHPAGE:
                    handleRefreshPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Share and delete act only in edit mode with at least one entry selected. Outside edit mode,
     * pressing either one turns edit mode on instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select_all) {
                if (isEdit){
                    int selectCnt;
                    // Selects all when fewer than the shown count are selected, otherwise clears
                    // the selection. The button text switches to offer the opposite action.
                    if(gAdapter.getSelectedCnt() <gCnt_now){
                        selectCnt = gAdapter.selectAll();
                        tv_selected.setText(selectCnt +"/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_none));
                    } else{
                        selectCnt = gAdapter.selectNone();
                        tv_selected.setText(selectCnt +"/" +  gCnt_now + " " + getResources().getString(R.string.select_count));
                        btn_select_all.setText(getResources().getString(R.string.select_all));
                    }
                }
        } else if (id == R.id.btn_edit) {
                refreshEdit();
        } else if (id == R.id.btn_share) {
                if (isEdit) {
                    if(gAdapter != null && gAdapter.getSelectedCnt() > 0){
                        shareFiles();
                    }
                } else {
                    refreshEdit();
                }
        } else if (id == R.id.btn_delete) {
                if (isEdit) {
                    if(gAdapter != null && gAdapter.getSelectedCnt() > 0){
                        showConfirmDeleteDialog();
                    }
                } else {
                    refreshEdit();
                }
        }
    }

    /**
     * Empties the adapter and its extra and selection data, redraws the empty grid, and clears the
     * image caches. The rescan runs 500 ms later through MSG_REFRESHPAGE.
     */
    public void refreshPage() {
        gAdapter.setgListFile(null);
        gAdapter.clearExtInfo();
        gAdapter.cleargSelectedInfo();
        gAdapter.notifyDataSetChanged();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        W18DVToolApi.cleanCache();
        gHandler.sendEmptyMessageDelayed(MSG_REFRESHPAGE, 500);
    }

    /**
     * Leaves edit mode before rescanning, so no selection refers to the old list. The loading
     * dialog shown here is closed by the delayed message that refreshFileList posts.
     */
    private void handleRefreshPage() {
        if (isEdit) {
            refreshEdit();
        }
        initData();
        showLoadingDialog();
        refreshFileList();
    }

    /**
     * Parses a JSON message and acts only when "type" is 52999. Its "name" and "thumburl" are
     * required, and a missing key or malformed text is logged and the message dropped. When the
     * thumbnail URL does not contain "320x180", the whole object is stored in the adapter under
     * that name and the grid is redrawn.
     */
    public void recvBrocast(String message) {

        try {
            JSONObject brocast = new JSONObject(message);
            int nType = brocast.getInt("type");
            if (nType == 52999) {
                String tName = brocast.getString("name");
                String tThumb = brocast.getString("thumburl");
                if (!tThumb.contains("320x180")) {
                    gAdapter.addFileExt(tName, brocast);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
