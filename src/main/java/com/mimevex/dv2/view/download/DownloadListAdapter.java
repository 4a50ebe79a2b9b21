/*
 * Backs a list view of download rows. Each row is a JSON object in lstParams, and the row's "name"
 * is the key for every piece of state. The name lists for success, failure and cancel, the size
 * map, and the single current download name, progress and speed are set from outside. Each setter
 * calls notifyDataSetChanged so that getView redraws the rows. A waiting row's cancel button runs
 * onClick, which adds that row's name to lstCancel, and callers read that list through
 * getLstCancel.
 */
package com.mimevex.dv2.view.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GlobalParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {

    private final String TAG = "DownloadListAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each element is read as an object with a "name" string, and the name links the row to the
     * status lists and to gListFileExt.
     */
    private JSONArray lstParams;
    private List<String> lstSucc;
    private List<String> lstFail;
    private List<String> lstCancel;
    /**
     * Maps a file name to an object whose "size" long is shown in the row, and a name with no
     * entry shows an empty size.
     */
    private Map<String, JSONObject> gListFileExt;
    /**
     * Only one row at a time can show live progress: the row whose name equals downloadedName and
     * that has no final status yet.
     */
    private String downloadedName;
    private float downloadedProgress;
    private float downloadedSpeed;
    private ChildViewHolder childHolder;


    public void setgListFileExt(Map<String, JSONObject> gListFileExt) {
        this.gListFileExt = gListFileExt;
        notifyDataSetChanged();
    }

    /**
     * Status is matched by name, so rows that share a name all show the same status.
     */
    public void addListSucc(String name) {
        lstSucc.add(name);
        notifyDataSetChanged();
    }

    public void addListFail(String name) {
        lstFail.add(name);
        notifyDataSetChanged();
    }

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    /**
     * The status lists and the size map start empty, so every row shows "waiting" until a status
     * or a current download is set.
     */
    public DownloadListAdapter(Context context, JSONArray _lstParams) {
        this.context = context;
        lstParams = _lstParams;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lstSucc = new ArrayList<String>();
        lstFail = new ArrayList<String>();
        lstCancel = new ArrayList<String>();
        gListFileExt = new HashMap<String, JSONObject>();
    }


    @Override
    public int getCount() {
        // A null array gives zero rows, so getView is not called and the null checks further down
        // are never reached in that case.
        if (lstParams == null) {
            return 0;
        } else {
            return lstParams.length();
        }
    }

    @Override
    public Object getItem(int i) {
        if (lstParams == null) {
            return null;
        } else {
            try {
                // JSONArray.get throws on an index out of range, and that case returns null here
                // instead of reaching the caller.
                return lstParams.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 设置下载的文件名
     *
     * @param downloadedName
     */
    public void setDownloadedName(String downloadedName) {
        this.downloadedName = downloadedName;
        notifyDataSetChanged();
    }

    /**
     * 设置文件下载进度
     *
     * @param downloadedProgress
     */
    public void setDownloadedProgress(float downloadedProgress) {
        this.downloadedProgress = downloadedProgress;
        notifyDataSetChanged();
    }
    /**
     * 设置文件下载速度
     *
     * @param downloadedSpeed
     */
    public void setDownloadedSpeed(float downloadedSpeed) {
        this.downloadedSpeed = downloadedSpeed;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // childHolder and the gTmp* fields are scratch state that each getView call overwrites.
        // They hold nothing between rows.
        childHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.layout_downloadlist_item, null);
            childHolder = new ChildViewHolder();
            childHolder.item_file_name = convertView.findViewById(R.id.item_file_name);
            childHolder.item_file_size = convertView.findViewById(R.id.item_file_size);
            childHolder.item_status = convertView.findViewById(R.id.item_status);
            childHolder.item_progress = convertView.findViewById(R.id.item_progress);
            childHolder.item_cancel = convertView.findViewById(R.id.item_cancel);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // With a null or empty array the recycled view is returned unchanged.
        if (lstParams != null && lstParams.length() > 0) {
            try {
                gTmpObj = lstParams.getJSONObject(i);
                gTmpName = gTmpObj.getString("name");
                childHolder.item_file_name.setText(gTmpName);
                // The size is shown only when extra data exists for this name. Otherwise the size
                // text is cleared.
                gTmpObjExt = gListFileExt.get(gTmpName);
                if (gTmpObjExt != null) {
                    gTmpSize = gTmpObjExt.getLong("size");
                    childHolder.item_file_size.setText(GlobalParams.fileSizeLongToString(gTmpSize));
                } else {
                    childHolder.item_file_size.setText("");
                }
                // The checks run in a fixed order of precedence: success, then failure, then
                // cancel, then the current download, then waiting. For example, a name that is in
                // both lstSucc and lstCancel shows success.
                if (lstSucc.contains(gTmpName)) {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    childHolder.item_progress.setProgress(100);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                            context.getResources().getString(R.string.download_success));
                } else if (lstFail.contains(gTmpName)) {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    childHolder.item_progress.setProgress(0);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                            context.getResources().getString(R.string.download_fail));
                } else if (lstCancel.contains(gTmpName)) {
                    childHolder.item_cancel.setVisibility(View.GONE);
                    childHolder.item_progress.setProgress(0);
                    childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                            context.getResources().getString(R.string.download_cancel));
                } else {
                    if (downloadedName != null && downloadedName.equals(gTmpName)) {
                        childHolder.item_cancel.setVisibility(View.GONE);
                        // downloadedProgress is treated as a fraction, so 0.456 becomes 45 after
                        // the int cast truncates it.
                        childHolder.item_progress.setProgress((int) (downloadedProgress * 100));
                        // The multiply by 100 and the later divide by 100 cancel out, so the value
                        // is downloadedSpeed / 1048576. For example, 1572864 gives 1.5.
                        gTmpSpeed = (float) ((downloadedSpeed * 100f / (1024.0 * 1024.0 * 100)));
                        // Rounds to two decimals. For example, 1000000 / 1048576 ≈ 0.9537, which
                        // goes to round(95.37) = 95 and then to 0.95, shown as "0.95M/s".
                        gTmpSpeedStr = (Math.round(gTmpSpeed * 100) / 100f) + "";
                        childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                                context.getResources().getString(R.string.downloading) + " " + gTmpSpeedStr + "M/s");
                    } else {
                        childHolder.item_cancel.setVisibility(View.VISIBLE);
                        // The position is stored on the button so that onClick can find the row's
                        // name, because one listener (the adapter) serves all rows.
                        childHolder.item_cancel.setOnClickListener(this);
                        childHolder.item_cancel.setTag(i);
                        childHolder.item_progress.setProgress(0);
                        childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                                context.getResources().getString(R.string.download_waiting));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_cancel) {
            // The tag is the boxed row index set in getView, and only waiting rows get a visible
            // button with a fresh tag.
            int clickBtnPos = (int) view.getTag();
            try {
                String name = lstParams.getJSONObject(clickBtnPos).getString("name");
                // This only records the name. The row switches to "cancel" on the next redraw, and
                // whatever reads getLstCancel decides what cancelling means.
                lstCancel.add(name);
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<String> getLstCancel() {
        // Returns the adapter's own list rather than a copy, so changes the caller makes show up
        // in the rows on the next redraw.
        return lstCancel;
    }

    private long gTmpSize;
    private String gTmpName;
    private String gTmpSpeedStr;
    private float gTmpSpeed;
    private JSONObject gTmpObj;
    private JSONObject gTmpObjExt;


    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ChildViewHolder {
        private TextView item_file_name;
        private TextView item_file_size;
        private TextView item_status;
        private ProgressBar item_progress;
        private Button item_cancel;
    }

}
