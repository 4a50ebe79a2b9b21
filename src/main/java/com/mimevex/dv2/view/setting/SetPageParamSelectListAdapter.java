/*
 * Backs the choice list inside a parameter picker: each string in a JSON array becomes one text
 * row, and the row whose position equals the selected index is drawn in the main color. Both
 * setters replace the state and call notifyDataSetChanged, so the list redraws at once.
 */
package com.mimevex.dv2.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SetPageParamSelectListAdapter extends BaseAdapter {

    private final String TAG = "SetPageParamSelectListAdapter";

    private LayoutInflater inflater;
    /**
     * Scratch holder that is reassigned on every getView call; it carries no state from one row to
     * the next.
     */
    private ChildViewHolder childHolder;
    private Context context;

    private JSONArray lstParams;
    /**
     * Position of the highlighted row, starting at 0. A value outside 0 to count-1 highlights no
     * row.
     */
    private int indexSelected = 0;

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
        notifyDataSetChanged();
    }

    public SetPageParamSelectListAdapter(Context context, JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null array gives an empty list instead of failing.
        return lstParams == null ? 0 : lstParams.length() ;
    }

    /**
     * getView reads rows directly from lstParams, so no item object or id is handed out here.
     */
    public Object getItem(int index) {
        return null;
    }

    public long getItemId(int index) {
        return 0;
    }

    public View getView(int index, View convertView, ViewGroup parent) {

        childHolder = null;
        // A recycled row already holds its views in its tag, so findViewById runs only when a row
        // is first inflated.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setpageparamselect_item,null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = convertView.findViewById(R.id.item_txt);
            childHolder.item_divider = convertView.findViewById(R.id.item_divider);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildViewHolder)convertView.getTag();
        }

        if(lstParams != null && lstParams.length() > 0) {

            try {
                String strParam = lstParams.getString(index);
                childHolder.item_txt.setText(strParam);
                // The color is set back to black before the check because a recycled row may still
                // carry the highlight from another position.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.black));
                if(index == indexSelected){
                    childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_main));
                }
                childHolder.item_divider.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public static class ChildViewHolder {
        private TextView item_txt;
        private View item_divider;
    }
}
