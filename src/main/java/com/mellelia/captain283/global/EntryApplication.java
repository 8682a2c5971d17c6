package com.mellelia.captain283.global;

import android.app.Application;
import android.content.Context;

import util001.framework.load;
import util001.notification.ErrReport;
import util001.notification.ErrUtil;

public class EntryApplication extends Application {

    public static Context mContext;

    //フレームワーク生成
    @Override
    protected void attachBaseContext(Context base) {
        // Must come before any use of this as a Context; runs earlier than onCreate and any
        // content provider.
        super.attachBaseContext(base);
        mContext = this;
        load.entry();
        ErrUtil.optMode = 0;
        ErrReport.start(this);
        xinitx0_0_00();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //追加処理用
    public void xinitx0_0_00() {
    }
}
