/*
 * Keeps at most one short toast on screen: each new message first cancels and clears the one held
 * in the shared static field.
 */
package com.mimevex.dv2.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast mToast;

    public static void showToast(Context context, String msg){
        cancelToast();
        mToast = Toast.makeText(context.getApplicationContext(), msg,Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

}
