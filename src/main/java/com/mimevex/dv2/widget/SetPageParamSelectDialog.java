/*
 * A centered option-list dialog backed by SetPageParamSelectListAdapter that reports a tag string
 * with each tapped index. One instance can serve several lists. The caller sets the tag with
 * setTag along with setLstParams and setTitleText. The callback then receives that tag with the
 * position, so it can tell which list the answer belongs to. The tag is read at click time, so it
 * must be set before the user taps.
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
import com.mimevex.dv2.view.setting.SetPageParamSelectListAdapter;

import org.json.JSONArray;

public class SetPageParamSelectDialog extends Dialog {

    private Context context;
    private TextView tv_title;
    private ListView lst_params;
    private SetPageParamSelectCallback callback;

    /**
     * 通过tag进行区分是哪一类的弹出列表
     */
    private String tag;

    private SetPageParamSelectListAdapter adapter;

    public SetPageParamSelectDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        initView();
    }

    public void setLstParams(JSONArray lstParams){
        if(adapter!=null){
            adapter.setLstParams(lstParams);
        }
    }

    public void setIndexSelected(int index){
        if(adapter!=null){
            adapter.setIndexSelected(index);
            // Scrolls the list so the selected position comes into view.
            lst_params.smoothScrollToPosition(index);
        }
    }

    public void setTitleText(String title){
        tv_title.setText(title);
    }

    private void initView(){
        setContentView(R.layout.layout_setpageparamselectdialog);

        lst_params = findViewById(R.id.lst_params);
        tv_title = findViewById(R.id.tv_title);

        // Created with a null list; what it shows before setLstParams is called depends on
        // SetPageParamSelectListAdapter.
        adapter = new SetPageParamSelectListAdapter(context,null);
        lst_params.setAdapter(adapter);

        Window window = getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        onWindowAttributesChanged(wlp);

        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(callback!=null){
                    // Sends the value setTag last stored, which is null if setTag was never
                    // called, together with the row position.
                    callback.respSelectedIndex(tag,i);
                }
            }
        });
    }

    public interface SetPageParamSelectCallback{
        void respSelectedIndex(String tag,int index);
    }

    /**
     * Replaces any earlier callback; passing null makes item clicks report nothing.
     */
    public void setSetPageParamSelectCallback(SetPageParamSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Overwrites the previous tag; changing it while the dialog is open changes what later clicks
     * report.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
