/*
 * Keeps the lock screen's time and date text current. initDateTime finds the two views and fills
 * them once. registerBrodCast adds a receiver that refills them on each minute tick and on clock
 * or time-zone changes, until unRegisterBrodCast removes it. initDateTime must come first, because
 * the receiver writes into the views it found.
 */
package com.dorsario.live.lockscreen.livelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.dorsario.live.lockscreen.R;

import java.util.Date;

public class HandleDynamicControler {

    public static HandleDynamicControler dynamic_instance = new HandleDynamicControler();

    private TextView mTime;

    private TextView mDate;

    private BroadcastReceiver mTimeReceiver;

    private HandleDynamicControler() {

    }

    public void initDateTime(Context context, View lockView) {
        mTime = lockView.findViewById(R.id.txt_time);
        mDate = lockView.findViewById(R.id.txt_date);
        showDateTime(context);
    }

    private void showDateTime(Context context) {
        Date now = new Date();
        mTime.setText(DateFormat.getTimeFormat(context).format(now));
        // The date is shown as full weekday, day number and full month name, such as "Monday, 3
        // March"; the time above follows the device's 12- or 24-hour setting.
        mDate.setText(DateFormat.format("EEEE, d MMMM", now));
    }

    public void registerBrodCast(Context context) {
        // A non-null receiver means one is already registered, so repeated calls add no second
        // one.
        if (mTimeReceiver != null)
            return;
        mTimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showDateTime(context);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // From Android 13 a runtime receiver must declare whether it is exported; these system
        // broadcasts still reach a non-exported one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mTimeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mTimeReceiver, intentFilter);
        }
    }

    public void unRegisterBrodCast(Context context) {
        if (mTimeReceiver == null)
            return;
        try {
            context.unregisterReceiver(mTimeReceiver);
        } catch (Exception e) {
        }
        // Cleared even when unregistering threw, so the next registerBrodCast registers afresh.
        mTimeReceiver = null;
    }
}
