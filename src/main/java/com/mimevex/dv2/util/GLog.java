package com.mimevex.dv2.util;

import android.util.Log;

/**
 * function:  集中管理log
 */

public class GLog {
    private static boolean isDebug = true;


    public static void d(String tag, Object... params) {
        if (!isDebug) return;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean hasLambda = elements[3].getMethodName().startsWith("lambda");
        // Frame 3 is the caller of d(); when that caller is a lambda, the name is taken two frames
        // further up instead. The line number always comes from frame 3.
        String methodName = !hasLambda ? elements[3].getMethodName(): elements[5].getMethodName() ;
        String stackTrace = "(" + tag + ".java:" + elements[3].getLineNumber() + ")";
        StringBuilder builder = new StringBuilder();
        for (Object param : params) {
            builder.append(" ").append(param).append(",");
        }
        // Drops the trailing comma left by the loop; with no params the builder is empty and must
        // not be trimmed.
        if (params.length != 0)
            builder.deleteCharAt(builder.length() - 1);

        String msg = methodName + "()[" + builder+"]";
        Log.d(stackTrace, msg);
    }

}
