/*
 * A ListView adapter that shows each string of a JSONArray as one row. The row at indexSelected is
 * drawn in color_main and all other rows in white. Both setters store their value and call
 * notifyDataSetChanged, which makes the ListView call getView again for the visible rows. getView
 * reuses recycled rows through a ChildViewHolder kept in each row's tag.
 */
package com.mimevex.dv2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ParamSelectListAdapter extends BaseAdapter {

    private final String TAG = "ParamSelectListAdapter";
    private Context context;
    /**
     * Null means an empty list: getCount returns 0 and no rows are bound.
     */
    private JSONArray lstParams = null;
    /**
     * Reassigned at the start of every getView call, so it only ever holds the holder of the row
     * currently being bound.
     */
    private ChildViewHolder childHolder;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted until setIndexSelected changes it; a value past
     * the end highlights no row.
     */
    private int indexSelected=0;

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
        notifyDataSetChanged();
    }

    public ParamSelectListAdapter(Context context,JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(null == lstParams) return 0;
        return lstParams.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its holder is stored as the tag. A recycled row already
        // carries its holder, so the findViewById lookups run once per row view.
        childHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.layout_paramselect_item,null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = convertView.findViewById(R.id.item_txt);
            childHolder.item_divider = convertView.findViewById(R.id.item_divider);
            convertView.setTag(childHolder);
        }else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        if(null != lstParams && lstParams.length()>0){
            try {
                childHolder.item_txt.setText(lstParams.getString(position));
                // The color is reset to white before the check because a recycled row may still
                // carry color_main from the position it showed earlier.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.white));
                if(position == indexSelected){
                    childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_main));
                }
                // The divider is hidden on every row that gets bound.
                childHolder.item_divider.setVisibility(View.GONE);
            } catch (JSONException e) {
                // The exception is only printed; the row then keeps whatever text it held before,
                // either from recycling or from the layout.
                e.printStackTrace();
            }
        }
        return convertView;
    }

    public static class ChildViewHolder{
        private TextView item_txt;
        private View item_divider;
    }
}
