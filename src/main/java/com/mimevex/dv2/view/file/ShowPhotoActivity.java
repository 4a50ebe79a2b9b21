/*
 * Shows a swipeable full-screen viewer over the file entries in the static gListFile, starting at
 * the index passed in the launching intent. A top bar shows the current name, position and an
 * optional select toggle, and the selection lives in the shared static gListFileSelected list.
 * Page changes update gIndex and refresh the bar. A video page's button starts PlayVideoActivity.
 * Its result codes, device broadcasts and the back key lead either to goBack or to the connect
 * screen. The static fields are read once in onCreate; if gListFile is null the pager has no pages
 * and the bar is never filled.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.file.viewpagerindicator.HackyViewPager;
import com.mimevex.dv2.view.preview.PreviewActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhotoActivity extends Activity implements View.OnClickListener {
    private final String TAG = "ShowPhotoActivity";

    /**
     * Intent extra key; when true the select toggle in the top bar is shown.
     */
    public static final String TAG_SHOWSELECT = "photo_showselect";
    /**
     * Intent extra key for the starting position in gListFile; a missing extra means 0.
     */
    public static String TAG_INDEX = "index";

    /**
     * Passed to the adapter so page taps and the video button on a page call back into this
     * activity.
     */
    private ShowPhotoAdapter.ShowPhotoAdapterListener gShowPhotoAdapterListener = new ShowPhotoAdapter.ShowPhotoAdapterListener() {
        @Override
        public void onTapScreen() {
            GLog.d(TAG, "index:" + gIndex);
            // Taps toggle the bars only in landscape. isPortrait changes only in
            // onConfigurationChanged, so until a rotation arrives taps do nothing.
            if (!isPortrait) {
                GLog.d(TAG, "click photoview");
                // The top bar's visibility stands for both bars, because barsShow and barsHidden
                // always change them together.
                if (rl_top.getVisibility() == View.GONE) {
                    barsShow();
                } else {
                    barsHidden();
                }
            }
        }

        @Override
        public void onClickVideoBtn() {
            GLog.d(TAG, "index:" + gIndex);
            String path = null;
            String secUrl = null;
            // gIndexObj is the entry for the current page as last set by updateTopBar. If
            // "url_sec_video" is missing, getString throws after path is read, so secUrl stays
            // null and the plain url is played.
            try {
                path = gIndexObj.getString("url");
                secUrl = gIndexObj.getString("url_sec_video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent it = new Intent();
            // The secondary URL is chosen only when the upper-cased path contains neither "ATLR"
            // nor "ASMR" and secUrl is non-empty. For example, a path ".../a.mp4" with secUrl "s"
            // plays "s", while a path containing "atlr" plays the path itself.
            if (!path.toUpperCase().contains("ATLR") && !path.toUpperCase().contains("ASMR") && secUrl != null
                    && !"".equals(secUrl)) {
                GLog.d(TAG, "index:" + gIndex + " play securl:" + secUrl);
                it.putExtra(PlayVideoActivity.TAG_VIDEO_URL, secUrl);
            } else {
                it.putExtra(PlayVideoActivity.TAG_VIDEO_URL, path);
            }
            // The player opens without its own selection controls.
            it.putExtra(PlayVideoActivity.TAG_VIDEO_SHOWSELECT, false);
            it.putExtra(PlayVideoActivity.TAG_VIDEO_ISSELECT, false);
            it.putExtra(PlayVideoActivity.TAG_VIDEO_NAME, gName);
            it.setClass(ShowPhotoActivity.this, PlayVideoActivity.class);
            // onActivityResult checks this request code and reacts to the player's two result
            // codes.
            startActivityForResult(it, PlayVideoActivity.REQUEST_CODE_PLAY_VIDEO);
        }
    };

    /**
     * Shared with the activity that starts this one and passed by reference to the adapter; gIndex
     * indexes into it.
     */
    public static JSONArray gListFile = null;
    /**
     * Mutated in place by the select toggle, so the starting activity sees the changes;
     * updateTopBar does nothing while it is null.
     */
    public static List<JSONObject> gListFileSelected;
    public static final int REQUEST_CODE_SHOW_PHOTO = 0xB003;
    public static final int RESULT_CODE_SHOW_PHOTO = 0xB004;
    /**
     * Handed to the adapter in initHackView.
     */
    public static String gPathDirLocal;

    private boolean isPortrait = true;

    private RelativeLayout rl_top, rl_bottom;
    private TextView tv_photoname, tv_indextxt;
    private LinearLayout ll_select;
    private Button btn_back;
    private ImageView iv_select_img;
    private String gName = "";
    private boolean gIsShowSelected = false;
    /**
     * True when the current page's "name" matches an entry in gListFileSelected; recomputed on
     * every page change.
     */
    private boolean gIsSelected = false;
    private JSONObject gIndexObj;
    private int gIndex = 0;
    private HackyViewPager gHackview;
    private ShowPhotoAdapter gAdapter;

    private BroadcastReceiver gBroadcastReceiver;
    /**
     * Message code handled by gHandler to run goBack later on the main thread.
     */
    private final int MSG_GO_BACK = 0xA001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphoto);
        // initView must run first because updateTopBar writes into the views, and initData must
        // run before initHackView because setCurrentItem uses gIndex.
        initView();
        initData();
        initHackView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so a pause without a stop does not
        // register it twice.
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

    private void initView() {
        rl_top = findViewById(R.id.top);
        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_photoname = findViewById(R.id.photoname);
        ll_select = findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = findViewById(R.id.select_img);
        rl_bottom = findViewById(R.id.bottom);
        tv_indextxt = findViewById(R.id.indextxt);
    }

    private void initData() {
        Intent it = getIntent();
        gIndex = it.getIntExtra(TAG_INDEX, 0);
        gIsShowSelected = it.getBooleanExtra(TAG_SHOWSELECT, false);
        updateTopBar();
    }

    private void updateTopBar() {
        // The bar is filled only when gIndex is inside the array and a selection list exists;
        // otherwise the views keep their layout defaults.
        if (gListFile != null && gListFile.length() > gIndex && gListFileSelected != null) {
            try {
                gIndexObj = (JSONObject) gListFile.get(gIndex);
                gName = gIndexObj.getString("name");
                // Selection is decided by matching the "name" field, not by object identity.
                gIsSelected = isIngListFileSelected(gName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_photoname.setText(gName);
            // The index is shown 1-based; for example, gIndex 2 in a 5-entry list shows "3 / 5".
            tv_indextxt.setText((gIndex + 1) + " / " + gListFile.length());
            updateSelectView();
        }
    }

    private void updateSelectView() {
        iv_select_img.setImageResource(gIsSelected ? R.drawable.file_item_selected : R.drawable.file_item_not_selected);
        if (gIsShowSelected)
            ll_select.setVisibility(View.VISIBLE);
        else
            ll_select.setVisibility(View.GONE);
    }

    /**
     * Does a linear scan comparing each entry's "name" with s. It returns false for a null or
     * empty list, and also when an entry lacking "name" throws, which ends the scan.
     */
    private boolean isIngListFileSelected(String s) {
        if (gListFileSelected != null && gListFileSelected.size() > 0) {
            try {
                for (int i = 0; i < gListFileSelected.size(); i++) {
                    if (gListFileSelected.get(i).getString("name").equals(s))
                        return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void initHackView() {
        gHackview = findViewById(R.id.hackview);
        gAdapter = new ShowPhotoAdapter(this);
        // The adapter receives the same array object, so both read the same entries.
        gAdapter.setgListFile(gListFile);
        gAdapter.setgPathDirLocal(gPathDirLocal);
        gAdapter.setgShowPhotoAdapterListener(gShowPhotoAdapterListener);
        gHackview.setAdapter(gAdapter);
        // The current item is set before the listener is attached, so the starting page does not
        // fire onPageSelected; initData has already filled the bar for it.
        gHackview.setCurrentItem(gIndex);
        gHackview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                GLog.d(TAG, "i:" + i);
                // gIndex is updated before updateTopBar so that gIndexObj and the selection state
                // follow the new page.
                gIndex = i;
                updateTopBar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Flips the state, then adds or removes gIndexObj in the shared list with List.add and
            // List.remove(Object).
            gIsSelected = !gIsSelected;
            if (gIsSelected)
                gListFileSelected.add(gIndexObj);
            else
                gListFileSelected.remove(gIndexObj);
            updateSelectView();
        } else if (id == R.id.back) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to goBack and super is not called for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the bars and lets taps toggle them; portrait shows them again and turns
        // tap toggling off.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    private void changeLanscapeView() {
    }

    private void changePortraitView() {
    }

    private void barsShow() {
        rl_top.setVisibility(View.VISIBLE);// 显示
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));

        rl_bottom.setVisibility(View.VISIBLE);// 显示
        rl_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    private void barsHidden() {
        rl_top.setVisibility(View.GONE);// 隐藏
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));

        rl_bottom.setVisibility(View.GONE);// 隐藏
        rl_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
    }

    /**
     * Three exits, each finishing this activity. With no device connection it just finishes. If
     * the card's total size is 0 or less, it shows a toast and opens PreviewActivity. Otherwise it
     * returns to FileDevActivity.
     */
    private void goBack() {
        if (!W18DVToolApi.isDeviceConnected()) {
            finish();
        } else if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.tfcard_pluginout));
            Intent it = new Intent(this, PreviewActivity.class);
            startActivity(it);
            finish();
        } else {
            Intent it = new Intent(this, FileDevActivity.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * Queues work on the main thread so goBack runs after the current callback (activity result or
     * broadcast) has returned.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_BACK:
                    goBack();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // A lost connection goes straight to the connect screen. A removed card goes through
        // goBack, which re-checks the card size.
        if (requestCode == PlayVideoActivity.REQUEST_CODE_PLAY_VIDEO) {
            if (resultCode == PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_LOST_CNT) {
                Intent it = new Intent(this, ConnectMainFragmentActivity.class);
                startActivity(it);
                finish();
            } else if (resultCode == PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_CARD_REMOVE) {
                gHandler.sendEmptyMessage(MSG_GO_BACK);
            }
        }
    }

    private void unregisterBroadcastReceiver() {
        // The null check makes repeated calls harmless. Clearing the field makes the next
        // registerBroadcastReceiver build a new receiver.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        // The receiver object is built only while none exists, but the filter is registered on
        // every call.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries a JSON string in the "rtnMsg" extra whose "type"
                    // field selects one of three branches; other types are ignored.
                    String msgjson = intent.getStringExtra("rtnMsg");
                    JSONObject jsObj;
                    try {
                        jsObj = new JSONObject(msgjson);

                        int eventtype = jsObj.getInt("type");

                        // This branch logs a device-lost event, shows a toast and replaces this
                        // screen with the connect screen.
                        if (eventtype == 8196) {
                            GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                            ToastUtil.showToast(ShowPhotoActivity.this,
                                    getResources().getString(R.string.device_lost));
                            Intent intent2 = new Intent(ShowPhotoActivity.this, ConnectMainFragmentActivity.class);
                            ShowPhotoActivity.this.startActivity(intent2);
                            ShowPhotoActivity.this.finish();
                        } else if (eventtype == 52999) {
                            String name = jsObj.getString("name");
                            String thumburl = jsObj.getString("thumburl");
                            // Only extended info whose thumburl contains "640x360" is forwarded,
                            // matching the 640 by 360 size the adapter asks for in
                            // getFileExtInfos.
                            if (thumburl.contains("640x360")) {
                                GLog.d(TAG, "addFileExt-" + name + " " + thumburl);
                                gAdapter.addFileExt(name, jsObj);
                            }
                        } else if (eventtype == 49162) {
                            GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                            // A card-status event reuses the same path as a card removal reported
                            // by the player.
                            gHandler.sendEmptyMessage(MSG_GO_BACK);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
