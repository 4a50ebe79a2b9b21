/*
 * Runs the live preview screen for a connected camera device. It builds a portrait and a landscape
 * copy of each control and gives W18DVToolApi a sized container to render the video stream in. It
 * then mirrors the device's mode, timer, storage and battery state into both copies. Device events
 * arrive as JSON in broadcasts with action W18RTNMSG, and the receiver only turns them into
 * messages for gHandler, which does the UI work on the main thread. Lifecycle callbacks start and
 * stop the stream and the receiver, and 30,000 ms in the background disconnects the device so that
 * the next resume closes the screen. Click handlers open selection dialogs whose callbacks send
 * new settings to the device; the screen is redrawn later when status events arrive.
 */
package com.mimevex.dv2.view.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.file.FileDevActivity;
import com.mimevex.dv2.view.setting.SettingActivity;
import com.mimevex.dv2.widget.LoadingDialog;
import com.mimevex.dv2.widget.ModeSelectDialog;
import com.mimevex.dv2.widget.SetPageParamSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本功能界面(预览界面)
 */
public class PreviewActivity extends Activity implements View.OnClickListener{
    private final String TAG = "PreviewActivity";
    // view控件
    private RelativeLayout parentView;          // 小窗口的父布局
    /**
     * Landscape preview container. MSG_CHANGE_ORIENTATION binds the video view here when
     * isPortrait is false, and to parentView otherwise.
     */
    private RelativeLayout parentViewLan;          // 小窗口的父布局
    /**
     * Layout params read from parentView in initView and resized to the portrait preview size
     * before being set back.
     */
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams lanscapeParams;

    /**
     * Preview sizes in pixels, computed once in initView and reused when the video view is rebound
     * after a rotation.
     */
    private int previewBgPorWidth = 0;
    private int previewBgPorHeight = 0;
    private int previewBgLanWidth = 0;
    private int previewBgLanHeight = 0;


    /**
     * Only one of the two backgrounds is visible at a time; onConfigurationChanged swaps them.
     */
    private RelativeLayout bgPortrait;          // 竖屏背景
    private RelativeLayout bgLanscape;          // 横屏背景
    // 竖屏视图
    private Button btn_back;
    private Button btn_goset;           // 设置(进入设置界面)
    private Button btn_set_resolution_icon;     // 分辨率(图标)
    private Button btn_set_resolution;          // 分辨率
    /**
     * btn_set_resolution2 and btn_set_resolution_lan are the ids onClick routes to the resolution
     * dialog.
     */
    private Button btn_set_resolution2;         // 分辨率
    private Button btn_settime_icon;
    private Button btn_settime_icon_lan;
    /**
     * Visible only in modes 2, 3, 5, 6 and 7, where refreshViewTop fills it with that mode's
     * interval text.
     */
    private Button btn_settime;                 // 每段录像时长/延时拍摄间隔时间...
    private Button btn_set_videomode;           // 录像模式设置
    private Button btn_set_capturemode;         // 拍照模式设置
    /**
     * Its background shows recording on or off in modes below 4 and a capture icon otherwise; a
     * click either aborts or launches.
     */
    private Button btn_start;           // 启动录像/拍摄
    /**
     * Shows the latest snapshot as a round 200x200 image; clicking it opens the file browser.
     */
    private ImageView btn_gofile;           // 文件(进入文件管理界面)
    private TextView tv_mode;           // 模式提示
    private TextView tv_storage;            // 容量提示
    /**
     * Shown by refreshCountTime only while the device is recording or capturing.
     */
    private LinearLayout bg_rec_cnt;        // 计时区背景
    /**
     * Blinks while recording by switching visibility on even and odd seconds.
     */
    private ImageView iv_rec_icon;          // 计时区图标（录像闪烁图标）
    private TextView tv_count_time;         // 计时时间
    private ImageView iv_battery;

    // 横屏视图
    private RelativeLayout rl_lan_bg_options;           // 横屏下，预览小窗口下部的选项区域背景
    private Button btn_set_resolution_lan;          // 分辨率
    private Button btn_settime_lan;                 // 每段录像时长/延时拍摄间隔时间...
    private Button btn_set_videomode_lan;           // 录像模式设置
    private Button btn_set_capturemode_lan;         // 拍照模式设置
    private Button btn_start_lan;           // 启动录像/拍摄
    private TextView tv_mode_lan;           // 模式提示
    private TextView tv_storage_lan;            // 容量提示
    private TextView tv_count_time_lan;         // 计时时间
    /**
     * Blinks by swapping its background between a visible and a clear drawable, and is set GONE
     * when the device captures without recording.
     */
    private ImageView iv_rec_icon_lan;
    private ImageView iv_battery_lan;

    // 标记
    private boolean isPortrait = true;             // 标记横竖屏(默认竖屏)
    /**
     * Set by MSG_BACKGROUND_OUT after the device is disconnected. onStart then skips the stream
     * and receiver, and onResume finishes the activity.
     */
    private boolean isBackgroundOut = false;        // 后台退出标记
    /**
     * Becomes true on the first MSG_VIDEO_STREAM_SHOW. Until then onStart does not start the
     * stream, because the delayed MSG_START_VIDEO_STREAM from initView does it.
     */
    private boolean isInitVideoViewSucc = false;        // 是否已经初始化完成videoview，准备好开始预览录像了
    /**
     * Reset to 0 by MSG_CLEAR_CLICKBACK 3000 ms after the last back press that armed the reset.
     */
    private int gCntClickBack = 0;          // 对返回键的点击计数，达到2次时，执行断开连接的操作
    // 弹框
    ModeSelectDialog gModeSelectDialog;         // 模式更改dialog
    /**
     * Shared by the resolution dialog and the interval dialog, so opening either one replaces the
     * reference to the other.
     */
    SetPageParamSelectDialog gParamSelectDialog;    // 参数设置dialog
    LoadingDialog dialog;               // 加载等待dialog

    // 常量
    private static final int REFRESH_BATTERY_INFO_FREQ = 1 * 60 * 1000;           // 定时刷新设备电池电量信息的频率，一分钟

