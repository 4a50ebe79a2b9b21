/*
 * Shows three pages (link, file, settings) in a pager whose page is chosen only through a radio
 * group, not by swiping. Each radio id maps to a fixed page index, and choosing the file or
 * settings page also asks that fragment to refresh. While the activity is started, it listens for
 * a broadcast action and passes the broadcast's message text to the link and file fragments.
 */
package com.mimevex.dv2.view.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.widget.MFragmentPagerAdapter;
import com.mimevex.dv2.widget.MSlideViewPager;

import java.util.ArrayList;

public class ConnectMainFragmentActivity extends FragmentActivity
        implements RadioGroup.OnCheckedChangeListener {
    private final String TAG = "ConnectMainFragmentActivity";

    private RadioGroup group;
    private RadioButton[] radioButtons;

    private BroadcastReceiver gBroadcastReceiver;

    private LinkFragment linkFragment;
    private FileFragment fileFragment;
    private SettingsFragment settingsFragment;

    private MFragmentPagerAdapter frAdapter;
    private ArrayList<Fragment> fragmentsList;
    private MSlideViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect);

        initView();
    }

    private void initView() {
        GLog.d(TAG, "initView()");
        group = this.findViewById(R.id.cnt_radio);
        group.setOnCheckedChangeListener(this);
        // Button order matches the fragment order below, so index 0 is the link button and page.
        radioButtons = new RadioButton[]{
                this.findViewById(R.id.cnt_btn_link),
                this.findViewById(R.id.cnt_btn_file),
                this.findViewById(R.id.cnt_btn_settings)
        };

        linkFragment = new LinkFragment();
        fileFragment = new FileFragment();
        settingsFragment = new SettingsFragment();

        // List position is the page index that onCheckedChanged selects: 0 link, 1 file, 2
        // settings.
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(linkFragment);
        fragmentsList.add(fileFragment);
        fragmentsList.add(settingsFragment);

        pager = findViewById(R.id.cnt_viewpager);
        // With three pages, a limit of three keeps every fragment attached while moving between
        // pages, so the fields above stay usable for refresh and broadcast calls.
        pager.setOffscreenPageLimit(3);
        pager.enabled = false; // disable swiping between pages
        frAdapter = new MFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        pager.setAdapter(frAdapter);

        pager.setCurrentItem(0);
        // Checking the button also fires onCheckedChanged for the link id, which selects page 0
        // again.
        radioButtons[0].setChecked(true); // start on the link page
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The file page refreshes after it becomes current, while the settings page refreshes
        // before it is shown.
        if (checkedId == R.id.cnt_btn_link) {
            pager.setCurrentItem(0);
        } else if (checkedId == R.id.cnt_btn_file) {
            pager.setCurrentItem(1);
            fileFragment.refreshPage();
        } else if (checkedId == R.id.cnt_btn_settings) {
            settingsFragment.refreshInfos();
            pager.setCurrentItem(2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so messages are forwarded only between start and stop.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        // The null check lets a second stop pass harmlessly, and clearing the field makes the next
        // start build a new receiver.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getStringExtra returns null when the extra is absent, and that null is
                    // passed on unchanged; the settings fragment never gets these messages.
                    String string = intent.getStringExtra("rtnMsg");
                    linkFragment.recvBrocast(string);
                    fileFragment.recvBrocast(string);
                    GLog.d(TAG, string);
                }
            };
        }

        // Only broadcasts with this exact action reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // the receiver must state whether it accepts broadcasts from outside the application
        this.registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
