/*
 * Runs once at app start: it derives the portrait width and album item sizes from the display
 * metrics into shared GlobalParams fields, then initialises the image loader singleton and the
 * W18DVToolApi SDK with the application context.
 */
package com.mimevex.dv2;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.util.GlobalParams;

/**
 * Sets the screen figures in GlobalParams, then initialises the image loader and the camera SDK.
 */
public class DVApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 竖屏宽度取屏幕较短的一边，与当前方向无关
        GlobalParams.WIDTH_PORTRAIT = Math.min(dm.widthPixels, dm.heightPixels);
        // 每行 ALBUM_CNT_PER_LINE 个子项平分屏幕宽度，内容去掉间距
        GlobalParams.ALBUM_ITEM_WIDTH = GlobalParams.WIDTH_PORTRAIT / GlobalParams.ALBUM_CNT_PER_LINE;
        // For example, a 1080 px short side with 3 items per line and a spacing of 12 gives 1080 /
        // 3 = 360 and 360 - 12 = 348; integer division drops any leftover pixels.
        GlobalParams.ALBUM_ITEM_CONTENT_WIDTH = GlobalParams.ALBUM_ITEM_WIDTH - GlobalParams.ALBUM_ITEM_SPACING;

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        W18DVToolApi.init(this);
    }
}
