/*
 * Supplies one zoomable PhotoView page per entry of a JSON file array and loads each image through
 * the Universal Image Loader singleton. Photo entries load their url directly. Any other type
 * needs a local thumbnail that arrives later: the first time a page is built, the adapter calls
 * W18DVToolApi.getFileExtInfos, and when the owning activity passes the result to addFileExt, the
 * live pages are rebuilt and load from the stored thumburl. Taps and the video button are reported
 * through ShowPhotoAdapterListener, which, like the array, is set before the pager asks for pages.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhotoAdapter extends PagerAdapter {
    private String TAG = "ShowPhotoAdapter";
    private JSONArray gListFile;
    /**
     * Latest extended info per file name, filled only through addFileExt.
     */
    private Map<String, JSONObject> gListFileExt;
    private String gPathDirLocal = "";
    private ImageLoader imageLoader;
    private Activity mContext;
    private LayoutInflater inflater;

    /**
     * Keeps only the newest object per name. notifyDataSetChanged, together with getItemPosition
     * returning POSITION_NONE, makes the pager rebuild its live pages so instantiateItem runs
     * again and finds the thumbnail.
     */
    public void addFileExt(String key, JSONObject jsObj) {
        if (gListFileExt == null)
            return;
        if (gListFileExt.containsKey(key)) {
            gListFileExt.remove(key);
        }
        gListFileExt.put(key, jsObj);
        notifyDataSetChanged();
    }

    public ShowPhotoAdapter(Activity context) {
        mContext = context;
        inflater = context.getLayoutInflater();
        gListFileExt = new HashMap<String, JSONObject>();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        if (gListFile == null)
            return 0;
        return gListFile.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated layout itself as the page key, so the key and the
        // view are the same object.
        return view.equals(o);
    }

    /**
     * Scratch fields that every instantiateItem call overwrites; the loading callbacks use only
     * the final locals spinner and btn_icon, not these fields.
     */
    JSONObject gTmpObj;
    JSONObject gTmpObjExt;
    String gTmpType;
    String gTmpName;
    String gTmpUrl;
    String gTmpThumbUrl;
    String gTmpVideoThumbUrl;
    String gTmpSecVideoUrl;
    File gTmpFileLocal;
    String gTmpLocalUrl;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GLog.d(TAG, "instantiateItem - position:" + position);
        View imageLayout = inflater.inflate(R.layout.layout_photo_item, container, false);
        PhotoView imageView = imageLayout.findViewById(R.id.image);
        final ProgressBar spinner = imageLayout.findViewById(R.id.loading);
        spinner.setTag(position);
        final Button btn_icon = imageLayout.findViewById(R.id.video_tag);
        btn_icon.setTag(position);
        btn_icon.setVisibility(View.GONE);

        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (gShowPhotoAdapterListener != null) {
                    gShowPhotoAdapterListener.onTapScreen();
                }
            }
        });

        if (gListFile != null && gListFile.length() > 0) {
            try {
                // A missing "type", "name" or "url" throws JSONException, which is caught, so the
                // page is still added but shows no image.
                gTmpObj = (JSONObject) gListFile.get(position);
                gTmpType = (String) gTmpObj.get("type");
                gTmpName = (String) gTmpObj.get("name");
                gTmpUrl = (String) gTmpObj.get("url");
                btn_icon.setVisibility(View.GONE);
                if (gTmpType.equals("photo")) {
                    gTmpThumbUrl = gTmpUrl;
                    if (!gTmpThumbUrl.contains("http") && !gTmpThumbUrl.contains("file://")) {
                        gTmpThumbUrl = "file://" + gTmpThumbUrl;
                    }
                } else {
                    if (gListFileExt != null && gListFileExt.containsKey(gTmpName)) {
                        gTmpObjExt = gListFileExt.get(gTmpName);
                        gTmpThumbUrl = gTmpObjExt.getString("thumburl");
                        gTmpThumbUrl = "file://" + gTmpThumbUrl;
                    } else {
                        // Without extended info, the spinner stays visible and no image is loaded
                        // yet. The optional thumbnail and secondary-video fields default to empty
                        // strings before the request is made.
                        spinner.setVisibility(View.VISIBLE);
                        gTmpThumbUrl = "";
                        if (gTmpObj.has("url_thumb_pic")) {
                            gTmpVideoThumbUrl = gTmpObj.getString("url_thumb_pic");
                        } else {
                            gTmpVideoThumbUrl = "";
                        }
                        if (gTmpObj.has("url_sec_video")) {
                            gTmpSecVideoUrl = gTmpObj.getString("url_sec_video");
                        } else {
                            gTmpSecVideoUrl = "";
                        }
                        // Runs on every rebuild of such a page until extended info for its name
                        // has arrived, so swiping back to it can send the request again.
                        W18DVToolApi.getFileExtInfos(640, 360, gTmpName, gTmpUrl, gTmpVideoThumbUrl, gTmpSecVideoUrl);
                    }
                }
                // An empty thumbnail URL means the page waits for addFileExt.
                if (!gTmpThumbUrl.equals("")) {
                    GLog.d(TAG, "position:" + position + " gTmpThumbUrl:" + gTmpThumbUrl);
                    imageLoader.displayImage(gTmpThumbUrl, imageView, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            GLog.d(TAG, "onLoadingStarted s:" + s);
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            String message = null;
                            // The reason text only goes to the log; the user sees a generic
                            // load-error toast.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            GLog.d(TAG, "onLoadingFailed() MSG:" + message);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.load_err), Toast.LENGTH_SHORT)
                                    .show();
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            GLog.d(TAG, "onLoadingComplete() s:" + s);
                            spinner.setVisibility(View.GONE);
                            // The video button appears only when the loaded URI, upper-cased,
                            // contains ".MP4".
                            if (s.toUpperCase().contains(".MP4")) {
                                btn_icon.setVisibility(View.VISIBLE);
                                btn_icon.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        if (gShowPhotoAdapterListener != null)
                                            gShowPhotoAdapterListener.onClickVideoBtn();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The same layout is returned as the page key that isViewFromObject and destroyItem use.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged rebuild all live pages rather
        // than keeping them.
        return PagerAdapter.POSITION_NONE;
    }

    public void setgListFile(JSONArray gListFile) {
        // Stored by reference; getCount reads its length on each call, so a null array gives zero
        // pages.
        this.gListFile = gListFile;
    }

    public void setgPathDirLocal(String gPathDirLocal) {
        this.gPathDirLocal = gPathDirLocal;
    }

    private ShowPhotoAdapterListener gShowPhotoAdapterListener = null;

    /**
     * onTapScreen fires on any tap on the photo, and onClickVideoBtn fires from the video button
     * on a loaded page.
     */
    public interface ShowPhotoAdapterListener {
        public void onTapScreen();

        public void onClickVideoBtn();
    }

    public void setgShowPhotoAdapterListener(ShowPhotoAdapterListener gShowPhotoAdapterListener) {
        this.gShowPhotoAdapterListener = gShowPhotoAdapterListener;
    }
}
