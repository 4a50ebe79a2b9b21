/*
 * A centered confirmation dialog with a title, a message and two buttons. The constructor inflates
 * the layout and caches the four views. After that, the setters change their text and the listener
 * methods attach the caller's click handlers. Nothing here dismisses the dialog on a click, so any
 * closing has to happen inside the supplied listeners.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimevex.dv2.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private TextView tv_title,tv_content;
    private Button btn_confirm,btn_cancel;

    public ConfirmDialog(Context context,int style) {
        super(context, style);
        this.context = context;
        // initView runs inside the constructor, so every view field is bound before any setter can
        // be called.
        initView();
    }

    private void initView(){
        setContentView(R.layout.layout_confirmdialog);

        tv_title    = findViewById(R.id.tv_title);
        tv_content  = findViewById(R.id.tv_content);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel  = findViewById(R.id.btn_cancel);

        // Only the gravity changes; the window's current attributes are handed back through
        // onWindowAttributesChanged so the window applies them.
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        onWindowAttributesChanged(wlp);
    }

    public void setContentTxt(String content){
        tv_content.setText(content);
    }

    public void setTitleTxt(String title){
        tv_title.setText(title);
    }

    public void setConfirmText(String confirmText){
        btn_confirm.setText(confirmText);
    }

    public void setCancelText(String cancelText){
        btn_cancel.setText(cancelText);
    }

    /**
     * Replaces any earlier listener on the cancel button, and passing null removes it.
     */
    public void cancelOnClickListener(View.OnClickListener listener){
        btn_cancel.setOnClickListener(listener);
    }

    public void confirmOnClickListener(View.OnClickListener listener){
        btn_confirm.setOnClickListener(listener);
    }
}
