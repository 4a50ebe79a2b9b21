/*
 * Shows the device's settings as a list and turns taps into device commands through W18DVToolApi's
 * controller. onCreate builds the row data and SettingListAdapter draws it. A tap goes through
 * onItemClickOption to a direct action, a confirm dialog, or a SetPageParamSelectDialog whose
 * choice reaches reqParamSet. Each command puts up a loading dialog. Replies arrive as broadcasts,
 * which the receiver turns into Handler messages that refresh the list, close the dialog or leave
 * the screen; the receiver is registered only between onStart and onStop.
 */
package com.mimevex.dv2.view.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.preview.PreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;
import com.mimevex.dv2.widget.SetPageParamSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

    private final String TAG = "SettingActivity";

    Button btn_back;

    ListView lst_setting;
    SettingListAdapter adapter;

    /**
     * Each dialog field here holds at most one live dialog: its show method dismisses and drops
     * any earlier instance before building a new one, and its dismiss method sets the field to
     * null.
     */
    LoadingDialog dialog;
    ConfirmDialog gDialogConfirmReset;
    ConfirmDialog gDialogConfirmFormat;
    SetPageParamSelectDialog gSetParamDialog;
    /**
     * Set when first registered and cleared on unregister. The null guard matters because the
     * device-lost path and onStop can both unregister, and unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private BroadcastReceiver gBroadcastReceiver;

    /**
     * Message codes for gHandler; the broadcast receiver posts these instead of touching views
     * itself.
     */
    private final int MSG_UPDATE_LIST = 0xA001;
    private final int MSG_LOADING_SHOW = 0xA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_DEVICE_LOST = 0xA006;
    /**
     * Created with no Looper argument while the activity is constructed, so it binds to the main
     * thread's Looper and all its cases run on the UI thread.
     */
    Handler gHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Redrawing makes SettingListAdapter.getView query the device again for each
                // visible row's value, so a confirmed change appears; it also ends the wait
                // started by showLoadingDialog.
                case MSG_UPDATE_LIST:{
                    adapter.notifyDataSetChanged();
                    dismissLoadingDialog();
                }break;

                case MSG_LOADING_SHOW:{
                    showLoadingDialog();
                }break;
                case MSG_LOADING_DISMISS:{
                    dismissLoadingDialog();
                }break;

                // Unregistering here stops further broadcasts from reaching this screen while it
                // finishes; the later onStop call then finds the field null and skips.
                case MSG_DEVICE_LOST:{
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    ToastUtil.showToast(SettingActivity.this,getResources().getString(R.string.device_lost));
                    finish();
                }break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        lst_setting = findViewById(R.id.lst_settings);
        // Rows arrive either as a flat array of row objects or, when the first element is itself
        // an array, as a nested array that is flattened below.
        JSONArray settingData = W18DVToolApi.getAllSetData();
        try {
            // per-mode setting lists: merge the current mode's list with the shared list at index 8
            if(settingData.get(0) instanceof JSONArray){
                // For example, with nine nested lists and current mode 2, values becomes the rows
                // of list 2 followed by those of list 8. With fewer than nine lists only the
                // mode's rows remain, and a mode index past the end adds none.
                JSONArray values = new JSONArray();
                int size = settingData.length();
                int nowMode = W18DVToolApi.getDVCtrl().getCurMode();
                if(size > nowMode){
                    JSONArray modeValues = (JSONArray) settingData.get(nowMode);
                    for(int i=0;i<modeValues.length();i++){
                        values.put(modeValues.get(i));
                    }
                }
                if(size >= 9){
                    JSONArray sharedValues = (JSONArray) settingData.get(8);
                    for(int i=0;i<sharedValues.length();i++){
                        values.put(sharedValues.get(i));
                    }
                }

                settingData = values;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new SettingListAdapter(this,settingData);
        lst_setting.setAdapter(adapter);

        lst_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.d(TAG,"onItemClick position:" + position);
                onItemClickOption(position);
            }
        });
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means device replies are handled only
        // while the screen is visible.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as btn_back: it starts PreviewActivity and finishes
        // this activity. super.onKeyDown is not called for this key.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:{
                Intent intent = new Intent(SettingActivity.this,PreviewActivity.class);
                startActivity(intent);
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            Intent intent = new Intent(SettingActivity.this,PreviewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up the row object for the tapped position and dispatches first on its tag, then on its
     * type.
     */
    private void onItemClickOption(int position){

        try {
            JSONObject obj = (JSONObject) adapter.getItem(position);
            String name = obj.getString("name");
            JSONArray values = obj.optJSONArray("values");
            String tag = obj.getString("tag");

            // Tags are checked before "type" is read, so these action rows are handled whatever
            // their type. The card-info row only displays data and ignores taps.
            if(tag.equals("tfcard_info")){
                return;
            }else if(tag.equals("date_time") || tag.equals("ml_device_time_config")){
                // The success toast appears right after the sync call; it does not wait for any
                // reply from the device.
                W18DVToolApi.getDVCtrl().syncDeviceTime();
                ToastUtil.showToast(SettingActivity.this,getResources().getString(R.string.set_success));
                return;
            }else if(tag.equals("format") || tag.equals("ml_device_format")){
                showConfirmFormatDialog();
                return;
            }else if(tag.equals("reset") || tag.equals("ml_device_resetfactory")){
                showConfirmResetDialog();
                return;
            }

            // Type 1 rows are on/off switches whose choices are built here, so index 0 means Off
            // and 1 means On. Type 0 rows offer their own "values" array. Any other type, such as
            // 2, does nothing on tap.
            int type = obj.getInt("type");
            switch (type){
                case 1:{
                    JSONArray onOff = new JSONArray();
                    onOff.put("Off");
                    onOff.put("On");
                    int curVal = W18DVToolApi.getDVCtrl().getSetValue(tag);
                    // A negative current value from getSetValue is taken to mean the setting is
                    // unsupported, so no dialog opens.
                    if(curVal < 0){
                        ToastUtil.showToast(SettingActivity.this,getResources().getString(R.string.device_not_support));
                    }else {
                        showSetParamDialog(name, tag, onOff, curVal);
                    }
                }break;

                case 0:{
                    int curVal = W18DVToolApi.getDVCtrl().getSetValue(tag);
                    if(curVal < 0){
                        ToastUtil.showToast(SettingActivity.this,getResources().getString(R.string.device_not_support));
                    }else {
                        showSetParamDialog(name, tag, values, curVal);
                    }
                }break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new picker each time with the current value preselected. The chosen index comes
     * back with the tag through the callback, which closes the picker before sending the change.
     */
    private void showSetParamDialog(String title,String tag,JSONArray lstParams,int curSelected){

        if(gSetParamDialog != null){
            if(gSetParamDialog.isShowing()){
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
        gSetParamDialog = new SetPageParamSelectDialog(SettingActivity.this, R.style.normal_dialog);
        gSetParamDialog.setTitleText(title);
        gSetParamDialog.setTag(tag);
        gSetParamDialog.setLstParams(lstParams);
        gSetParamDialog.setIndexSelected(curSelected);
        gSetParamDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String tag,int index) {
                dismissSetParamDialog();
                reqParamSet(tag,index);
            }
        });
        gSetParamDialog.show();

    }

    private void dismissSetParamDialog(){

        if(gSetParamDialog != null){
            if(gSetParamDialog.isShowing()){
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }

    }

    private void reqParamSet(String tag,int index){

        // For the wireless row, only choice 0 sends a command, through setWifiOff; any other
        // choice sends nothing and shows no loading dialog. All other tags send the chosen index
        // itself as the new value.
        if(tag.equals("ml_device_wireless")){
            if(index == 0){
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().setWifiOff();
            }
        }else {
            showLoadingDialog();
            W18DVToolApi.getDVCtrl().setSetValue(tag, index);
        }
    }

    /**
     * Replaces any open loading dialog and makes it non-cancelable. It posts MSG_LOADING_DISMISS
     * 10000 ms (1000 * 10) ahead, so the dialog closes even if no reply broadcast arrives.
     */
    private void showLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(SettingActivity.this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 1000 * 10);
    }

    private void dismissLoadingDialog() {
        // Removing the pending timeout means a timeout left over from this wait cannot later close
        // a dialog shown for the next command.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns the app name, two spaces, "V" and the package's versionName. If the package lookup
     * throws, it returns the empty starting string.
     */
    private String getVersionName(){
        String versionName = "";

        try {
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(),0);
            versionName = pi.versionName;
            versionName = getResources().getString(R.string.app_name) + "  V" + versionName ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Asks before resetting the device. Only the confirm button closes this dialog, shows the
     * loading dialog and sends resetDevice; cancel just closes the dialog.
     */
    private void showConfirmResetDialog(){

        if(gDialogConfirmReset != null){
            if(gDialogConfirmReset.isShowing()){
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
        gDialogConfirmReset = new ConfirmDialog(SettingActivity.this,R.style.normal_dialog);
        gDialogConfirmReset.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmReset.setContentTxt(getResources().getString(R.string.makesure_reset));
        gDialogConfirmReset.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmReset.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmReset.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
            }
        });
        gDialogConfirmReset.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();

                showLoadingDialog();
                W18DVToolApi.getDVCtrl().resetDevice();
            }
        });
        gDialogConfirmReset.show();
    }

    private void dismissConfirmResetDialog(){
        if(gDialogConfirmReset !=null){
            if(gDialogConfirmReset.isShowing()){
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
    }

    /**
     * Same flow as the reset confirmation, except that the confirm button sends formatDeviceCard.
     */
    private void showConfirmFormatDialog(){

        if(gDialogConfirmFormat != null){
            if(gDialogConfirmFormat.isShowing()){
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
        gDialogConfirmFormat = new ConfirmDialog(SettingActivity.this,R.style.normal_dialog);
        gDialogConfirmFormat.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmFormat.setContentTxt(getResources().getString(R.string.makesure_format));
        gDialogConfirmFormat.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmFormat.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmFormat.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
            }
        });
        gDialogConfirmFormat.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();

                showLoadingDialog();
                W18DVToolApi.getDVCtrl().formatDeviceCard();
            }
        });
        gDialogConfirmFormat.show();

    }

    private void dismissConfirmFormatDialog(){

        if(gDialogConfirmFormat != null){
            if(gDialogConfirmFormat.isShowing()){
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }

    }

    private void unregisterBroadcastReceiver(){
        if(gBroadcastReceiver!=null){
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver=null;
        }
    }

    /**
     * Builds the receiver once and registers it for the "W18RTNMSG" action. Each broadcast carries
     * a JSON string in the "rtnMsg" extra, and its "type" field selects the reaction.
     */
    private void registerBroadcastReceiver(){
        if(gBroadcastReceiver==null){
            gBroadcastReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        // Malformed JSON makes the JSONObject constructor throw JSONException. It
                        // is caught, so the broadcast is only logged.
                        JSONObject json = new JSONObject(rtnMsg);
                        int msgType = json.getInt("type");
                        // Types 8196 and 49163 take the device-lost path and close the screen.
                        // Types 49162 and 53000 refresh the list and clear the loading dialog. Any
                        // other type is only logged.
                        switch (msgType){
                            case 8196:
                            case 49163:{
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                            }break;

                            case 49162:
                            case 53000:{
                                GLog.d(TAG,"now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                gHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                            }break;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG,rtnMsg);
                }
            };
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(gBroadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED);

    }
}
