/*
 * Produces a cached thumbnail, or only the byte size, for one image or MP4 video named by name and
 * located at url, and reports the outcome through a ThumbListener. run() first asks the
 * RecordCache for a matching earlier task and stops with onExists if one is found. Otherwise it
 * checks name, url and cacheDir, makes sure the output paths resolve inside cacheDir, then takes
 * one branch: size only, video, local image or remote image. On success, cachePath and size hold
 * the result, which toRecordString and toJson serialize and the five-string constructor reads
 * back. setSize, setSizeOnly and setListener only take effect if called before run.
 */
package thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailTask implements Runnable {

    /**
     * Used as the file name under cacheDir and to detect videos, since any name containing ".MP4"
     * in any case takes the video branch.
     */
    private  String name;
    /**
     * Any value containing "http" is fetched over the network; anything else is treated as a local
     * file path.
     */
    private  String url;
    /**
     * Stays -1 until fetchSize runs; the video branch fails when it is still zero or negative
     * after fetching.
     */
    private  long size = -1L;
    private  String cacheDir;
    /**
     * Empty until a thumbnail is saved, then the final file path cacheDir/name+WxH, e.g.
     * "/c/v.mp4+200x200".
     */
    private  String cachePath = "";
    /**
     * For videos, tried first as a ready-made image; for remote images, downloaded instead of url
     * unless it is the empty string.
     */
    private  String thumbUrl;
    /**
     * Second video source, from which a frame is taken when thumbUrl is absent or fails.
     */
    private  String lowResUrl;





    /**
     * Target thumbnail size in pixels; both values also appear in the cache file names, so tasks
     * differing only in size write different files.
     */
    private  int width = 200;
    private  int height = 200;
    private RecordCache records;
    private ThumbListener listener;

    /**
     * When set, run only measures the size and reports success without writing any file.
     */
    private boolean sizeOnly = false;

    /**
     * Leaves size at -1, cachePath empty and the thumbnail size at 200x200 until setSize or
     * setSizeOnly change it.
     */
    public ThumbnailTask(RecordCache records, String name, String url, String cacheDir, String thumbUrl, String lowResUrl) {
        this.records = records;
        this.name = name;
        this.url = url;
        this.cacheDir = cacheDir;
        this.thumbUrl = thumbUrl;

        this.lowResUrl = lowResUrl;
    }



    /**
     * Returns a center-cropped frame scaled to width by height, or null when the retriever cannot
     * open the source or yields no frame. A source containing "http" is opened as a network URL
     * with no extra headers; anything else is opened as a local file path.
     */
    private Bitmap frameFromVideo(String videoUrl, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (videoUrl.contains("http")) {
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(new File(videoUrl).getAbsolutePath());
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            // No frame could be read from the video
        } finally {
            try {
                // Released in finally so the native retriever is freed whether or not a frame was
                // read.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up
            }
        }

        if (bitmap == null) {
            return null;
        }

        // Scale down the bitmap if it's too large.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    /**
     * Rebuilds a task from stored text fields, with thumbUrl taken as the cache path. Non-numeric
     * width, height or size throws NumberFormatException. records, url and cacheDir stay null, so
     * run() fails validation.
     */
    public ThumbnailTask(String name ,String width, String height,String size,  String thumbUrl) {
        this.name = name;
        this.size = Long.parseLong(size);
        this.cachePath = thumbUrl;
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
    }



    /**
     * Returns the byte length of url. Remote sources use the Content-Length of a plain connection,
     * which gives -1 when the server sends none. Local paths use File.length, which gives 0 for a
     * missing file. Failures are logged, and the result then stays -1.
     */
    private long fetchSize() {
        long size = -1;
        if (url.contains("http")) {
            //get file size

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Reading the length opens the connection, so this line performs the network
                // request.
                size = conn.getContentLengthLong();//根据响应获取文件大小
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                if (conn != null) {
                    Log.e("XFExtRunnable", "run finally file size? --- " + name);
                    conn.disconnect();
                }
            }
        } else {
            File file = new File(url);
            size  = file.length();
        }
        LogUtil.log("XFExtRunnable","name: "+name+" size:"+size);
        return size;
    }


    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a sample
     * size. The sample size is the smaller of the two ratios of source to target size. For
     * example, 1600x1200 into 200x200 gives 8 and 6, so 6 is used. Ratios below 1 become 0 and are
     * raised to 1. The result is then scaled and center-cropped to exactly width by height.
     */
    private Bitmap decodeThumbnail(String imagePath, int width, int height){
        //create a thumbnail
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        Bitmap cutBitmap = BitmapFactory.decodeFile(imagePath, option);
        option.inJustDecodeBounds = false;
        //cut the bitmap
        int outHeight = option.outHeight;
        int outWidth = option.outWidth;
        outWidth /= width;
        outHeight /= height;
        // Taking the smaller ratio keeps the sampled image at least as large as the target on both
        // axes, so the crop never has to upscale.
        option.inSampleSize = (outWidth < outHeight) ? outWidth : outHeight;
        option.inSampleSize = (option.inSampleSize > 0) ? option.inSampleSize : 1;
        cutBitmap = BitmapFactory.decodeFile(imagePath, option);
        cutBitmap = ThumbnailUtils.extractThumbnail(cutBitmap, width,
                height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return cutBitmap;
    }

    /**
     * Forwards the current task and the matching task from the records to the listener, if one is
     * set.
     */
    private void reportExisting(ThumbnailTask task, ThumbnailTask existTask){
        if(listener!=null){
            listener.onExists(task,existTask);
        }
    }
    /**
     * Writes the bitmap at quality 100, replacing any existing file. Missing parent directories
     * are created first. Returns false when the file cannot be opened for writing.
     */
    private boolean saveBitmap(Bitmap bitmap,String outpath,boolean isPng){
        // Writing to a path inside a directory that does not exist would fail, so parent
        // directories are made first.
        File outfile = new File(outpath);
        File parentFile = outfile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (outfile.exists()) {
            //如果已经存在
            outfile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // Every caller in this class passes false, so all thumbnails are written as JPEG.
        if(isPng){
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Flush and close errors are only logged, so a true result means the file was opened, not
        // that every byte reached disk.
        return true;
    }
    /**
     * Canonicalizing both sides resolves ".." and symbolic links before the prefix test. For
     * example, with cacheDir "/c" and name "../x", the path becomes "/x+200x200", which does not
     * start with "/c/" and is rejected. The trailing separator stops a sibling such as "/cache2"
     * from matching "/c". Any IOException counts as outside.
     */
    private boolean isInsideCacheDir(String path) {
        try {
            String base = new File(cacheDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    private void notifyFailed(){
        if(listener!=null){
            listener.onFailed(this);
        }
    }
    private void notifySuccess() {
        if(listener!=null){
            listener.onSuccess(this);
        }
    }

    /**
     * Must be called before run, since run builds both the output and temporary paths from these
     * values.
     */
    public void setSize( int width,  int height) {
        this.width = width;
        this.height = height;
    }

    public void setListener(ThumbListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the size as -1x-1. These values never reach a path, because the size-only branch
     * returns before any path is built, but they do appear in toRecordString.
     */
    public void setSizeOnly(boolean isSizeOnly) {

        sizeOnly = isSizeOnly;
        width = -1;
        height = -1;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Carries only name, size and the saved path, under a fixed type value. A JSONException is
     * logged and the fields added so far are still returned.
     */
    public String toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",52999);
            jsonObject.put("name",this.name);
            jsonObject.put("size",this.size);
            jsonObject.put("thumburl",this.cachePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * Fields are joined with ";;" in the order name, width, height, size, path, e.g.
     * "a.jpg;;200;;200;;5120;;/c/a.jpg+200x200". This is the same order the five-string
     * constructor takes, so a record can be rebuilt by splitting on ";;".
     */
    public String toRecordString(){
        String toRecordStr = name + ";;" + width + ";;"+ height +
                ";;" + size +";;"+
                cachePath;
        LogUtil.log("XFExtRunnable","toRecordStr:"+toRecordStr);
        return toRecordStr;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used
     * to create a thread, starting the thread causes the object's
     * <code>run</code> method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        // The record lookup runs before any validation, so a task with a matching record reports
        // onExists even if its fields would fail the checks below.
        ThumbnailTask existTask = records == null ? null : records.findRecord(this);
        if(existTask != null){
            LogUtil.log("XFExtRunnable",name+" extinfos exit in records");
            reportExisting(this,existTask);
            return;
        }
        if(name == null || "".equals(name)){
            LogUtil.log("XFExtRunnable","name is null");
            notifyFailed();
            return;
        }
        if(url == null || "".equals(url)){
            LogUtil.log("XFExtRunnable","url is null");
            notifyFailed();
            return;
        }
        if(cacheDir == null || "".equals(cacheDir)){
            LogUtil.log("XFExtRunnable","path_dir_cache is null");
            notifyFailed();
            return;
        }

        // Decided from the name alone, so a video whose name lacks ".MP4" is handled as an image.
        boolean isVideo = name.toUpperCase().contains(".MP4");
        // The size-only path reports success even if fetchSize returned -1.
        if(sizeOnly){
            size = fetchSize();
            notifySuccess();
            return;
        }
        // Both the final and temporary file names are checked, because name is joined into paths
        // and could otherwise point outside cacheDir.
        if(!isInsideCacheDir(cacheDir + File.separator + name + "+" + width + "x" + height)
                || !isInsideCacheDir(cacheDir + File.separator + name + "_tmbtmp_" + width + "x" + height)){
            LogUtil.log("XFExtRunnable","name outside path_dir_cache: "+name);
            notifyFailed();
            return;
        }
        // Video branch: fail if the size cannot be read, then try thumbUrl, then a frame from
        // lowResUrl, then a frame from url. Each later source runs only if all earlier ones
        // produced nothing.
        if(isVideo){
            LogUtil.log("XFExtRunnable","rptest --- get video size start:"+name);
            size = fetchSize();
            LogUtil.log("XFExtRunnable","rptest --- get size end:"+name);
            // A non-positive size means the source could not be measured, so no frame extraction
            // is attempted.
            if(size<=0){
                Log.e("XFExtRunnable","thumbtest - 直接失败size小于等于0"+name);
                LogUtil.log("XFExtRunnable","size <= 0");
                notifyFailed();
                return;
            }
            boolean isFromThumb = false;
            boolean isFromSecVideo = false;
            if(!(thumbUrl == null || "".equals(thumbUrl)) || !(lowResUrl == null || "".equals(lowResUrl))){
                //有缩略图或小分辨率视频
                if(!(thumbUrl == null || "".equals(thumbUrl))){
                    Log.e("XFExtRunnable","thumbtest - 从缩略图获取缩略图开始"+name+" thumbUrl:"+thumbUrl);
                    //尝试拿缩略图
                    String tmpoutpath = cacheDir + File.separator + name + "_tmbtmp_" + width + "x" + height;
                    File outfile = new File(tmpoutpath);
                    File parentFile = outfile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fos = null;
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try {

                        if (outfile.exists()) {
                            //如果已经存在，先删除
                            outfile.delete();
                        }
                        // Recreating the file leaves it empty, so opening it in append mode below
                        // still writes only this download.
                        outfile.createNewFile();
                        LogUtil.log("XFExtRunnable","rptest --- get video thumburl start:"+name);

                        conn = (HttpURLConnection) new URL(thumbUrl).openConnection();
                        fos = new FileOutputStream(tmpoutpath, true);
                        conn.setRequestProperty("User-Agent", "NetFox");
                        // Requests the whole resource starting from byte 0; connect and read each
                        // time out after 5000 ms.
                        conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        is = conn.getInputStream();
                        byte[] buffer = new byte[1024 * 4];
                        int len = 0;
                        LogUtil.log("XFExtRunnable","rptest --- get video thumburl start:"+name+" 111111111");
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        LogUtil.log("XFExtRunnable","rptest --- get video thumburl start:"+name+" 2222222");
                        Bitmap cutBitmap = decodeThumbnail(tmpoutpath, width, height);
                        // A failed decode leaves isFromThumb false, so control falls through to
                        // the low-resolution video instead of failing.
                        if (cutBitmap == null) {
                            LogUtil.log("XFExtRunnable","cutBitmap == null name:"+name);
                            Log.e("XFExtRunnable","thumbtest -  从缩略图失败-转换缩略图失败"+name);
                        }else{
                            this.cachePath = cacheDir + File.separator + name + "+" + width + "x" + height;
                            // A save failure ends the task at once; the finally block still closes
                            // the connection and streams.
                            if (!saveBitmap(cutBitmap,cachePath,false)) {
                                notifyFailed();
                                return;
                            }

                            outfile.delete();
                            cutBitmap.recycle();
                            LogUtil.log("XFExtRunnable","rptest --- get video thumburl end:"+name);
                            notifySuccess();
                            isFromThumb = true;
                            Log.e("XFExtRunnable","thumbtest -  从缩略图成功"+name);
                        }

                    } catch (IOException e) {

                        e.printStackTrace();
                        Log.e("XFExtRunnable","thumbtest -  从缩略图失败-exception"+name);
                    } finally {

                        if (conn != null) {
                            Log.e("XFExtRunnable", "run finally? --- " + name);
                            conn.disconnect();
                        }
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        if (fos != null)
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                            }
                    }

                }
                // Reached when there is no thumbUrl, or when its download or decode failed.
                if(!isFromThumb){
                    //从小分辨率里截
                    if(!(lowResUrl == null || "".equals(lowResUrl))){
                        Log.e("XFExtRunnable","thumbtest -  从小分辨率视频获取开始."+name);
                        Bitmap cutBitmap = frameFromVideo(lowResUrl,width,height);
                        if (cutBitmap != null) {
                            this.cachePath = cacheDir + File.separator + name + "+" + width + "x" + height;
                            LogUtil.log("XFExtRunnable","path_cache:"+cachePath);
                            if (!saveBitmap(cutBitmap,cachePath,false)) {
                                notifyFailed();
                                return;
                            }
                            cutBitmap.recycle();
                            LogUtil.log("XFExtRunnable","success!");
                            notifySuccess();
                            isFromSecVideo = true;
                            LogUtil.log("XFExtRunnable","rptest --- get video thumb by sec video end name:"+name);
                            Log.e("XFExtRunnable","thumbtest -  从小分辨率成功"+name);
                        }else{
                            Log.e("XFExtRunnable","thumbtest -  从小分辨率失败--createvideothumbail nill!"+name);
                            LogUtil.log("XFExtRunnable","createVideoThumbnail by secvideourl cutBitmap == null");
                        }
                    }
                }
            }
            // The last resort is a frame from the full video at url; only this source's failure
            // reports onFailed.
            if(!isFromSecVideo && !isFromThumb){
                Log.e("XFExtRunnable","thumbtest - 总有视频  缩略图没有 小视频没有！！！ "+name);
                Bitmap cutBitmap = frameFromVideo(url,width,height);
                if (cutBitmap == null) {
                    Log.e("XFExtRunnable","thumbtest - 总有视频  缩略图没有 小视频没有！！！ error cutbitmapnulll"+name);
                    LogUtil.log("XFExtRunnable","cutBitmap == null");
                    notifyFailed();
                }else{
                    this.cachePath = cacheDir + File.separator + name + "+" + width + "x" + height;
                    LogUtil.log("XFExtRunnable","path_cache:"+cachePath);
                    if (!saveBitmap(cutBitmap,cachePath,false)) {
                        notifyFailed();
                        return;
                    }
                    cutBitmap.recycle();
                    LogUtil.log("XFExtRunnable","success!");
                    notifySuccess();
                    LogUtil.log("XFExtRunnable","rptest --- get video thumb end name:"+name);
                    Log.e("XFExtRunnable","thumbtest - 总有视频  缩略图没有 小视频没有 - 最后也成功了！！！"+name);
                }
            }



        }else if(!url.contains("http")){
            LogUtil.log("XFExtRunnable","local jpg --- url:"+url);
            // For a missing local file this records 0, but unlike the video branch the size does
            // not decide success.
            size = fetchSize();

            Bitmap cutBitmap = decodeThumbnail(url,width,height);
            if (cutBitmap == null) {
                LogUtil.log("XFExtRunnable","cutBitmap == null");
                notifyFailed();
                return;
            }
            cachePath = cacheDir + File.separator + name + "+" + width + "x" + height;
            if (!saveBitmap(cutBitmap,cachePath,false)) {
                notifyFailed();
                return;
            }

            cutBitmap.recycle();
            notifySuccess();
        }else if(!isVideo){
            // Remote image branch: the image is downloaded to a temporary file, decoded and
            // cropped, saved under cachePath, and the temporary file is removed.
            String tmpoutpath = cacheDir + File.separator + name + "_tmbtmp_" + width + "x" + height;
            File outfile = new File(tmpoutpath);
            File parentFile = outfile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fos = null;
            InputStream is = null;

            try {

                if (outfile.exists()) {
                    //如果已经存在，先删除
                    outfile.delete();
                }
                // If the temporary file cannot be created, the task fails before any network
                // request.
                outfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                notifyFailed();
                return;
            }

            // Uses its own connection to url for the size, separate from the download below.
            size = fetchSize();
            HttpURLConnection conn = null;
            try {
                LogUtil.log("XFExtRunnable","rptest --- get picture thumb start:"+name);
                URL downloadURL = null;
                // Only the exact empty string selects the full image at url; any other thumbUrl is
                // downloaded instead.
                if("".equals(thumbUrl)){
                    downloadURL = new URL(url);
                    LogUtil.log("XFExtRunnable","rptest --- get picture thumb start:"+name+" use url:"+url);
                }else{
                    downloadURL = new URL(thumbUrl);
                    LogUtil.log("XFExtRunnable","rptest --- get picture thumb start:"+name+" use thumburl:"+thumbUrl);
                }
                conn = (HttpURLConnection) downloadURL.openConnection();
                fos = new FileOutputStream(tmpoutpath, true);//拿到输出留,用于写文件
                conn.setRequestProperty("User-Agent", "NetFox");
                conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                is = conn.getInputStream();

                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }


                // Decoding the downloaded file also serves as validation: content that is not an
                // image yields null and the task fails.
                Bitmap cutBitmap = decodeThumbnail(tmpoutpath, width, height);
                if (cutBitmap == null) {
                    LogUtil.log("XFExtRunnable","cutBitmap == null");
                    notifyFailed();
                    return;
                }
                cachePath = cacheDir + File.separator + name + "+" + width + "x" + height;
                if (!saveBitmap(cutBitmap,cachePath,false)) {
                    notifyFailed();
                    return;
                }

                outfile.delete();
                cutBitmap.recycle();
                LogUtil.log("XFExtRunnable","rptest --- get picture thumb end:"+name);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                notifyFailed();
                return;
            }catch (SocketTimeoutException e){
                LogUtil.log("XFExtRunnable","rptest --- time our exception:"+name);
                e.printStackTrace();
                notifyFailed();
                return;
            } catch (IOException e) {

                e.printStackTrace();
                notifyFailed();
                return;
            } finally {

                if (conn != null) {
                    Log.e("XFExtRunnable", "run finally? --- " + name);
                    conn.disconnect();
                }
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                if (fos != null)
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                    }
            }
            // Reached only when no return fired in the try, so the streams are already closed
            // before the listener hears of success.
            notifySuccess();
        }

    }

    /**
     * Includes url and cacheDir, which toRecordString and toJson leave out.
     */
    @Override
    public String toString() {
        return "XFExtRunnable{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", size=" + size  +
                ", path_dir_cache='" + cacheDir + '\'' +
                ", path_cache='" + cachePath + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
