/*
 * Gathers static helpers: file-size and play-time formatting, MediaStore lookup and insertion of
 * images and videos, file copying with collision renaming, and the app version string, beside
 * public mutable screen and album-grid metrics. The save methods build a row with
 * getImageContentValues or getVideoContentValues, insert it, stream the file bytes into the
 * returned content URI and then broadcast a scan request. The path-based copyFile settles on a
 * free destination name and hands the byte copy to the File-based overload. No method here reads
 * or writes the metric fields.
 */
package com.mimevex.dv2.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mimevex.dv2.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 用于存储全局设置参数，主要包含设备的相关数据（屏幕高度、宽度、状态栏高度等）
 */
public class GlobalParams {
    private static final String TAG = "GlobalParams";

    public static int WIDTH_PORTRAIT;           //屏幕宽度，竖屏方向
    public static int HEIGHT_PORTRAIT;          //屏幕高度，竖屏方向
    public static float DEV_DENSITY;            //设备像素密度
    public static int STATUS_BAR_HEIGHT;        //状态栏高度
    public static int ALBUM_CNT_PER_LINE = 3;   //图片列表每行排列的个数
    public static int ALBUM_CNT_PRE_PAGE = 2;   //图片列表翻页一页的行数
    public static int ALBUM_ITEM_SPACING = 2;   //图片列表间距
    /**
     * These two have no initializer, so they read as 0 until assigned; the other album values
     * start at 3, 2 and 2.
     */
    public static int ALBUM_ITEM_WIDTH;         //图片列表每个子项（包括间距）的宽度
    public static int ALBUM_ITEM_CONTENT_WIDTH; //图片列表内容的宽度

    /**
     * Binary units: F_MB is 1048576 and F_GB is 1073741824, and the letters below are the suffixes
     * appended to the number.
     */
    private static float F_KB = 1024.f;
    private static float F_MB = F_KB * F_KB;
    private static float F_GB = F_MB * F_KB;
    private static String F_SIZE_B = "B";
    private static String F_SIZE_KB = "K";
    private static String F_SIZE_MB = "M";
    private static String F_SIZE_GB = "G";

    /**
     * Picks the largest unit the length reaches and rounds to two decimals; zero or negative
     * lengths give "0B", and lengths under 1024 give whole bytes, e.g. 512 gives "512B".
     */
    public static String fileSizeLongToString(long len) {
        String ret = "0";
        String type = F_SIZE_B;
        if (len > 0) {
            if (len / F_GB >= 1) {
                // The *100 and 100.f cancel out, and Math.round(x*100)/100 does the rounding, e.g.
                // 1572864 gives 1.5, then 150, then "1.5M".
                ret = "" + (Math.round(len * 100 / (100.f * F_GB) * 100) / 100.f);
                type = F_SIZE_GB;
            } else if (len / F_MB >= 1) {
                ret = "" + (Math.round(len * 100 / (100.f * F_MB) * 100) / 100.f);
                type = F_SIZE_MB;
            } else if (len / F_KB >= 1) {
                ret = "" + (Math.round(len * 100 / (100.f * F_KB) * 100) / 100.f);
                type = F_SIZE_KB;
            } else {
                ret = "" + len;
                type = F_SIZE_B;
            }
        }
        ret += type;
        return ret;
    }

    /**
     * 将秒数转换成音视频的播放时间
     */
    public static String secToTime(int second) {
        // Under an hour this yields mm:ss, under a day hh:mm:ss, and otherwise days, hours and
        // minutes with the seconds dropped; zero or negative input returns 00:00.
        String time = "00:00";
        int unit_sec = 60;
        if (second <= 0) {
            return time;
        } else {
            int min = second / unit_sec;
            if (min < unit_sec) {
                int sec = second % unit_sec;
                time = unitFormat(min) + ":" + unitFormat(sec);
            } else {
                int hour = min / unit_sec;
                if (hour < 24) {
                    min = min % unit_sec;
                    // These are the seconds left after whole hours and minutes, e.g. 3725 gives
                    // min 62, hour 1, min 2, sec 5, so "01:02:05".
                    int sec = second - hour * 3600 - min * unit_sec;
                    time = unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(sec);
                } else {
                    int day = hour / 24;
                    hour = hour % 24;
                    // These are the minutes left after whole days and hours, e.g. 90000 seconds
                    // gives 1500 minutes and 25 hours, so day 1, hour 1, min 0.
                    min = min - day * 24 * unit_sec - hour * unit_sec;
                    time = unitFormat(day) + "天" + unitFormat(hour) + "小时" + unitFormat(min) + "分钟";
                }
            }
        }
        return time;
    }

