/*
 * Application class that, as soon as its base context is attached, stores itself in the static
 * mContext, runs load.entry, sets ErrUtil.optMode to 0, starts ErrReport, and finally calls the
 * empty xinitx0_0_00 hook.
 */
package com.mellelia.captain283.global;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import util001.framework.load;
import util001.notification.ErrReport;
import util001.notification.ErrUtil;

public class EntryApplication extends MultiDexApplication {

    public static Context mContext;

    //フレームワーク生成
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned before the calls below, so mContext already holds the application while they
        // run.
        mContext = this;
        load.entry();
        ErrUtil.optMode = 0;
        ErrReport.start(this);
        // Runs last, after ErrReport has started, so any setup added here comes after error
        // reporting is on.
        xinitx0_0_00();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //追加処理用
    public void xinitx0_0_00() {
    }

    //追加処理用: a subclass's xinitx0_0_00 goes on here
    public void xinitx1_0_00() {
        Log.i("EntryApplication", "xinitx1_0_00");
    }
}
