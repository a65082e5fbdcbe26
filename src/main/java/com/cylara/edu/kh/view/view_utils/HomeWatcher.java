/*
 * Turns the system's dialog-closing broadcast into Home and long-Home callbacks. startWatch must
 * run for any callback to arrive; the listener can be set before or after it.
 */
package com.cylara.edu.kh.view.view_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylara.edu.kh.repositories.callback_listener.OnHomePressListener;

/**
 * Tells Home presses apart by the reason of the system's ACTION_CLOSE_SYSTEM_DIALOGS broadcast:
 * "homekey" is a press of Home, "recentapps" a long press.
 */
public class HomeWatcher {
    private Context mContext;
    private OnHomePressListener mListener;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // Each call registers a new receiver and keeps no reference to it, so a second call makes
        // every press reach the listener twice.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // The listener is read when the broadcast arrives, so one set later is still used.
                if (mListener == null || reason == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
