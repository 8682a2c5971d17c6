// Stand-in for the launcher activity of Unity's build (see the class comment below).
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.mellelia.jackpot.notification.MessageForwardingWorker;

/**
 * Stand-in for the game's launcher activity, which Unity's build generates: it renders nothing.
 * Like Unity's, it sets UnityPlayer.currentActivity; like the game's messaging activity, it hands
 * the extras and link of the intent it was opened with to MessageForwardingWorker.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        Log.i("Unity", "UnityPlayerActivity created");
        forwardMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        forwardMessage(intent);
    }

    private void forwardMessage(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        MessageForwardingWorker.bundleData = intent.getExtras();
        MessageForwardingWorker.linkUri = intent.getData();
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(MessageForwardingWorker.class).build());
    }
}
