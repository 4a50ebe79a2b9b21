/*
 * Draws each settings row from a JSON object's "name", "type", "tag" and optional "values" fields,
 * with the setting's current value read from the device controller beside the name. getItem hands
 * the same row objects to SettingActivity's click handling. Every redraw reads the device values
 * again, so notifyDataSetChanged is enough to show new values.
 */
package com.mimevex.dv2.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GlobalParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingListAdapter extends BaseAdapter {

    private final String TAG = "SettingListAdapter";

    private LayoutInflater inflater;
    private ChildViewHolder childHolder;
    private Context context;

    private JSONArray lstParams;

    /**
     * Scratch fields that every getView call overwrites; they hold only the last bound row's data
     * and carry nothing from one row to the next.
     */
    private JSONObject mTmpObj;
    private String mTmpName;
    private int mTmpType;
    private String mTmpTag;
    private JSONArray mTmparyValues;
    private int mTmpValuesIndex;
    private String mTmpValuesIndexStr;

    private long mSizeLeft;
    private long mSizeTotal;

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public SettingListAdapter(Context context, JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        if(lstParams != null && lstParams.length() > 0){
            return lstParams.length() ;
        }
        return 0;
    }

    public Object getItem(int index) {
        // Returns the row's JSONObject, or null when the list is empty or the entry at that index
        // is missing or is not an object.
        if(lstParams != null && lstParams.length() > 0){
            try {
                return lstParams.getJSONObject(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public long getItemId(int index) {
        return 0;
    }

    public View getView(int index, View convertView, ViewGroup parent) {

        childHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.layout_settinglist_item,null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = convertView.findViewById(R.id.item_txt);
            childHolder.item_param = convertView.findViewById(R.id.item_param);
            childHolder.item_divider = convertView.findViewById(R.id.item_divider);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildViewHolder)convertView.getTag();
        }

        if(lstParams != null && lstParams.length() > 0) {

            try {

                mTmpObj = lstParams.getJSONObject(index);

                mTmpName = mTmpObj.getString("name");
                mTmpType = mTmpObj.getInt("type");
                mTmpTag = mTmpObj.getString("tag");
                mTmparyValues = mTmpObj.optJSONArray("values");
                childHolder.item_txt.setText(mTmpName);
                // The color is set back to black first because a recycled row may still be gray
                // from an unsupported setting.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.black));
                // Card rows show free over total space, each formatted by
                // GlobalParams.fileSizeLongToString. A total of zero or below is printed as the
                // fixed text 0G/0G without formatting.
                if(mTmpTag.equals("tfcard_info") || mTmpTag.equals("ml_device_deviceinfo_sd")){
                    mSizeLeft = W18DVToolApi.getDVCtrl().getTFCardSizeLeft();
                    mSizeTotal = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    if(mSizeTotal <= 0){
                        childHolder.item_param.setText("0G/0G");
                    }else {
                        childHolder.item_param.setText(GlobalParams.fileSizeLongToString(mSizeLeft) + "/" + GlobalParams.fileSizeLongToString(mSizeTotal));
                    }
                }else {
                    // Type 2 rows have no value to show.
                    if(mTmpType == 2){
                        childHolder.item_param.setText("");
                    }else {
                        mTmpValuesIndex = W18DVToolApi.getDVCtrl().getSetValue(mTmpTag);
                        if (mTmpType == 1) {
                            // Any value other than 1, including a negative unsupported result,
                            // reads as Off.
                            if(mTmpValuesIndex == 1){
                                childHolder.item_param.setText("On");
                            }else{
                                childHolder.item_param.setText("Off");
                            }
                        } else {
                            // The device value is an index into the row's "values" array: for
                            // example, values ["A","B","C"] with index 2 shows C. A negative index
                            // grays the name and blanks the value.
                            if (mTmpValuesIndex >= 0) {
                                mTmpValuesIndexStr = mTmparyValues.getString(mTmpValuesIndex);
                                childHolder.item_param.setText(mTmpValuesIndexStr);
                            } else {
                                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_gray));
                                childHolder.item_param.setText("");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public static class ChildViewHolder {
        private TextView item_txt;
        private TextView item_param;
        private View item_divider;
    }
}
