/*
 * A centered dialog that lists string options from a JSONArray through ParamSelectListAdapter and
 * reports the tapped position. setLstParams and setIndexSelected pass data to the adapter, which
 * redraws and colors the selected row. Item clicks reach ParamSelectCallback as a plain index. The
 * highlight does not move on a click, so the caller must call setIndexSelected to update it.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;

public class ParamSelectDialog extends Dialog {

    private Context context;
    private TextView tv_title;
    private ListView lst_params;
    private ParamSelectCallback callback;

    private ParamSelectListAdapter adapter;

    public ParamSelectDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        initView();
    }

    /**
     * Replaces the whole list; the adapter notifies the ListView so that the visible rows are
     * redrawn.
     */
    public void setLstParams(JSONArray lstParams){
        if(adapter!=null){
            adapter.setLstParams(lstParams);
        }
    }

    public void setIndexSelected(int index){
        if(adapter!=null){
            adapter.setIndexSelected(index);
            // Scrolls so the selected row comes into view, for example index 12 in a list longer
            // than the visible area.
            lst_params.smoothScrollToPosition(index);
        }
    }

    public void setTitleText(String title){
        tv_title.setText(title);
    }

    private void initView(){
        setContentView(R.layout.layout_paramselectdialog);

        lst_params = findViewById(R.id.lst_params);
        tv_title = findViewById(R.id.tv_title);

        // Created with no data, so getCount is 0 and the list is empty until setLstParams is
        // called.
        adapter = new ParamSelectListAdapter(context,null);
        lst_params.setAdapter(adapter);

        Window window = getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        onWindowAttributesChanged(wlp);

        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(callback!=null){
                    // i is the row position, which equals the element's index in the JSONArray
                    // last given to setLstParams.
                    callback.respSelectedIndex(i);
                }
            }
        });
    }

    public interface ParamSelectCallback{
        void respSelectedIndex(int index);
    }

    public void setParamSelectCallback(ParamSelectCallback callback) {
        this.callback = callback;
    }
}
