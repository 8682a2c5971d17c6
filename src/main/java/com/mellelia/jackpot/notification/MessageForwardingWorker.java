/*
 * Rebuilds a Firebase RemoteMessage from a bundle held in a static field and passes it, with the
 * static link URI, to the Firebase C++ message writer. The work reports success whether or not
 * anything was written.
 */
package com.mellelia.jackpot.notification;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.MessageWriter;
import com.mellelia.jackpot.Log;

public class MessageForwardingWorker extends Worker {
    public static final String KEY_WORK_ID = "MessageForwardingWorkerID";
    /**
     * Not assigned in this class; doWork uses whatever value is present when it runs.
     */
    public static Bundle bundleData;
    public static Uri linkUri;

    public MessageForwardingWorker(
            Context context,
            WorkerParameters params)
    {
        super(context, params);
    }
    @Override
    public Result doWork()
    {
        Log.d("[doWork]");

        if( bundleData != null ) {
            RemoteMessage message = new RemoteMessage(bundleData);
            Log.d("message: " + message.toString());

            // Messages lacking a sender or message id are skipped without being written.
            if (message.getFrom() != null && message.getMessageId() != null) {
                MessageWriter messageWriter = MessageWriter.defaultInstance();
                Log.d("[writeMessage]");
                messageWriter.writeMessage(getApplicationContext(), message, true, linkUri);
            }
        }

        return Result.success();
    }
}
