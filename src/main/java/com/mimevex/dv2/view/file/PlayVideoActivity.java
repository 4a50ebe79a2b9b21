/*
 * Plays one video, either a local file or an HTTP stream, in an ExoPlayer view with a custom top
 * bar and bottom seek bar. When the device link drops or the card check fails, it sets a result
 * code and finishes. The path, name and selection flags come in through the Intent. onCreate
 * builds the views, reads those extras and then creates the player. The player's state changes
 * arrive in gEventListener and drive the play button, loading spinner and seek bar. gPlayWhenReady
 * is the shared play/pause flag that the buttons, lifecycle callbacks, seek handling and listener
 * all read and write, while a main-thread Handler runs progress ticks and the device and card
 * messages forwarded by a broadcast receiver.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    private final String TAG = PlayVideoActivity.class.getSimpleName();

    public static final String TAG_VIDEO_URL = "video_path";//传递视频路径，显示时需要的参数
    public static final String TAG_VIDEO_NAME = "video_name";//传递视频名称，显示时需要的参数

    public static final String TAG_VIDEO_SHOWSELECT = "video_showselect";//是否需要显示选择图标，显示时需要的参数
    public static final String TAG_VIDEO_ISSELECT = "video_isselect";//是否已经被选择，显示时需要的参数
    /**
     * The request code is public for the launching screen; the two result codes are what this
     * screen passes to setResult before finishing, after a lost device connection or a failed card
     * check.
     */
    public final static int REQUEST_CODE_PLAY_VIDEO = (0xb000+1);//视频播放请求码
    public final static int RESULT_CODE_PLAY_VIDEO_LOST_CNT = (0xb000+2);//连接设备丢失
    public final static int RESULT_CODE_PLAY_VIDEO_CARD_REMOVE = (0xb000+3);//TF卡取出
    private RelativeLayout rl_top;//上部导航
    private Button btn_back;//返回按钮
    private TextView tv_videoname;//视频名称
    private LinearLayout ll_select;//选定按钮区域
    private ImageView  iv_select_img;//选定图标

    private PlayerView gPlayerView;//视频播放窗口
    private RelativeLayout rl_controller;//底部控制区域
    private TextView tv_time_current;//播放时间
    private TextView tv_time_total;//总时间
    private SeekBar seekBar;//播放进度
    private Button btn_playback;//播放按钮

    private ProgressBar pb_loading;//加载中图标
    /**
     * Set in onStop and cleared in onResume. While it is set, a player that reaches READY with
     * playback on is paused at once, so a video that finishes buffering in the background does not
     * start playing.
     */
    private boolean gIsEnterBg = false;
    private String gVideoPath = "";//通过Intent传入，播放视频路径
    private String gVideoName = "";//通过Intent传入，播放视频名称
    private boolean gIsShowSelected = false;//通过Intent传入，是否显示选择
    private boolean gIsSelected = false;//通过Intent传入，是否被选中
    /**
     * Written only by releasePlayer, together with currentWindow and gPlayWhenReady, and read by
     * initializePlayer when it builds a player; both start at zero.
     */
    private long playbackPosition;
    private boolean isPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown, so the screen does not turn off
        // during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_playvideo);
        // Order matters: initData writes into the views found by initView, and the listener
        // attached in initializePlayer updates the button, seek bar and spinner, so all of them
        // must exist before the player can report a state.
        initView();
        initData();
        initializePlayer();
    }

    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();
        // Coming back from the background restarts a ready player that is paused, which includes
        // one the user paused by hand before leaving.
        if(gIsEnterBg){
            gIsEnterBg = false;
            if(player!=null&&player.getPlaybackState()==Player.STATE_READY&&!gPlayWhenReady){
                gPlayWhenReady = true;
                player.setPlayWhenReady(gPlayWhenReady);
                btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.d(TAG);
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        unregisterBroadcastReceiver();
        // The flag is set before pausing so that gEventListener also keeps the player paused if it
        // only becomes READY later.
        gIsEnterBg = true;
        if(player!=null&&player.getPlaybackState()==Player.STATE_READY&&gPlayWhenReady){
            gPlayWhenReady = false;
            player.setPlayWhenReady(gPlayWhenReady);
        }
    }

    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        // releasePlayer does nothing when back, a device message or the end of playback has
        // already cleared player.
        releasePlayer();
    }

    //初始化视图
    private void initView(){
        rl_top = findViewById(R.id.top);
        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_videoname = findViewById(R.id.videoname);
        ll_select = findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = findViewById(R.id.select_img);
        rl_controller = findViewById(R.id.controller);
        tv_time_current = findViewById(R.id.time_current);
        tv_time_total = findViewById(R.id.time_total);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays disabled until gEventListener sees READY with playback on, so a drag cannot start
        // before the duration is known.
        seekBar.setEnabled(false);
        btn_playback = findViewById(R.id.playback);
        btn_playback.setOnClickListener(this);
        pb_loading = findViewById(R.id.loading);
    }

    //初始化数据
    private void initData(){
        Intent intent = getIntent();
        gVideoPath  = intent.getStringExtra(TAG_VIDEO_URL);
        gVideoName = intent.getStringExtra(TAG_VIDEO_NAME);
        gIsShowSelected = intent.getBooleanExtra(TAG_VIDEO_SHOWSELECT,false);
        gIsSelected = intent.getBooleanExtra(TAG_VIDEO_ISSELECT,false);
        updateTopBar();
    }

    //更新顶部视图
    private void updateTopBar(){
        tv_videoname.setText(gVideoName);
        updateSelectView();
    }

    //更新选择视图
    private void updateSelectView(){
        // The icon always follows gIsSelected, while gIsShowSelected decides whether the tappable
        // select area is shown at all.
        iv_select_img.setImageResource(gIsSelected ? R.drawable.file_item_selected : R.drawable.file_item_not_selected);
        if(gIsShowSelected){
            ll_select.setVisibility(View.VISIBLE);
        }else{
            ll_select.setVisibility(View.GONE);
        }
    }

    //加载中图标显示
    private void loadingShow(){
        pb_loading.setVisibility(View.VISIBLE);
    }

    //加载中图标隐藏
    private void loadingHide(){
        pb_loading.setVisibility(View.GONE);
    }

    /**
     * 提示
     * @param text 内容
     */
    private void showToast(String text) {
        Toast toast = Toast.makeText(this,text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Duration and position in milliseconds from the last updateTimeLine or progress tick;
     * onStopTrackingTouch uses gTotal to keep a seek short of the end.
     */
    private long gTotal = 0;
    private long gCurrent = 0;
    //更新时间区域
    private void updateTimeLine(){
        gTotal = player.getDuration();
        gCurrent = player.getCurrentPosition();
        GLog.d(TAG," total:"+gTotal," current:"+gCurrent);
        // ExoPlayer reports an unknown duration as a negative value, so the total, the bar maximum
        // and the progress loop are set only once it is positive.
        if(gTotal>0){
            tv_time_total.setText(secToTime((int)(gTotal/1000)));
            // The seek bar counts tenths of a second: a 125000 ms video gives a max of 1250, and a
            // position of 42300 ms gives progress 423.
            seekBar.setMax((int)(gTotal/100));
            // Starts the progress loop. updateProgress drops any tick already queued, so repeated
            // READY or timeline events never stack ticks.
            gHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        if(gCurrent<0){
            gCurrent = 0;
        }
        tv_time_current.setText(secToTime((int)(gCurrent/1000)));
        seekBar.setProgress((int)(gCurrent/100));
    }

    private final int MSG_UPDATE_PROGRESS = 0xA001;
    private void updateProgress(){
        // Dropping the pending tick first keeps at most one MSG_UPDATE_PROGRESS in the queue.
        if(gHandler.hasMessages(MSG_UPDATE_PROGRESS)){
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        // The loop stops by not rescheduling itself while the user drags, while a seek is pending,
        // when paused, or when there is no active player; it restarts through updateTimeLine when
        // the player reports READY again.
        if(!gIsSBTracking&&!gIsSBTracked&&gPlayWhenReady&&(player!=null&&player.getPlaybackState()>Player.STATE_IDLE)){
            // At the end the display resets to zero and no further tick is queued.
            if(player.getPlaybackState()==Player.STATE_ENDED){
                tv_time_current.setText(secToTime(0));
                seekBar.setProgress(0);
            }else{
                gCurrent = player.getCurrentPosition();
                if(gCurrent<0){
                    gCurrent = 0;
                }
                tv_time_current.setText(secToTime((int)(gCurrent/1000)));
                seekBar.setProgress((int)(gCurrent/100));
                // A tick every 500 ms keeps the whole-second label at most about half a second
                // behind.
                gHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,500);
            }
        }
    }

    //以s为单位，转换为分钟，小时
    private String secToTime(int time) {
        // Under an hour gives mm:ss, under a day gives hh:mm:ss, and longer gives days, hours and
        // minutes with unit words and no seconds. Examples: 75 gives 01:15; 3725 gives minute 62,
        // hour 1, minute 2, second 5, so 01:02:05; 90000 gives minute 1500, hour 25, day 1, hour
        // 1, minute 1500-1440-60 = 0, so 01天01小时00分钟. Zero or negative input gives 00:00.
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour < 24) {
                    minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                            + unitFormat(second);
                }else{
                    int day = hour/24;
                    hour = hour%24;
                    minute = minute - day*24*60 - hour*60;
                    timeStr = unitFormat(day)+"天"+unitFormat(hour)+"小时"+ unitFormat(minute)+"分钟";
                }
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes 07; 10 and above, and negatives, are printed
     * as they are.
     */
    private String unitFormat(int i){
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    //初始化exoplayer
    private void initializePlayer(){
        gPlayerView = findViewById(R.id.video_view);
        gPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GLog.d(TAG,"click video_view");
                // A touch toggles both bars, judged by the bottom bar's visibility. Returning
                // false leaves the event unconsumed for the PlayerView.
                if(rl_controller.getVisibility()==View.GONE){
                    barsShow();
                }else{
                    barsHidden();
                }
                return false;
            }
        });
        // Each call builds a new player and hooks it to the view and the listener; onClick calls
        // this again after the end of playback has released the previous player.
        player = ExoPlayerFactory.newSimpleInstance(this,new DefaultRenderersFactory(this),
                new DefaultTrackSelector(),new DefaultLoadControl());
        gPlayerView.setPlayer(player);


        // gPlayWhenReady is true on first use and after the end of playback, so a new player
        // starts as soon as it is ready.
        player.setPlayWhenReady(gPlayWhenReady);
        player.seekTo(currentWindow,playbackPosition);
        // With repeat off the player reaches STATE_ENDED at the end, where gEventListener releases
        // it.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);//只播放一次
        player.addListener(gEventListener);

        Uri uri = Uri.parse(gVideoPath);

        MediaSource mediaSource = null;
        // Any path containing the text http anywhere is loaded through the HTTP data source;
        // everything else goes through the default source, which reads local files and content
        // URIs.
        if(gVideoPath.contains("http")){
            mediaSource = buildMediaSourceFromNet(uri);
        }else{
            mediaSource = buildMediaSourceFromLocal(uri);
        }
        // Preparing starts loading, and progress then comes back as BUFFERING and READY through
        // gEventListener.
        player.prepare(mediaSource,true,false);
    }

    //创建本地资源
    private MediaSource buildMediaSourceFromLocal(Uri mUri){
        MediaSource mediaSource = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this,"scsoft")).
                createMediaSource(mUri);
        return mediaSource;
    }

    //创建网络资源
    private MediaSource buildMediaSourceFromNet(Uri mUri){
        DefaultHttpDataSourceFactory df = new DefaultHttpDataSourceFactory("scsoft");
        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(df);
        MediaSource mediaSource = factory.createMediaSource(mUri);
        return mediaSource;
    }

    //释放player资源
    private void releasePlayer(){
        if(player!=null){
            // Position, window and play flag are saved before release so a later initializePlayer
            // can pick them up. Nulling player turns later release calls and player checks into
            // no-ops.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            gPlayWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId==R.id.back){
            // The player is released before finish, so playback stops now rather than when
            // onDestroy runs.
            releasePlayer();
            finish();
        }else if(viewId==R.id.cancel){
            // Only the flag is flipped here. updateSelectView shows it in the icon.
            gIsSelected = !gIsSelected;
            updateSelectView();
        }else if(viewId==R.id.playback){
            // Taps are ignored while a drag or its follow-up seek is in progress, so they cannot
            // clash with the automatic resume in gEventListener.
            if(player!=null&&!gIsSBTracking&&!gIsSBTracked){
                // Toggling only happens in READY; taps during BUFFERING or IDLE do nothing.
                if(player.getPlaybackState()==Player.STATE_READY){
                    if(gPlayWhenReady){
                        gPlayWhenReady = false;
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                    }else{
                        gPlayWhenReady = true;
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                    }
                    player.setPlayWhenReady(gPlayWhenReady);
                }
            }else if(player==null){
                // A null player here means playback ended, so a tap rebuilds it and, with
                // gPlayWhenReady left true, playback starts again.
                initializePlayer();
            }
        }
    }

    //返回时释放资源
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key releases the player and finishes without setting a result code, so the
        // caller gets the default canceled result.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            releasePlayer();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            // Only drags update the label. Tenths of a second are converted to seconds: progress
            // 1234 gives 123 s, shown as 02:03.
            tv_time_current.setText(secToTime(seekBar.getProgress()*100/1000));
        }
    }

    /**
     * gIsSBTracking is true while a finger is on the seek bar. gIsSBTracked is true from release
     * until the player is READY after the seek. Both block the progress loop and the play button.
     */
    private boolean gIsSBTracking = false;
    private boolean gIsSBTracked = false;
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        gIsSBTracking = true;
        // The progress loop is cancelled so its ticks do not overwrite the dragged value.
        if(gHandler.hasMessages(MSG_UPDATE_PROGRESS)){
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        tv_time_current.setText(secToTime(seekBar.getProgress()*100/1000));
        GLog.d(TAG,"getPlayWhenReady:"+player.getPlayWhenReady());
        // Pausing during the drag keeps the position from moving under the thumb; this is what
        // later makes the READY branch of gEventListener resume.
        if(gPlayWhenReady){
            gPlayWhenReady = false;
            player.setPlayWhenReady(gPlayWhenReady);
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        // The bar stays disabled until gEventListener re-enables it on READY, so a second drag
        // cannot start mid-seek.
        seekBar.setEnabled(false);
        gIsSBTracking = false;
        gIsSBTracked = true;
        long seekTo  = seekBar.getProgress()*100;
        // A target within 2 s of the end is moved back to 2 s before the end, keeping it short of
        // STATE_ENDED, where the player is released. Example: gTotal 60000 and progress 590 give
        // 59000, which is within 2000, so seekTo becomes 58000. If gTotal is 1500, the seek goes
        // to 0.
        if(gTotal-seekTo<=2000){
            if(gTotal<=2000){
                seekTo = 0;
            }else{
                seekTo = gTotal-2000;
            }
        }
        tv_time_current.setText(secToTime((int)seekTo/1000));
        seekBar.setProgress((int)(seekTo/100));
        // The seek makes the player buffer and report READY again; the paused flag and
        // gIsSBTracked then trigger the resume.
        player.seekTo(seekTo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG,"orientation:"+newConfig.orientation);
        // Landscape hides both bars and portrait shows them.
        if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        }else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    //由竖屏切换为横屏
    private void changeLanscapeView(){

    }

    //由横屏切换为竖屏
    private void changePortraitView(){

    }

    /**
     * Maps player states onto the UI. Its READY branch reads and writes gPlayWhenReady and the
     * seek flags to decide between starting, staying paused, pausing for the background and
     * resuming after a drag.
     */
    private Player.EventListener gEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            GLog.d(TAG);
            // The timeline can change before the player leaves IDLE; the time line is only read
            // after that.
            if(player!=null&&player.getPlaybackState()>Player.STATE_IDLE){
                updateTimeLine();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            GLog.d(TAG);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            GLog.d(TAG,"playWhenReady:"+playWhenReady+" playbackState:"+playbackState);
            switch (playbackState){
                case Player.STATE_BUFFERING:
                    // While buffering, the spinner shows and the button shows the start icon,
                    // whatever gPlayWhenReady is.
                    loadingShow();
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                    break;
                case Player.STATE_READY:
                    loadingHide();
                    updateTimeLine();
                    // Normal start: the pause icon shows and seeking is allowed. If the screen has
                    // gone to the background in the meantime, the player is paused straight away.
                    if(gPlayWhenReady){
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                        seekBar.setEnabled(true);
                        if(gIsEnterBg){
                            GLog.d(TAG," start play but enterbg then pause!");
                            gPlayWhenReady = false;
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                            player.setPlayWhenReady(gPlayWhenReady);
                        }
                    }else{
                        // Paused and ready after a drag is the resume that onStopTrackingTouch
                        // relies on; it also clears gIsSBTracked and re-enables the bar. A player
                        // paused by the user with no drag stays paused.
                        if(gIsSBTracked){//拖动结束后恢复播放
                            gPlayWhenReady = true;
                            player.setPlayWhenReady(gPlayWhenReady);
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                            gIsSBTracked = false;
                            seekBar.setEnabled(true);
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // The end resets the UI to zero and keeps the bar disabled until a new player
                    // reaches READY.
                    gPlayWhenReady = false;
                    seekBar.setEnabled(false);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                    tv_time_current.setText(secToTime(0));
                    seekBar.setProgress(0);
                    if(player.getRepeatMode()==Player.REPEAT_MODE_OFF){
                        // After a single play-through the player is released, and
                        // gPlayWhenReady is set to true. The next play click therefore goes
                        // through initializePlayer and starts playing immediately.
                        player.release();
                        player = null;gPlayerView=null;gPlayWhenReady=true;//播放结束时player置为无效
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            GLog.d(TAG,"repeatMode:"+repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            GLog.d(TAG,"shuffleModeEnabled:"+shuffleModeEnabled);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            GLog.d(TAG,"error:"+error);
            int type = error.type;
            // Both error kinds disable seeking; errors from loading the media source get their own
            // message.
            seekBar.setEnabled(false);
            if(type==ExoPlaybackException.TYPE_SOURCE){
                showToast(getResources().getString(R.string.file_err));
            }else{
                showToast(getResources().getString(R.string.play_err));
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            GLog.d(TAG,"reason:"+reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            GLog.d(TAG,"playbackParameters:"+playbackParameters);
        }

        @Override
        public void onSeekProcessed() {
            GLog.d(TAG);
        }
    };

    private ExoPlayer player;
    private int currentWindow;
    private boolean gPlayWhenReady = true;//是否播放
    //显示顶部和底部栏
    private void barsShow(){
        // Both bars always change visibility together, so checking rl_controller alone in the
        // touch listener gives the state of both.
        rl_top.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        rl_top.startAnimation(animation);
        rl_controller.setVisibility(View.VISIBLE);
        Animation animation_bottom = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        rl_controller.startAnimation(animation_bottom);
    }

    //隐藏顶部和底部栏
    private void barsHidden(){
        rl_top.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
        rl_top.startAnimation(animation);
        rl_controller.setVisibility(View.GONE);
        Animation animation_bottom = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        rl_controller.startAnimation(animation_bottom);
    }


    /**
     * Null whenever no receiver is registered, so a second unregister call does nothing.
     */
    private BroadcastReceiver gBroadcastReceiver;
    private void unregisterBroadcastReceiver(){
        if(gBroadcastReceiver!=null){
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver(){
        // The receiver object is created once and reused. It is registered in every onStart and
        // unregistered in onStop, so it only listens while the screen is visible.
        if (gBroadcastReceiver == null) {
            // unregisterBroadcastReceiver clears this field, so a new receiver object is built on
            // each onStart.
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Messages carry a JSON string under rtnMsg with an integer type. Intents
                    // without it are ignored, and bad JSON is only logged.
                    String newReturnMsg = intent.getStringExtra("rtnMsg");
                    if (newReturnMsg == null) return;
                    try {
                        JSONObject json = new JSONObject(newReturnMsg);
                        int type = json
                                .getInt("type");
                        // Only these two types are acted on, and each is handed to gHandler
                        // instead of being handled here; other types are only logged.
                        switch (type) {
                            case 8196://W18_TYPE_CONNECT_DEV_LOST
                                GLog.d(TAG,"W18_TYPE_CONNECT_DEV_LOST");
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CNT);
                                break;
                            case 49162://W18_TYPE_UPDATE_TFCARD_STATUS
                                GLog.d(TAG,"W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_STATUS);
                                break;
                        }
                        GLog.d(TAG,newReturnMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(gBroadcastReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }

    private final int MSG_DEVICE_LOST_CNT = 0xA002;
    private final int MSG_UPDATE_CARD_STATUS = 0xA003;
    /**
     * Created on the main thread and bound to its looper, so progress ticks and receiver messages
     * run there one at a time, alongside the UI callbacks.
     */
    private Handler gHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long cardSize = 0;
            switch (msg.what){
                case MSG_DEVICE_LOST_CNT:
                    // Device loss always ends the screen with the lost-connection result, after
                    // releasing the player.
                    ToastUtil.showToast(PlayVideoActivity.this,getResources().getString(R.string.device_lost));
                    releasePlayer();
                    setResult(RESULT_CODE_PLAY_VIDEO_LOST_CNT);
                    finish();
                    break;
                case MSG_UPDATE_CARD_STATUS:
                    // The total card size is read from the device API when the message runs. Zero
                    // or less is taken as the card being gone, and the screen releases the player
                    // and finishes with the card-removed result; a positive size leaves playback
                    // running.
                    cardSize = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    if(cardSize<=0){
                        ToastUtil.showToast(PlayVideoActivity.this,getResources().getString(R.string.tfcard_pluginout));
                        releasePlayer();
                        setResult(RESULT_CODE_PLAY_VIDEO_CARD_REMOVE);
                        finish();
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
            }
        }
    };
}
