/*
 * A broadcast receiver that stores an activity through setActivity and declares a builder field,
 * but whose onReceive does nothing, so a delivered broadcast has no effect.
 */
package com.talsara.screens.error;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsara.dialogs.ErrorDialog;

public class NetworkStateReceiver extends BroadcastReceiver {

    private ErrorDialog.Builder mBuilder;
    private Activity mActivity;

    public NetworkStateReceiver(){
        super();
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
