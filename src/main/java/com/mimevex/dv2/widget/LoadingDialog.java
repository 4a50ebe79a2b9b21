/*
 * A centered dialog that only shows the loading layout; it has no setters, so callers control it
 * only through the inherited show and dismiss.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mimevex.dv2.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int style) {
        super(context, style);
        initView();
    }

    private void initView(){
        setContentView(R.layout.layout_loadingdialog);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Centers the window, then passes its current attributes back so the change is applied.
        window.setGravity(Gravity.CENTER);
        onWindowAttributesChanged(wlp);

    }
}
