package com.mimevex.dv2.view.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;

/**
 * Settings page: shows the hardware version and camera space that LinkFragment stores on connect,
 * and the app version.
 */
public class SettingsFragment extends Fragment {
    private final String TAG = "SettingsFragment";

    public static String G_HARDWARE_VERSION = "";     // 设备硬件版本，连接成功时设置
    public static String G_LEFT_STORAGE = "0G/0G";    // 设备剩余/总容量，连接成功时设置

    /**
     * Cached across onCreateView calls, so the text view fields stay bound to this one view.
     */
    private View view;
    private TextView tv_hardware_version;
    private TextView tv_cam_remain_space;
    private TextView tv_version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same as LinkFragment: the inflated view is cached and detached from any old parent.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
            tv_hardware_version = view.findViewById(R.id.tv_hardware_version);
            tv_cam_remain_space = view.findViewById(R.id.tv_cam_remain_space);
            tv_version = view.findViewById(R.id.tv_version);
        }

        // A cached view may still sit in the container of an earlier onCreateView, and adding a
        // view that has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }

        // Refreshed on every creation, so values stored while the page was gone show up.
        refreshInfos();
        return view;
    }

    /**
     * 刷新显示的信息；页面尚未创建时不做任何事
     */
    public void refreshInfos() {
        GLog.d(TAG);
        if (view == null) return;
        tv_hardware_version.setText(G_HARDWARE_VERSION);
        tv_cam_remain_space.setText(G_LEFT_STORAGE);
        tv_version.setText(GlobalParams.getAPPVersion(view.getContext()));
    }
}
