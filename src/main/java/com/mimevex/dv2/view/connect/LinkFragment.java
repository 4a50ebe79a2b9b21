/*
 * Runs one device connection attempt from a connect button. A tap starts a device search, shows a
 * loading dialog the user cannot dismiss and arms a 15-second timeout message on gHandler. The
 * hosting activity then passes device replies as JSON into recvBrocast. A success reply checks the
 * device type, stores version and storage text in SettingsFragment's static fields and opens
 * PreviewActivity after a 2-second delay. A failure reply or the timeout shows a toast and opens
 * the system Wi-Fi settings a second later. isConnecting and isConnectSucc stop a second tap or a
 * repeated success reply from starting the work again.
 */
package com.mimevex.dv2.view.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.preview.PreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "LinkFragment";

    private Button btn_connect;// 连接按钮

    /**
     * True from a tap until the attempt succeeds or times out; while it is set, onClickConnect
     * returns at once, so repeated taps cannot start parallel searches.
     */
    private boolean isConnecting = false;
    /**
     * Set by the first success reply of an attempt so that later duplicates of that reply are
     * skipped; only a new tap clears it.
     */
    private boolean isConnectSucc = false;
    LoadingDialog dialog;
    ConfirmDialog overTmConfirmDialog;

    private final int MSG_CNT_SUCC = 0xA001;//连接成功
    private final int MSG_CNT_OVERTIME = 0xA002;//连接超时
    private final int MSG_GOTO_WIFISET = 0xA003;//去设置

    private View view;
    private ConnectMainFragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending watchdog and success messages need the activity, so they end with it.
        gHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is created
        // again, so the button setup and the activity lookup run only once.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_link, container, false);
            //获取上下文
            activity = (ConnectMainFragmentActivity) getActivity();

            btn_connect = view.findViewById(R.id.btn_connect);
            btn_connect.setOnClickListener(this);

            GLog.d(TAG, "activity:" + activity + " context:" + this.getContext());
        }

        //get parent and remove self from parent
        ViewGroup parent = (ViewGroup) view.getParent();
        // A reused view may still be attached to the container of an earlier call, and Android
        // allows a view only one parent, so it is detached before the framework adds it again.
        if (null != parent) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * 点击连接按钮
     */
    private void onClickConnect() {
        GLog.d(TAG);
        if (isConnecting) return;
        isConnecting = true;
        isConnectSucc = false;

        showLoadingDialog();

        W18DVToolApi.searchDevice();
        // The watchdog fires after 15 * 1000 = 15000 ms unless the success message removes it
        // first; a failure reply in recvBrocast sends the same code with no delay.
        gHandler.sendEmptyMessageDelayed(MSG_CNT_OVERTIME, 15 * 1000);
    }

    private void showLoadingDialog() {
        if (dialog == null) {
            // The dialog is not cancelable, so the user cannot leave it while the attempt is
            // running. Only the result of the attempt dismisses it.
            dialog = new LoadingDialog(activity, R.style.normal_dialog);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field makes the next showLoadingDialog build a new dialog rather than
            // show a dismissed one again.
            dialog = null;
        }
    }

    private void showOverTmDialog() {
        // Built once and reused until dismissOverTmDialog clears the field; unlike the loading
        // dialog, the user can cancel it.
        if (overTmConfirmDialog == null) {
            overTmConfirmDialog = new ConfirmDialog(activity, R.style.normal_dialog);
            overTmConfirmDialog.setCancelable(true);
            overTmConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
            overTmConfirmDialog.setContentTxt(getResources().getString(R.string.connect_overtime));
            overTmConfirmDialog.setConfirmText(getResources().getString(R.string.confirm));
            overTmConfirmDialog.setCancelText(getResources().getString(R.string.cancel));
            overTmConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOverTmDialog();
                }
            });
            overTmConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm sends the user to the system Wi-Fi settings and then closes the
                    // dialog.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    dismissOverTmDialog();
                }
            });
        }
        overTmConfirmDialog.show();
    }

    private void dismissOverTmDialog() {
        if (overTmConfirmDialog != null) {
            overTmConfirmDialog.dismiss();
            overTmConfirmDialog = null;
        }
    }

    private void goPreviewActivity() {
        Intent intent = new Intent(activity, PreviewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_connect) {
            onClickConnect();
        }
    }

    /**
     * 接收Activity分发的消息
     */
    public void recvBrocast(String msg) {
        try {
            // The message must be a JSON object with an integer "type"; bad JSON or a missing type
            // only prints the stack trace and leaves the attempt to the timeout.
            JSONObject mJsonRet = new JSONObject(msg);
            int type = mJsonRet.getInt("type");
            switch (type) {
                // Both of these types end the attempt at once through the timeout path, and that
                // path also removes the pending 15-second watchdog.
                case 12290:
                case 52993:
                    gHandler.sendEmptyMessage(MSG_CNT_OVERTIME);
                    break;
                case 53000:
                    if (isConnectSucc) break;
                    isConnectSucc = true;
                    isConnecting = false;
                    // The device is put in mode 4 while its info and card sizes are read; the
                    // delayed success message later switches it to mode 0.
                    W18DVToolApi.getDVCtrl().changeMode(4);

                    JSONObject jo = W18DVToolApi.getDevInfos();
                    // org.json's get throws JSONException when a key is missing, so a reply
                    // without one of these fields ends in the catch below; the casts require
                    // string values.
                    String producttype = (String) jo.get("producttype");
                    String softwareversion = (String) jo.get("softwareversion");
                    String devtype = (String) jo.get("devType");
    //              类型匹配V316，保证类型正确
                    if (!devtype.equals("V316")){
                        // Any device type other than "V316" is rejected: the watchdog is removed,
                        // the timeout text is shown and the device is disconnected, while
                        // isConnectSucc stays true until the next tap.
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                        dismissLoadingDialog();
                        ToastUtil.showToast(activity,getContext().getString(R.string.connect_overtime));
                        W18DVToolApi.disConnectDevice();
                        return;
                    }

                    // Rebuilt each time: product type "P" and software version "S" give "P_S", "P"
                    // alone gives "P_", and two empty values leave it empty.
                    SettingsFragment.G_HARDWARE_VERSION = "";
                    if (!producttype.equals("")){
                        SettingsFragment.G_HARDWARE_VERSION += producttype+"_";
                    }
                    if (!softwareversion.equals("")){
                        SettingsFragment.G_HARDWARE_VERSION += softwareversion;
                    }

                    long szFree = W18DVToolApi.getDVCtrl().getTFCardSizeLeft();
                    long szTotal = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    SettingsFragment.G_LEFT_STORAGE = "0G/0G";
                    // A total of zero or less keeps "0G/0G"; otherwise the free and total byte
                    // counts are formatted and joined as free/total.
                    if (szTotal <= 0) {
                        SettingsFragment.G_LEFT_STORAGE = "0G/0G";
                    }else {
                        SettingsFragment.G_LEFT_STORAGE = GlobalParams.fileSizeLongToString(szFree) + "/" + GlobalParams.fileSizeLongToString(szTotal);
                    }
                    //延后2秒处理连接成功
                    gHandler.sendEmptyMessageDelayed(MSG_CNT_SUCC, 2000);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler runs its messages on the looper of the thread that creates the
     * fragment, and every state change after a reply happens here.
     */
    Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CNT_SUCC: {
                    // Sets the device back to mode 0, removes the watchdog and closes the dialog
                    // before opening the preview, so a timeout cannot follow a success.
                    W18DVToolApi.getDVCtrl().changeMode(0);
                    if (gHandler.hasMessages(MSG_CNT_OVERTIME)) {
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                    }
                    ToastUtil.showToast(activity, getResources().getString(R.string.connect_success));
                    dismissLoadingDialog();
                    isConnecting = false;
                    goPreviewActivity();
                    break;
                }
                case MSG_CNT_OVERTIME: {
                    // Matters when this case was sent early from recvBrocast: without it the armed
                    // 15-second watchdog would run this case a second time.
                    if (gHandler.hasMessages(MSG_CNT_OVERTIME)) {
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                    }
                    ToastUtil.showToast(activity, getResources().getString(R.string.connect_overtime));
                    dismissLoadingDialog();
                    isConnecting = false;
                    // The Wi-Fi settings open 1 * 1000 = 1000 ms later, so the toast appears
                    // first.
                    gHandler.sendEmptyMessageDelayed(MSG_GOTO_WIFISET, 1 * 1000);
                    break;
                }
                case MSG_GOTO_WIFISET:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
            }
        }
    };
}