    // 消息
    private final int MSG_START_VIDEO_STREAM = 0xA001;
    /**
     * Posted for event type 53266. Its handler marks the stream ready, requests device status and
     * restarts the battery poll.
     */
    private final int MSG_VIDEO_STREAM_SHOW = 0xA002;
    /**
     * Posted for event type 53000; redraws every status area through refreshView.
     */
    private final int MSG_REFRESH_VIEW = 0xA003;
    private final int MSG_LOADING_SHOW = 0xA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_SHOTCUT_RTN = 0xA006;                 // 获取快照路径后
    /**
     * Posted for event type 8196. After cleanup its handler schedules MSG_KILL_PROCESS 500 ms
     * later.
     */
    private final int MSG_DEV_LOST = 0xA007;
    /**
     * Posted for event type 49162; shows a card inserted or removed toast and refreshes the file
     * data.
     */
    private final int MSG_UPDATE_TFCARD_INFO = 0xA008;
    private final int MSG_CLEAR_CLICKBACK = 0xA009;         // 清除返回键的计数
    /**
     * Its handler only calls finish() on this activity.
     */
    private final int MSG_KILL_PROCESS = 0xA00A;
    private final int MSG_REFRESH_BATTERY_INFO = 0xA00B;            // 定时刷新设备电池电量信息【发送请求】
    private final int MSG_REFRESH_BATTERY_INFO_RESP = 0xA00C;            // 刷新设备电池电量信息完成【解析并更新ui】
    private final int MSG_CHANGE_ORIENTATION = 0xA00D;              // 当横竖屏状态切换时执行的处理消息
    /**
     * Sent from onStop with a 30,000 ms delay and removed in onResume and onDestroy, so it fires
     * only if the screen stays stopped that long.
     */
    private final int MSG_BACKGROUND_OUT = 0xA00E;              // app在后台停留超过一定时间自行断开设备连接。
    private final int MSG_SHOW_PARENTVIEW = 0xA00F;             // 显示视图窗口
    private final int MSG_HIDE_PARENTVIEW = 0xA010;             // 隐藏视图窗口
// 转屏注意点：
// 只需要处理初始化videoview


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which looks up every control in this layout.
        setContentView(R.layout.activity_preview);
        // 设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }


    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();
        // Coming back within 30,000 ms of onStop cancels the pending disconnect.
        gHandler.removeMessages(MSG_BACKGROUND_OUT);
        // If the disconnect already ran, the device is gone, so the screen shows the device-lost
        // toast and closes.
        if(isBackgroundOut){
            ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.device_lost));
            finish();
        }
    }

    @Override
    protected void onStart() {
        GLog.d(TAG);
        super.onStart();
        // After a background disconnect, neither the receiver nor the stream is restarted, since
        // onResume is about to finish the activity.
        if(isBackgroundOut == false){
            registerBroadcastReceiver();
            // False on the first start. There the stream comes from MSG_START_VIDEO_STREAM, posted
            // 1000 ms after initView, and this flag turns true only once the device reports the
            // stream as showing.
            if(isInitVideoViewSucc){
                showLoadingDialog();
                W18DVToolApi.startVideoStream();
            }
        }
        // Drops pending battery messages; MSG_VIDEO_STREAM_SHOW begins a new poll chain.
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);
    }

    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        // Stream, receiver and battery polling all stop whenever the screen is no longer visible.
        W18DVToolApi.stopVideoStream();
        unregisterBroadcastReceiver();
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);
        // Arms the background timer. If onResume does not remove it within 30,000 ms,
        // MSG_BACKGROUND_OUT disconnects the device.
        if(isBackgroundOut == false) {
            GLog.d(TAG, "onStop() enterbackground out count time~~~");
            gHandler.sendEmptyMessageDelayed(MSG_BACKGROUND_OUT,30*1000);
        }
    }

    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        // Removes a pending background disconnect so that it cannot run after the activity is
        // destroyed.
        gHandler.removeMessages(MSG_BACKGROUND_OUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to clickBack and super.onKeyDown is not called for it, so back presses
        // follow the double-press logic.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                clickBack();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 初始化view
     */
    private void initView() {
        GLog.d(TAG);

        // 竖屏背景
        bgPortrait = findViewById(R.id.bgPortrait);
        // 横屏背景
        bgLanscape = findViewById(R.id.bgLanscape);

        // 返回
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        // 设置（进入设置界面）
        btn_goset = findViewById(R.id.btn_goset);
        btn_goset.setOnClickListener(this);

        // 当前设置的清晰度
        btn_set_resolution_icon = findViewById(R.id.btn_set_resolution_icon);
        btn_set_resolution = findViewById(R.id.btn_set_resolution);
        btn_set_resolution.setOnClickListener(this);
        btn_set_resolution2 = findViewById(R.id.btn_set_resolution2);
        btn_set_resolution2.setOnClickListener(this);
        // 横屏
        btn_set_resolution_lan = findViewById(R.id.btn_set_resolution_lan);
        btn_set_resolution_lan.setOnClickListener(this);

        // 当前设置的拍摄间隔时间
        btn_settime_icon = findViewById(R.id.btn_settime_icon);
        btn_settime_icon_lan = findViewById(R.id.btn_settime_icon_lan);
        // 设置循环视频最大录像时长（循环录像模式下）
        btn_settime = findViewById(R.id.btn_settime);
        btn_settime.setOnClickListener(this);
        // Interval controls start hidden; refreshViewTop shows them for the modes that have an
        // interval.
        btn_settime.setVisibility(View.GONE);
        btn_settime_icon.setVisibility(View.GONE);
        btn_settime_icon_lan.setVisibility(View.GONE);
        // 横屏
        btn_settime_lan = findViewById(R.id.btn_settime_lan);
        btn_settime_lan.setOnClickListener(this);
        btn_settime_lan.setVisibility(View.GONE);

        // 电池电量信息
        iv_battery = findViewById(R.id.battery);
        // Battery icons stay hidden until refreshBatteryInfo gets a reading other than -2.
        iv_battery.setVisibility(View.GONE);
        iv_battery_lan = findViewById(R.id.battery_lan);
        iv_battery_lan.setVisibility(View.GONE);

        // 模式设置
        btn_set_videomode = findViewById(R.id.btn_set_videomode);
        // 横屏
        btn_set_videomode_lan = findViewById(R.id.btn_set_videomode_lan);
        btn_set_videomode.setOnClickListener(this);
        btn_set_videomode_lan.setOnClickListener(this);
        // 拍照模式设置
        btn_set_capturemode = findViewById(R.id.btn_set_capturemode);
        // 横屏
        btn_set_capturemode_lan = findViewById(R.id.btn_set_capturemode_lan);
        btn_set_capturemode.setOnClickListener(this);
        btn_set_capturemode_lan.setOnClickListener(this);

        // 进入浏览文件界面
        btn_gofile = findViewById(R.id.btn_gofile);
        btn_gofile.setOnClickListener(this);

        // 计时区
        bg_rec_cnt = findViewById(R.id.bg_rec_cnt);
        // Timer area starts hidden; refreshCountTime shows it while recording or capturing.
        bg_rec_cnt.setVisibility(View.GONE);
        iv_rec_icon = findViewById(R.id.iv_rec_icon);
        // 横屏
        iv_rec_icon_lan = findViewById(R.id.iv_rec_icon_lan);
        iv_rec_icon.setVisibility(View.GONE);
        // Starts with the clear drawable, the same state refreshCountTime uses for the off phase
        // of the blink.
        iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));

        tv_count_time = findViewById(R.id.tv_count_time);
        tv_count_time.setText("");
        tv_count_time.setVisibility(View.VISIBLE);
        // 横屏
        tv_count_time_lan = findViewById(R.id.tv_count_time_lan);
        tv_count_time_lan.setText("");
        tv_count_time_lan.setVisibility(View.VISIBLE);
        // 模式
        tv_mode = findViewById(R.id.tv_mode);
        // 横屏
        tv_mode_lan = findViewById(R.id.tv_mode_lan);

        // 启动录像
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        btn_start_lan = findViewById(R.id.btn_start_lan);
        btn_start_lan.setOnClickListener(this);

        // 容量
        tv_storage = findViewById(R.id.storage);
        // 横屏
        tv_storage_lan = findViewById(R.id.storage_lan);
        // Placeholder until refreshStorage reads the card sizes.
        tv_storage.setText("0G/0G");
        tv_storage_lan.setText("0G/0G");

        // 播放窗口
        parentView = findViewById(R.id.previewbg);
        // Portrait preview is 4:3 at the full portrait width; for example, a width of 1080 gives
        // 1080*3/4 = 810 px of height.
        previewBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
        // Multiplying before dividing keeps the result: with 1000, width*3/4 is 750, whereas
        // width*(3/4) would be 0 in integer math.
        previewBgPorHeight = previewBgPorWidth *3/4;
        // 设置预览窗口显示大小
        portraitParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        portraitParams.width = previewBgPorWidth;
        portraitParams.height = previewBgPorHeight;
        parentView.setLayoutParams(portraitParams);
        // 播放窗口
        parentViewLan = findViewById(R.id.previewbg_lanscape);
        // Landscape preview uses the same value as its height and is 16:9; 1080 gives 1080*16/9 =
        // 1920 px, and integer division truncates, so 1000 gives 1777.
        previewBgLanHeight = GlobalParams.WIDTH_PORTRAIT;
        previewBgLanWidth = previewBgLanHeight*16/9;
        lanscapeParams = (RelativeLayout.LayoutParams) parentViewLan.getLayoutParams();
        lanscapeParams.width = previewBgLanWidth;
        lanscapeParams.height = previewBgLanHeight;
        parentViewLan.setLayoutParams(lanscapeParams);
        // Tapping the landscape preview toggles the options bar in onClick.
        parentViewLan.setOnClickListener(this);

        // 横屏下的预览窗口下部的选项区域
        rl_lan_bg_options = findViewById(R.id.rl_lan_bg_options);

        GLog.d(TAG, "preview por:"+previewBgPorWidth+","+previewBgPorHeight +" lan:"+previewBgLanWidth+","+previewBgLanHeight);
        // Binds the video view to the portrait container first; MSG_CHANGE_ORIENTATION rebinds it
        // after a rotation.
        W18DVToolApi.initVideoView(PreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight);
        // Snapshot thumbnails are requested at 100x100. drawCircleView later scales them to
        // 200x200.
        W18DVToolApi.setShotCutSize(100, 100);
        showLoadingDialog();
        // The stream start is delayed by 1000 ms and goes through gHandler. onStart does not start
        // it because isInitVideoViewSucc is still false.
        gHandler.sendEmptyMessageDelayed(MSG_START_VIDEO_STREAM, 1000);
    }

    /**
     * 通知更新设备状态
     */
    private void updateStatus() {
        // Only sends the status request; views change later, when MSG_REFRESH_VIEW is handled.
        GLog.d(TAG);
        W18DVToolApi.updateDevStatus();
    }


    /**
     * Made without a Looper argument, so it binds to the thread that builds the activity, the main
     * thread. The receiver and dialog callbacks post here, and the views are changed in this
     * handler.
     */
    Handler gHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_VIDEO_STREAM:{
                    // 提前进入预览视图显示
                    W18DVToolApi.startVideoStream();
                }
                    break;
                case MSG_VIDEO_STREAM_SHOW:{
                    // Marks the stream ready so that later onStart calls restart it, then requests
                    // status and restarts battery polling.
                    isInitVideoViewSucc = true;
                    updateStatus();
                    // Removing first keeps a single poll chain even if this message arrives more
                    // than once.
                    gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
                    startRefreshBatteryInfo();
                }
                    break;
                case MSG_REFRESH_VIEW:{
                    refreshView();
                }
                    break;
                case MSG_LOADING_SHOW:{
                    showLoadingDialog();
                }
                    break;
                case MSG_LOADING_DISMISS:{
                    dismissLoadingDialog();
                }
                    break;
                case MSG_SHOTCUT_RTN:{
                    // msg.obj carries the path the receiver took from the shotcut_path field of
                    // event type 49161.
                    String shotCutPath = (String) msg.obj;
                    respShotcutReturn(shotCutPath);
                }
                    break;
                case MSG_DEV_LOST:{
                    ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.device_lost));
                    // The receiver is removed first so that no further device events are queued
                    // while the screen closes; finish runs 500 ms later through MSG_KILL_PROCESS.
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    dismissModeSetDialog();
                    dismissModeSetDialog();
                    dismissSetResolutionDialog();
                    gHandler.sendEmptyMessageDelayed(MSG_KILL_PROCESS,500);                     // 通知设备丢失，延时500ms后退出
                }
                    break;
                case MSG_UPDATE_TFCARD_INFO:{
                    // A total of zero or less is treated as no card, so the toast reports removal
                    // and otherwise insertion; the file data is refreshed in both cases.
                    long tfCardSizeTotal =  W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    if(tfCardSizeTotal <= 0){
                        ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.tfcard_pluginout));
                    }else {
                        ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.tfcard_pluginin));
                    }
                    W18DVToolApi.refreshFileData();
                }
                    break;
                case MSG_CLEAR_CLICKBACK:{
                    gCntClickBack = 0;
                }
                    break;
                case MSG_KILL_PROCESS:
                {
                    finish();       // 关闭界面
                    break;
                }
                case MSG_REFRESH_BATTERY_INFO:{
                    // 请求失败(-2)时直接刷新图标
                    if(W18DVToolApi.getDVCtrl().reqBatteryInfo() == -2){
                        refreshBatteryInfo();
                    }
                    // 启动下一阶段
                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO,REFRESH_BATTERY_INFO_FREQ);
                    break;
                }
                case MSG_REFRESH_BATTERY_INFO_RESP:{
                    refreshBatteryInfo();
                    break;
                }
                // Runs 2000 ms after the last rotation. It rebinds the video view to the container
                // for the current orientation and restarts the stream that onConfigurationChanged
                // stopped.
                case MSG_CHANGE_ORIENTATION:{
                    if(isPortrait){
                        W18DVToolApi.initVideoView(PreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight);
                    }else {
                        W18DVToolApi.initVideoView(PreviewActivity.this, parentViewLan, previewBgLanWidth, previewBgLanHeight);
                    }
                    W18DVToolApi.startVideoStream();
                    break;
                }
                case MSG_BACKGROUND_OUT: {
                    // The stream stops before the disconnect; isBackgroundOut then makes the next
                    // onResume close the screen instead of resuming.
                    W18DVToolApi.stopVideoStream();
                    W18DVToolApi.disConnectDevice();
                    isBackgroundOut = true;
                }
                break;
                case MSG_SHOW_PARENTVIEW:{
                    // Posted 2000 ms after refreshCountTime changes the ratio, so a container
                    // hidden by the mode dialog reappears at the new ratio.
                    parentView.setVisibility(View.VISIBLE);
                }
                    break;
                case MSG_HIDE_PARENTVIEW:{
                    // Only the portrait container is hidden here; the landscape one is left as it
                    // is.
                    parentView.setVisibility(View.GONE);
                }
                    break;
            }
        }
    };

    /**
     * Redraws each status area from getDVCtrl's current values: top settings, then controls, then
     * timer and ratio, then storage.
     */
    private void refreshView() {
        GLog.d(TAG);
        refreshViewTop();
        refreshViewCtrlView();
        refreshCountTime();
        refreshStorage();
        dismissLoadingDialog();
    }

    /**
     * 刷新预览界面顶部设置参数区域UI
     */
    private void refreshViewTop() {
// 刷新分辨率
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        String resolutionStr = W18DVToolApi.getDVCtrl().getModeResolutionStr(curMode);
        // A null resolution string is shown as empty text on both buttons.
        if(resolutionStr == null){
            resolutionStr = "";
        }
        btn_set_resolution.setText(resolutionStr);
        btn_set_resolution_lan.setText(resolutionStr);

        // 刷新拍摄时间间隔
        if (curMode == 0 || curMode == 1 || curMode == 4) {
            // Modes 0, 1 and 4 have no interval setting, so all four interval controls are hidden;
            // modes outside 0 to 7 leave them as they were.
            btn_settime.setVisibility(View.GONE);
            btn_settime_icon.setVisibility(View.GONE);
            btn_settime_icon_lan.setVisibility(View.GONE);
            btn_settime_lan.setVisibility(View.GONE);
        } else if (curMode == 2) {
            // Mode 2 shows the loop recording length; the same text goes to the portrait and
            // landscape buttons.
            btn_settime.setVisibility(View.VISIBLE);
            btn_settime_icon.setVisibility(View.VISIBLE);
            btn_settime_icon_lan.setVisibility(View.VISIBLE);
            btn_settime.setText(W18DVToolApi.getDVCtrl().getRecordLoopTimeStr());
            // 横屏
            btn_settime_lan.setVisibility(View.VISIBLE);
            btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getRecordLoopTimeStr());
        } else if (curMode == 3) {
            // Mode 3 shows the lapse time string.
            btn_settime.setVisibility(View.VISIBLE);
            btn_settime_icon.setVisibility(View.VISIBLE);
            btn_settime_icon_lan.setVisibility(View.VISIBLE);
            btn_settime.setText(W18DVToolApi.getDVCtrl().getRecordLapseTimeStr());
            // 横屏
            btn_settime_lan.setVisibility(View.VISIBLE);
            btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getRecordLapseTimeStr());
        } else if(curMode == 5){
            // Mode 5 shows the auto capture time string.
            btn_settime.setVisibility(View.VISIBLE);
            btn_settime_icon.setVisibility(View.VISIBLE);
            btn_settime_icon_lan.setVisibility(View.VISIBLE);
            btn_settime.setText(W18DVToolApi.getDVCtrl().getCaptureAutoTimeStr());
            // 横屏
            btn_settime_lan.setVisibility(View.VISIBLE);
            btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureAutoTimeStr());
        } else if(curMode == 6){
            // Mode 6 shows the motion capture time string.
            btn_settime.setVisibility(View.VISIBLE);
            btn_settime_icon.setVisibility(View.VISIBLE);
            btn_settime_icon_lan.setVisibility(View.VISIBLE);
            btn_settime.setText(W18DVToolApi.getDVCtrl().getCaptureMotionTimeStr());
            // 横屏
            btn_settime_lan.setVisibility(View.VISIBLE);
            btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureMotionTimeStr());
        } else if(curMode == 7){
            // Mode 7 shows the timer capture time string.
            btn_settime.setVisibility(View.VISIBLE);
            btn_settime_icon.setVisibility(View.VISIBLE);
            btn_settime_icon_lan.setVisibility(View.VISIBLE);
            btn_settime.setText(W18DVToolApi.getDVCtrl().getCaptureTimerTimeStr());
            // 横屏
            btn_settime_lan.setVisibility(View.VISIBLE);
            btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureTimerTimeStr());
        }
    }

    /**
     * 刷新界面开始录像、拍摄按钮和功能按钮图标
     */
    private void refreshViewCtrlView() {
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        // Modes below 4 are video modes and the others capture modes. The active group's button
        // gets a selected icon and the mode label, and the other group's button shows its
        // remembered mode with a normal icon.
        if (curMode < 4) {
            // 视频模式
            if (W18DVToolApi.getDVCtrl().isRecording()) {
                // In video modes the start button reflects whether recording is on.
                btn_start.setBackground(getResources().getDrawable(R.drawable.video_recording_on));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.video_recording_on));
            } else {
                btn_start.setBackground(getResources().getDrawable(R.drawable.video_recording_off));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.video_recording_off));
            }

            if (curMode == 0) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordnormal_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordnormal_selected));
                tv_mode.setText(getResources().getString(R.string.record_normal));
                tv_mode_lan.setText(getResources().getString(R.string.record_normal));
            } else if (curMode == 1) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordslow_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordslow_selected));
                tv_mode.setText(getResources().getString(R.string.record_slow));
                tv_mode_lan.setText(getResources().getString(R.string.record_slow));
            } else if(curMode == 2){
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordloop_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordloop_selected));
                tv_mode.setText(getResources().getString(R.string.record_loop));
                tv_mode_lan.setText(getResources().getString(R.string.record_loop));
            }else {
                // Any video mode other than 0, 1 and 2, here 3, takes this branch with the
                // fast-recording icon and label.
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordfast_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordfast_selected));
                tv_mode.setText(getResources().getString(R.string.record_fast));
                tv_mode_lan.setText(getResources().getString(R.string.record_fast));
            }

            // The remembered capture mode picks the icon: 4, 5 and 6 each have one, and any other
            // value gets the timer icon.
            int curModeCapture = W18DVToolApi.getDVCtrl().getCurModeCapture();
            if(curModeCapture == 4){
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_capturenormal_normal));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_capturenormal_normal));
            }else if(curModeCapture == 5){
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_captureauto_normal));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_captureauto_normal));
            }else if(curModeCapture == 6){
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_capturetriple_normal));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_capturetriple_normal));
            }else {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_capturetimer_normal));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_capturetimer_normal));
            }
        } else {
            // 拍照模式
            btn_start.setBackground(getResources().getDrawable(R.drawable.video_capturing));
            btn_start_lan.setBackground(getResources().getDrawable(R.drawable.video_capturing));

            if (curMode == 4) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_capturenormal_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_capturenormal_selected));
                tv_mode.setText(getResources().getString(R.string.capture_normal));
                tv_mode_lan.setText(getResources().getString(R.string.capture_normal));
            } else if (curMode == 5) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_captureauto_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_captureauto_selected));
                tv_mode.setText(getResources().getString(R.string.capture_auto));
                tv_mode_lan.setText(getResources().getString(R.string.capture_auto));
            } else if(curMode == 6){
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_capturetriple_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_capturetriple_selected));
                tv_mode.setText(getResources().getString(R.string.capture_motion));
                tv_mode_lan.setText(getResources().getString(R.string.capture_motion));
            }else {
                // Modes above 6 end here, so 7 and any larger value show the timer icon and label.
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.video_capturetimer_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.video_capturetimer_selected));
                tv_mode.setText(getResources().getString(R.string.capture_timer));
                tv_mode_lan.setText(getResources().getString(R.string.capture_timer));
            }
            // The remembered video mode picks the icon: 0, 1 and 2 each have one, and any other
            // value gets the fast icon.
            int curModeRecord = W18DVToolApi.getDVCtrl().getCurModeRecord();
            if(curModeRecord == 0){
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordnormal_normal));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordnormal_normal));
            }else if(curModeRecord == 1){
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordslow_normal));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordslow_normal));
            }else if(curModeRecord == 2){
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordloop_normal));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordloop_normal));
            }else {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.video_recordfast_normal));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.video_recordfast_normal));
            }
        }
    }

    /**
     * ui的更新在此函数执行
     * 刷新录像时长/拍照间隔时长/拍照剩余时长
     * <p>
     * 刷新视频预览区域比例，根据模式设置为16:9或4:3
     */
    private void refreshCountTime() {
        // Both flags may be true at once, and then both the capture and the recording sections
        // below run.
        if (W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()) {
            // 拍照中
            if (W18DVToolApi.getDVCtrl().isCapturing()) {
                // 更新拍照剩余时间
                if (W18DVToolApi.getDVCtrl().getCurMode() == 5 || W18DVToolApi.getDVCtrl().getCurMode() == 7) {
                    // Only modes 5 and 7 show a capture countdown; in other capture modes the text
                    // keeps its previous value.
                    tv_count_time.setText("" + W18DVToolApi.getDVCtrl().getCaptureTime());
                    // 横屏
                    tv_count_time_lan.setText("" + W18DVToolApi.getDVCtrl().getCaptureTime());
                }
            }

            // 录像中
            if (W18DVToolApi.getDVCtrl().isRecording()) {
                iv_rec_icon_lan.setVisibility(View.VISIBLE);
                // 获取当前录像时长
                int timeTmp = W18DVToolApi.getDVCtrl().getRecordingTime();
                // The blink follows the parity of the elapsed seconds: at 10 s the icon shows and
                // at 11 s it hides.
                if (timeTmp % 2 == 0) {
                    // 显示图标
                    iv_rec_icon.setVisibility(View.VISIBLE);
                    iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon));
                } else {
                    // 隐藏图标
                    iv_rec_icon.setVisibility(View.GONE);
                    iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
                }
                // 录像时长格式转换
                tv_count_time.setText(GlobalParams.secToTime(timeTmp));
                // secToTime formats the seconds count for both timers.
                tv_count_time_lan.setText(GlobalParams.secToTime(timeTmp));
            } else {
                iv_rec_icon_lan.setVisibility(View.GONE);
            }
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.VISIBLE);
        } else {
            // 清除录像时长/拍摄剩余时长等
            iv_rec_icon.setVisibility(View.GONE); // 隐藏录像图标
            // When idle, the timer text is cleared but its view stays visible; only the background
            // area is hidden.
            tv_count_time.setText("");               // 清除时长/剩余时间
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.GONE);         // 图标背景
            // 横屏
            tv_count_time_lan.setText("");               // 清除时长/剩余时间
            iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
        }

        // 根据模式设置视频预览区域显示比例
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        // Reads back the current ratio width, 16 or 4. Only a mismatch with the mode calls
        // changeVideoViewRatio, so repeated refreshes do not reapply the ratio.
        int previewWidth = W18DVToolApi.getRenderViewRatioWidth();
        // For example, mode 2 at width 4 switches to 16:9, and mode 5 at width 16 switches to 4:3.
        if (curMode <= 3 && previewWidth != 16) {
            // 录像模式，视频预览区域比例为16:9
            W18DVToolApi.changeVideoViewRatio(16, 9);
            // Shows the container again 2000 ms later; the mode dialog hides it before changeMode
            // when the ratio has to change.
            gHandler.sendEmptyMessageDelayed(MSG_SHOW_PARENTVIEW,2000);
        } else if (curMode > 3 && previewWidth != 4) {
            // 拍照模式，视频预览区域比例为4:3
            W18DVToolApi.changeVideoViewRatio(4, 3);
            gHandler.sendEmptyMessageDelayed(MSG_SHOW_PARENTVIEW,2000);
        }
    }

    /**
     * 刷新储存空间信息
     */
    private void refreshStorage() {
        long availableSize = W18DVToolApi.getDVCtrl().getTFCardSizeLeft();
        long totalSize = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
        String strStorage;
        // A total of zero or less shows 0G/0G without formatting; otherwise the text is left/total
        // through fileSizeLongToString.
        if (totalSize <= 0) {
            strStorage = "0G/0G";
        } else {
            strStorage = GlobalParams.fileSizeLongToString(availableSize) + "/" + GlobalParams.fileSizeLongToString(totalSize);
        }

        tv_storage.setText(strStorage);
        // 横屏
        tv_storage_lan.setText(strStorage);
    }

    /**
     * 显示分辨率选择对话框
     */
    private void showSetResolutionDialog() {
        if (gParamSelectDialog != null) {
            gParamSelectDialog = null;
        }
        // Built anew each time from the current mode's resolution info.
        gParamSelectDialog = new SetPageParamSelectDialog(this, R.style.normal_dialog);
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        // This value becomes the preselected index in the list.
        int curValue = W18DVToolApi.getDVCtrl().getModeResolutionValue(curMode);
        JSONObject modeResolutionInfo = W18DVToolApi.getDVCtrl().getModeResolutionInfo(curMode);
        JSONArray values = null;
        String name = "";
        // The info object is read for a 'values' array and a 'name' title. On JSONException,
        // values stays null or the title stays empty, depending on which key failed.
        try {
            values = modeResolutionInfo.getJSONArray("values");
            name = modeResolutionInfo.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gParamSelectDialog.setLstParams(values);
        gParamSelectDialog.setIndexSelected(curValue);
        gParamSelectDialog.setTitleText(name);
        gParamSelectDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String txtValue, int curValue) {
                // Posts the loading message before the change is sent; the screen is redrawn when
                // the next status event arrives.
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
                // The mode is read again at selection time, so the value goes to the mode that is
                // current then.
                W18DVToolApi.getDVCtrl().setModeResolutionValue(curMode, curValue);
                dismissSetResolutionDialog();
            }
        });
        gParamSelectDialog.show();
    }

    /**
     * 取消分辨率选择对话框的显示
     */
    private void dismissSetResolutionDialog() {
        // Only a showing dialog is dismissed and cleared; one that is not showing keeps its
        // reference.
        if (gParamSelectDialog != null && gParamSelectDialog.isShowing()) {
            gParamSelectDialog.dismiss();
            gParamSelectDialog = null;
        }
    }

    /**
     * 显示参数设置对话框
     */
    private void showSetParamsDialog() {
        if (gParamSelectDialog != null) {
            gParamSelectDialog = null;
        }
        gParamSelectDialog = new SetPageParamSelectDialog(this, R.style.normal_dialog);
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        // Only the interval buttons open this dialog, and refreshViewTop shows them just for modes
        // 2, 3, 5, 6 and 7, the same modes handled below.
        int curValue = 0;
        JSONObject json = null;
        if (curMode == 2) {
            json = W18DVToolApi.getDVCtrl().getRecordLoopTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getRecordLoopTimeValue();
        } else if (curMode == 3) {
            json = W18DVToolApi.getDVCtrl().getRecordLapseTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getRecordLapseTimeValue();
        } else if(curMode == 5){
            json = W18DVToolApi.getDVCtrl().getCaptureAutoTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getCaptureAutoTimeValue();
        } else if(curMode == 6){
            json = W18DVToolApi.getDVCtrl().getCaptureMotionTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getCaptureMotionTimeValue();
        } else if(curMode == 7){
            json = W18DVToolApi.getDVCtrl().getCaptureTimerTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getCaptureTimerTimeValue();
        }
        JSONArray values = null;
        String name = "";
        try {
            values = json.getJSONArray("values");
            name = json.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gParamSelectDialog.setLstParams(values);
        gParamSelectDialog.setIndexSelected(curValue);
        gParamSelectDialog.setTitleText(name);
        gParamSelectDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String txtValue, int curValue) {
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
                // The mode is read again here, so the chosen index goes to the setter for the mode
                // that is current at selection.
                if (curMode == 2) {
                    W18DVToolApi.getDVCtrl().setRecordLoopTimeValue(curValue);
                } else if (curMode == 3) {
                    W18DVToolApi.getDVCtrl().setRecordLapseTimeValue(curValue);
                } else if(curMode == 5){
                    W18DVToolApi.getDVCtrl().setCaptureAutoTimeValue(curValue);
                } else if(curMode == 6){
                    W18DVToolApi.getDVCtrl().setCaptureMotionTimeValue(curValue);
                } else if(curMode == 7){
                    W18DVToolApi.getDVCtrl().setCaptureTimerTimeValue(curValue);
                }
                dismissSetParamsDialog();
            }
        });
        gParamSelectDialog.show();
    }

    /**
     * 取消参数设置对话框的显示
     */
    private void dismissSetParamsDialog() {
        if (gParamSelectDialog != null && gParamSelectDialog.isShowing()) {
            gParamSelectDialog.dismiss();
            gParamSelectDialog = null;
        }
    }

    /**
     * 显示模式选择对话框
     */
    private void showModeSetDialog(final boolean isVideoMode) {
        // Unlike the parameter dialog, an earlier mode dialog is dismissed before it is replaced.
        if (gModeSelectDialog != null) {
            if (gModeSelectDialog.isShowing()) {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }
        gModeSelectDialog = new ModeSelectDialog(this, R.style.normal_dialog);
        // isVideoMode chooses which group of modes is offered, and the current mode is passed
        // along with it.
        gModeSelectDialog.setMode(isVideoMode, W18DVToolApi.getDVCtrl().getCurMode());
        gModeSelectDialog.setModeSelectCallback(new ModeSelectDialog.ModeSelectCallback() {
            @Override
            public void respSelectMode(int modePos) {
                // The dialog is closed and the container hidden before changeMode, so the video is
                // not shown at the old ratio while the device switches.
                dismissModeSetDialog();
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                // 注意：转换模式时若需要转换videoview的可见比例，需要隐藏videoview，等待下一次刷新时才显示videoview
                if (W18DVToolApi.getDVCtrl().getCurMode() != modePos) {
                    // 模式改变时需要改变预览窗口比例
                    int curPreviewRatio = W18DVToolApi.getRenderViewRatioWidth();
                    if (modePos <= 3 && curPreviewRatio != 16) {
                        // 隐藏预览界面，待下一次界面刷新后判断是否需要显示预览界面
                        gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
                    } else if (modePos > 3 && curPreviewRatio != 4) {
                        gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
                    }
                }
                // changeMode is sent even when modePos equals the current mode.
                W18DVToolApi.getDVCtrl().changeMode(modePos);
            }
        });
        gModeSelectDialog.show();
    }

    /**
     * 取消模式选择对话框的显示
     */
    private void dismissModeSetDialog() {
        if (gModeSelectDialog != null) {
            if (gModeSelectDialog.isShowing()) {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }
    }

    /**
     * 显示加载中对话框（当前不显示）
     */
    private void showLoadingDialog() {
    }

    /**
     * 取消加载中对话框的显示（当前无操作）
     */
    private void dismissLoadingDialog() {
    }


    private Bitmap drawCircleView(Bitmap realMap) {
        // Input of any size or aspect is stretched to a 200x200 square; a 100x100 snapshot is
        // doubled in each direction.
        Bitmap scaledMap = Bitmap.createScaledBitmap(realMap, 200, 200, true);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paints an opaque circle of radius 100 centred at (100,100), filling the square edge to
        // edge; the anti-alias flag smooths its rim.
        canvas.drawCircle(100, 100, 100, paint);
        // reset clears the anti-alias flag and any earlier mode before the image pass.
        paint.reset();
        // SRC_IN keeps image pixels only where the circle was painted, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledMap, 0, 0, paint);
        return bitmap;
    }


    /**
     * 响应快照/快录预览图片
     *
     * @param shotcutPath
     */
    private void respShotcutReturn(String shotcutPath) {
        // 更新图标
        Bitmap bmp = BitmapFactory.decodeFile(shotcutPath);
        // A snapshot that cannot be decoded leaves the icon as it was.
        if (bmp == null) return;
        // drawCircleView returns a new bitmap, and that round copy becomes the file button's
        // image.
        bmp = drawCircleView(bmp);
        btn_gofile.setImageBitmap(bmp);
    }

    /**
     * 点击<返回键>行为
     */
    private void clickBack() {


        // A pending reset is removed so that each press restarts the 3000 ms window.
        if (gHandler.hasMessages(MSG_CLEAR_CLICKBACK)) {
            gHandler.removeMessages(MSG_CLEAR_CLICKBACK);               // 清除上次的清零计数机制
        }
        gCntClickBack++;
        // The second press within the window stops the stream and disconnects; this method does
        // not finish the activity itself.
        if (gCntClickBack == 2) {
            showLoadingDialog();
            W18DVToolApi.stopVideoStream();
            W18DVToolApi.disConnectDevice();
        } else if (gCntClickBack == 1) {
            ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.press_twice_exit));
            gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
        } else {
            gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
        }
    }


    /**
     * 开启定时更新电池信息机制
     */
    private void startRefreshBatteryInfo() {
        // 开始更新电池电量信息
        W18DVToolApi.getDVCtrl().reqBatteryInfo();
        // The first request goes out at once; MSG_REFRESH_BATTERY_INFO repeats it every 60,000 ms.
        gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO, REFRESH_BATTERY_INFO_FREQ);
    }

    /**
     * 刷新设备电池电量信息图标
     */
    private void refreshBatteryInfo() {
        // -2 hides the icons, -1 shows the charged icon, 0 to 33 low, 34 to 89 mid, and 90 to 100
        // full; for example, 50 gives mid. Values outside these ranges keep the previous drawable
        // but still make the icons visible.
        int batteryTmp = W18DVToolApi.getDVCtrl().getBatteryInfo();
        if(batteryTmp == -2){
            iv_battery.setVisibility(View.GONE);
            iv_battery_lan.setVisibility(View.GONE);
        }else if(batteryTmp == -1){
            iv_battery.setBackgroundDrawable(getDrawable(R.drawable.battery_charged));
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.battery_charged));
            iv_battery_lan.setVisibility(View.VISIBLE);
        }else {
            if(batteryTmp >=0 && batteryTmp <=33){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.battery_low));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.battery_low));
            }else if(batteryTmp >= 34 && batteryTmp <= 89){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.battery_mid));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.battery_mid));
            }else if(batteryTmp >= 90 && batteryTmp <= 100){
                iv_battery.setBackgroundDrawable(getDrawable(R.drawable.battery_full));
                iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.battery_full));
            }
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Each navigation and settings action is refused with the busy toast while the device
        // records or captures.
        int id = v.getId();
        if (id == R.id.btn_gofile) {
            // 进入浏览文件界面
            if(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.device_busy));
            }else if( W18DVToolApi.getDVCtrl().getTFCardSizeTotal()<=0){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.tfcard_notexist));
            }else {
                Intent intent = new Intent(this, FileDevActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.btn_goset) {
            // 进入设置界面
            if(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.device_busy));
            }else {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // This screen finishes after the settings screen is started, so returning needs a
                // new launch of it.
                finish();
            }
        } else if (id == R.id.btn_start_lan || id == R.id.btn_start) {
            // 开始录像/拍摄
            GLog.d(TAG, "onclick start!");
            // The start button toggles: an active recording or capture is aborted, and otherwise a
            // new one is launched.
            if (W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()) {
                int rtnValue = W18DVToolApi.getDVCtrl().abort();
                // -11 from abort shows the busy toast; any other result only calls
                // showLoadingDialog.
                if (rtnValue == -11) {
                    // 设备忙
                    ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.device_busy));
                } else {
                    if (W18DVToolApi.getDVCtrl().getCurMode() < 4) {
                        // 正在录像
                    } else {
                        // 正在拍摄
                    }
                    showLoadingDialog();
                }
            } else {
                // launch returns 0 on success, while -11, -13 and -14 show the busy, no-card and
                // low-storage toasts; any other code shows nothing.
                int rtnValue = W18DVToolApi.getDVCtrl().launch();
                if (rtnValue == 0) {
                    if (W18DVToolApi.getDVCtrl().getCurMode() < 4) {
                        // 启动录像
                    } else {
                        // 拍摄
                    }
                    showLoadingDialog();
                } else if (rtnValue == -11) {
                    ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.device_busy));
                } else if (rtnValue == -13) {
                    ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.tfcard_notexist));
                } else if (rtnValue == -14) {
                    ToastUtil.showToast(PreviewActivity.this, getResources().getString(R.string.storage_not_enough));
                }
            }
        } else if (id == R.id.previewbg_lanscape) {
            GLog.d(TAG, "onclick previewbg lanscape~~~");
            // Toggles the options bar between VISIBLE and GONE; a bar that is INVISIBLE becomes
            // GONE.
            if(rl_lan_bg_options.getVisibility() == View.GONE){
                rl_lan_bg_options.setVisibility(View.VISIBLE);
            }else {
                rl_lan_bg_options.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_back) {
            // Same double-press handling as the hardware back key.
            clickBack();
        } else if (id == R.id.btn_set_resolution_lan || id == R.id.btn_set_resolution2) {
            // 设置录像分辨率
            if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.device_busy));
            }else {
                showSetResolutionDialog();
            }
        } else if (id == R.id.btn_settime_lan || id == R.id.btn_settime) {
            // 设置循环录像/延时拍摄/定时拍摄/连拍时间
            if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.device_busy));
            }else {
                showSetParamsDialog();
            }
        } else if (id == R.id.btn_set_videomode_lan || id == R.id.btn_set_videomode) {
            // 设置录像模式
            if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.device_busy));
            }else {
                showModeSetDialog(true);
            }
        } else if (id == R.id.btn_set_capturemode || id == R.id.btn_set_capturemode_lan) {
            // 设置拍照模式
            if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()){
                ToastUtil.showToast(PreviewActivity.this,getResources().getString(R.string.device_busy));
            }else {
                showModeSetDialog(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this instead of recreating the activity only when the activity declares
        // the change as handled. Here the stream stops now and is rebound after 2000 ms.
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG,"orientation:"+newConfig.orientation);
        showLoadingDialog();
        // 调整布局
        W18DVToolApi.stopVideoStream();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            isPortrait = false;
            bgPortrait.setVisibility(View.GONE);
            bgLanscape.setVisibility(View.VISIBLE);
            // Entering landscape always shows the options bar, whatever state it was in before.
            rl_lan_bg_options.setVisibility(View.VISIBLE);       // 默认显示横屏options
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            isPortrait = true;
            bgPortrait.setVisibility(View.VISIBLE);
            bgLanscape.setVisibility(View.GONE);
        }
        // Removing the pending message restarts the 2000 ms wait, so quick successive rotations
        // rebind only once.
        if (gHandler.hasMessages(MSG_CHANGE_ORIENTATION) == true) {
            gHandler.removeMessages(MSG_CHANGE_ORIENTATION);
        }
        gHandler.sendEmptyMessageDelayed(MSG_CHANGE_ORIENTATION,2000);
    }

    /**
     * Set to null after unregistering, so a second unregister call does nothing.
     */
    private BroadcastReceiver gBroadcastReceiver;
    // 取消广播监听
    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }
    // 注册广播监听
    private void registerBroadcastReceiver() {
        // A new receiver object is created only when none exists; the registration below runs on
        // every call.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // rtnMsg holds a JSON object whose int 'type' picks the event. A payload that
                    // fails to parse raises JSONException, which is printed and then ignored.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        // 向主界面通知事件
                        JSONObject retJSON = new JSONObject(rtnMsg);
                        int msgType = retJSON.getInt("type");
                        // The receiver never touches views; each known type posts a message for
                        // gHandler, and any other type is only logged.
                        switch (msgType) {
                            case 53000: {
                                // 更新设备状态
                                GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                gHandler.sendEmptyMessage(MSG_REFRESH_VIEW);         // 需经过队列再回来MSG_REFRESH_VIEW
                            }
                            break;
                            case 53266: {
                                gHandler.sendEmptyMessage(MSG_VIDEO_STREAM_SHOW);       // 需经过队列再回来MSG_VIDEO_STREAM_SHOW
                            }
                            break;
                            case 49161: {
                                // 快照生成
                                String shotCutPath = retJSON.getString("shotcut_path");
                                Message msg = gHandler.obtainMessage();
                                msg.what = MSG_SHOTCUT_RTN;
                                msg.obj = shotCutPath;
                                gHandler.sendMessage(msg);
                            }
                            break;
                            case 8196:{
                                // 设备丢失
                                gHandler.sendEmptyMessage(MSG_DEV_LOST);
                            }break;
                            case 49162:{
                                // TF卡插拔
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                            }
                            break;
                            case 49164:{
                                // 电池电量信息返回
                                gHandler.sendEmptyMessage(MSG_REFRESH_BATTERY_INFO_RESP);
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    // Every payload is logged, including ones that failed to parse.
                    GLog.d(TAG, rtnMsg);
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps reaching this receiver; only the
        // W18RTNMSG action is matched.
        registerReceiver(gBroadcastReceiver, filter,  RECEIVER_NOT_EXPORTED);
    }
}