    /**
     * Pads 0 to 9 with a leading zero (7 gives "07"); negatives and values of 10 or more are
     * printed as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Matches on display name alone, so an image with the same file name in another folder can be
     * returned. The first row's _ID is appended to the media base URI, and null comes back when no
     * row matches or the query gives no cursor.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String imgName = imageFile.getName();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + "=? ",
                new String[]{imgName}, null);
        Uri baseUri = Uri.parse("content://media/external/images/media");
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        return uri;

   }

    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        String imgName = videoFile.getName();
        // Images.Media.DISPLAY_NAME is the shared MediaColumns constant, so it names the same
        // column in the video table.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + "=? ",
                new String[]{imgName}, null);
        Uri baseUri = Uri.parse("content://media/external/video/media");
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        return uri;

    }
    /**
     * Returns nothing, so callers cannot tell whether the image reached the album.
     */
    public static void saveImageToAlbum(Context context, File imageFile) {
        ContentResolver resolver = context.getContentResolver();
        // getImageContentValues stores the milliseconds in DATE_TAKEN and seconds in DATE_ADDED
        // and DATE_MODIFIED.
        long nowMillis = System.currentTimeMillis();
        ContentValues values = getImageContentValues(context, imageFile, nowMillis);

        // The new row is placed under Pictures/<app name> through the RELATIVE_PATH in the values
        // built above.
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The row is inserted first, then the file bytes are streamed into it. A failed copy
        // removes the row again and sends no scan broadcast.
        try (OutputStream os = resolver.openOutputStream(insertUri, "w")) {
            Files.copy(imageFile.toPath(), os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            resolver.delete(insertUri, null, null);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(insertUri, null, null);
            return;
        }
        // This is sent only after a complete copy, and it points the scanner at the new content
        // URI rather than at the source file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(insertUri);
        context.sendBroadcast(intent);

    }

    /**
     * Follows the same insert, copy and broadcast sequence as saveImageToAlbum, with video values
     * in the video table. FileNotFoundException is an IOException, so the single catch covers both
     * failures and removes the row.
     */
    public static void saveVideoToAlbum(Context context, File videoFile) {
        ContentResolver resolver = context.getContentResolver();
        long nowMillis = System.currentTimeMillis();
        ContentValues values = getVideoContentValues(context, videoFile, nowMillis);
        Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        try (OutputStream os = resolver.openOutputStream(insertUri, "w")) {
            Files.copy(videoFile.toPath(), os);
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(insertUri, null, null);
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));

    }
    /**
     * Places the video under Movies/<app name> with a fixed video/mp4 type, whatever the file
     * holds. IS_PENDING 0 leaves the row visible at once, and DATA and SIZE describe the source
     * file given here.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES +"/" + context.getResources().getString(R.string.app_name));
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_TAKEN gets the raw millisecond value, while DATE_MODIFIED and DATE_ADDED are
        // divided by 1000 into seconds.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000L);
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000L);
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.IS_PENDING,0);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return  values;
    }
    /**
     * Image counterpart that places rows under Pictures/<app name> with a fixed image/jpeg type
     * and orientation 0. Because time is a boxed Long, a null value throws NullPointerException at
     * the division.
     */
    public static ContentValues getImageContentValues(Context context, File file, Long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000L);
        values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000L);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES +"/" + context.getResources().getString(R.string.app_name));
        values.put(MediaStore.Images.Media.IS_PENDING,0);

        return values;
    }

    /**
     * Copies to descFilePath, but when a non-empty file already sits there the copy goes to a
     * numbered name instead; an existing empty file is simply overwritten. Returns false if the
     * source is missing, the destination cannot be created or the byte copy fails.
     */
    public static boolean copyFile(String srcFilePath, String descFilePath, boolean deleteSrc) {
        File descFile = new File(descFilePath);
        /**
         * 这里会判断要保存的文件名字是否存在，存在的话 就需要重新命名该文件
         * 在原文件名的基础上添加一个序号
         */
        if (descFile.exists()) {
            // The name is taken after the last "/" only, so the path must use forward slashes.
            String[] descFileNameArray = descFilePath.split("/");
            String descFileName = descFileNameArray[descFileNameArray.length - 1];
            // Removes the file name from the end of the path.
            String descPath = descFilePath.substring(0, descFilePath.length() - descFileName.length());
            String suffix = "";
            descFile = new File(descPath + File.separator + descFileName);
            if (descFile.exists() && descFile.length() > 0) {
                if (descFileName.contains(".")) {
                    // The suffix keeps its dot and starts at the last one, e.g. "clip.tar.gz"
                    // splits into "clip.tar" and ".gz"; names without a dot get no suffix.
                    suffix = descFileName.substring(descFileName.lastIndexOf("."));
                    descFileName = descFileName.substring(0, descFileName.lastIndexOf("."));
                }
                String newName = descFileName;
                int cnt = 1;
                GLog.d(TAG, "need rename -- pre: " + descFileName + " end:" + suffix);
                // Counts up from 1 until a free or empty slot is found, e.g. with pic.jpg and
                // pic(1).jpg taken, it settles on pic(2).jpg.
                do {
                    newName = descFileName + "(" + cnt + ")" + suffix;
                    descFilePath = descPath + File.separator + newName;
                    descFile = new File(descFilePath);
                    if (descFile.exists() && descFile.length() > 0) {
                        GLog.d(TAG, "need rename -- find exists file " + newName + " is exists!!!");
                        cnt++;
                    } else {
                        GLog.d(TAG, "need rename -- find " + newName + " is ok!!!");
                        break;
                    }
                } while (true);
            }
        }

        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return false;
        } else if (!descFile.exists()) {
            try {
                descFile.getParentFile().mkdirs();
                descFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        boolean copySucess = copyFile(srcFile, descFile);
        // The source is deleted only once the copy succeeded.
        if (deleteSrc && copySucess) {
            srcFile.delete();
        }

        return copySucess;
    }

    /**
     * Streams the source through a 2048-byte buffer until read returns -1, and FileOutputStream
     * truncates any existing destination. Any open, read, write or close failure is printed and
     * turns the result to false, and both streams are closed in finally.
     */
    public static boolean copyFile(File srcFile, File descFile) {
        boolean return_value = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            out = new BufferedOutputStream(new FileOutputStream(descFile));

            byte[] buffer = new byte[2048];

            int length = -1;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return_value = false;
        } catch (IOException e) {
            e.printStackTrace();
            return_value = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
                return_value = false;
            }
        }

        return return_value;
    }


    /**
     * Prefixes the package's versionName with "V "; any exception, such as the package not being
     * found, falls back to "V 1.0.0".
     */
    public static String getAPPVersion(Context context) {
        PackageInfo info = null;
        String version = "V 1.0.0";
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "V "+info.versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
