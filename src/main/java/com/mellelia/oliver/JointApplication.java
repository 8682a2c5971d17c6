/*
 * Application class that starts ErrReport right after the base context attaches and initializes
 * the Play Games SDK in onCreate once the parent's setup has run. It also forwards xinitx0_0_00 to
 * xinitx1_0_00.
 */
package com.mellelia.oliver;

import android.content.Context;

import com.google.android.gms.games.PlayGamesSdk;
import com.mellelia.captain283.global.EntryApplication;

import util001.notification.ErrReport;

public class JointApplication extends EntryApplication
{
    @Override
    public void xinitx0_0_00()
    {
        xinitx1_0_00();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        ErrReport.start(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayGamesSdk.initialize(this);
    }
}
