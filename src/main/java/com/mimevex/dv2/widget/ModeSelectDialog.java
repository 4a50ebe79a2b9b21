/*
 * A mode picker with eight buttons in two groups of four: recording modes use indices 0 to 3 and
 * capture modes use 4 to 7. initView makes this dialog the click listener of every button. onClick
 * maps the clicked button's id to its index and forwards it to the registered ModeSelectCallback
 * through respCallback. setMode is the display side: it chooses which group is visible and
 * highlights the current index. A click never changes the highlight or visibility, so the caller
 * has to call setMode again for the display to follow a choice.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.dv2.R;

public class ModeSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so setMode can load the colors and drawables it applies.
     */
    private Context gContext;
    /**
     * Rows that wrap each recording button with its label; setMode shows or hides them as one
     * group.
     */
    private LinearLayout ll_r_normal,ll_r_slow,ll_r_loop,ll_r_fast;
    private LinearLayout ll_c_normal,ll_c_auto,ll_c_triple,ll_c_timer;
    /**
     * onClick and setMode both use this index order: recording normal, slow, loop, fast as 0 to 3,
     * then capture normal, auto, triple, timer as 4 to 7.
     */
    private Button btn_r_normal,btn_r_slow,btn_r_loop,btn_r_fast;
    private Button btn_c_normal,btn_c_auto,btn_c_triple,btn_c_timer;
    private TextView tv_r_normal,tv_r_slow,tv_r_loop,tv_r_fast;
    private TextView tv_c_normal,tv_c_auto,tv_c_triple,tv_c_timer;

    /**
     * Stays null until setModeSelectCallback is called; respCallback drops any click that arrives
     * before then.
     */
    private ModeSelectCallback callback;

    public ModeSelectDialog(Context context,int style) {
        super(context, style);
        gContext = context;
        // Views are bound here in the constructor, so setMode can be called any time after
        // construction.
        initView();
    }

    private void initView(){

        setContentView(R.layout.layout_modeselectdialog);

        ll_r_normal = findViewById(R.id.ll_r_normal);
        ll_r_slow = findViewById(R.id.ll_r_slow);
        ll_r_loop = findViewById(R.id.ll_r_loop);
        ll_r_fast = findViewById(R.id.ll_r_fast);

        btn_r_normal = findViewById(R.id.btn_r_normal);
        // All eight buttons share this dialog as their listener, and onClick tells them apart by
        // view id.
        btn_r_normal.setOnClickListener(this);
        btn_r_slow = findViewById(R.id.btn_r_slow);
        btn_r_slow.setOnClickListener(this);
        btn_r_loop = findViewById(R.id.btn_r_loop);
        btn_r_loop.setOnClickListener(this);
        btn_r_fast = findViewById(R.id.btn_r_fast);
        btn_r_fast.setOnClickListener(this);

        tv_r_normal = findViewById(R.id.tv_r_normal);
        tv_r_slow = findViewById(R.id.tv_r_slow);
        tv_r_loop = findViewById(R.id.tv_r_loop);
        tv_r_fast = findViewById(R.id.tv_r_fast);

        ll_c_normal = findViewById(R.id.ll_c_normal);
        // setMode later overwrites the visibility of all eight rows, so the visibility set here
        // matters only before the first setMode call.
        ll_c_normal.setVisibility(View.GONE);
        ll_c_auto = findViewById(R.id.ll_c_auto);
        ll_c_normal.setVisibility(View.GONE);
        ll_c_triple = findViewById(R.id.ll_c_triple);
        ll_c_triple.setVisibility(View.GONE);
        ll_c_timer = findViewById(R.id.ll_c_timer);
        ll_c_timer.setVisibility(View.GONE);

        btn_c_normal = findViewById(R.id.btn_c_normal);
        btn_c_normal.setOnClickListener(this);
        btn_c_auto = findViewById(R.id.btn_c_auto);
        btn_c_auto.setOnClickListener(this);
        btn_c_triple = findViewById(R.id.btn_c_triple);
        btn_c_triple.setOnClickListener(this);
        btn_c_timer = findViewById(R.id.btn_c_timer);
        btn_c_timer.setOnClickListener(this);

        tv_c_normal = findViewById(R.id.tv_c_normal);
        tv_c_auto = findViewById(R.id.tv_c_auto);
        tv_c_triple = findViewById(R.id.tv_c_triple);
        tv_c_timer = findViewById(R.id.tv_c_timer);

        Window window = getWindow();
        WindowManager.LayoutParams wmLp = window.getAttributes();

        // Only the gravity is changed before the window's current attributes go back through
        // onWindowAttributesChanged.
        window.setGravity(Gravity.CENTER);

        onWindowAttributesChanged(wmLp);
    }

    /**
     * Shows the recording rows when isVideoMode is true and the capture rows otherwise, then
     * highlights the button whose index equals nMode. Each button is first reset to its normal
     * color and drawable, so a previous highlight never lingers. An nMode outside 0 to 7 leaves
     * every button unhighlighted, and an nMode from the hidden group highlights nothing visible.
     */
    public void setMode(boolean isVideoMode, int nMode){

        // When isVideoMode is true, the four recording rows show and the four capture rows hide;
        // false gives the reverse.
        ll_r_normal.setVisibility(isVideoMode?View.VISIBLE:View.GONE);
        ll_r_slow.setVisibility(isVideoMode?View.VISIBLE:View.GONE);
        ll_r_loop.setVisibility(isVideoMode?View.VISIBLE:View.GONE);
        ll_r_fast.setVisibility(isVideoMode?View.VISIBLE:View.GONE);

        ll_c_normal.setVisibility(isVideoMode?View.GONE:View.VISIBLE);
        ll_c_auto.setVisibility(isVideoMode?View.GONE:View.VISIBLE);
        ll_c_triple.setVisibility(isVideoMode?View.GONE:View.VISIBLE);
        ll_c_timer.setVisibility(isVideoMode?View.GONE:View.VISIBLE);

        // Worked example: setMode(true, 2) resets normal and slow to black with their normal
        // drawables. It then gives loop color_main and its selected drawable, and leaves fast and
        // every capture button in the normal look.
        tv_r_normal.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordnormal_normal));
        if(nMode == 0){
            tv_r_normal.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordnormal_selected));
        }

        tv_r_slow.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_slow.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordslow_normal));
        if(nMode == 1){
            tv_r_slow.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_slow.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordslow_selected));
        }

        tv_r_loop.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_loop.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordloop_normal));
        if(nMode == 2){
            tv_r_loop.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_loop.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordloop_selected));
        }

        tv_r_fast.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_r_fast.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordfast_normal));
        if(nMode == 3){
            tv_r_fast.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_r_fast.setBackground(gContext.getResources().getDrawable(R.drawable.video_recordfast_selected));
        }

        tv_c_normal.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturenormal_normal));
        if(nMode == 4){
            tv_c_normal.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_normal.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturenormal_selected));
        }

        tv_c_auto.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_auto.setBackground(gContext.getResources().getDrawable(R.drawable.video_captureauto_normal));
        if(nMode == 5){
            tv_c_auto.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_auto.setBackground(gContext.getResources().getDrawable(R.drawable.video_captureauto_selected));
        }

        tv_c_triple.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_triple.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetriple_normal));
        if(nMode == 6){
            tv_c_triple.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_triple.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetriple_selected));
        }

        tv_c_timer.setTextColor(gContext.getResources().getColor(R.color.black));
        btn_c_timer.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetimer_normal));
        if(nMode == 7){
            tv_c_timer.setTextColor(gContext.getResources().getColor(R.color.color_main));
            btn_c_timer.setBackground(gContext.getResources().getDrawable(R.drawable.video_capturetimer_selected));
        }

    }

    /**
     * Implemented by the caller to receive the chosen index, 0 to 7 as assigned in onClick.
     */
    public interface ModeSelectCallback{
        void respSelectMode(int nMode);
    }

    /**
     * The null check lets the dialog be shown and clicked without any callback registered.
     */
    private void respCallback(int nMode){
        if(callback!=null){
            callback.respSelectMode(nMode);
        }
    }

    @Override
    public void onClick(View view) {
        // A view whose id matches none of the eight buttons falls through and sends nothing. In
        // every case the dialog stays open, since nothing here dismisses it.
        int id = view.getId();
        if (id == R.id.btn_r_normal) {
            respCallback(0);
        } else if (id == R.id.btn_r_slow) {
            respCallback(1);
        } else if (id == R.id.btn_r_loop) {
            respCallback(2);
        } else if (id == R.id.btn_r_fast) {
            respCallback(3);
        } else if (id == R.id.btn_c_normal) {
            respCallback(4);
        } else if (id == R.id.btn_c_auto) {
            respCallback(5);
        } else if (id == R.id.btn_c_triple) {
            respCallback(6);
        } else if (id == R.id.btn_c_timer) {
            respCallback(7);
        }
    }

    /**
     * Replaces any earlier callback; passing null makes later clicks send nothing.
     */
    public void setModeSelectCallback(ModeSelectCallback callback) {
        this.callback = callback;
    }
}
