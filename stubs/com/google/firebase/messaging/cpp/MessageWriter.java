// Stand-in for Firebase's C++ (Unity) messaging layer (see the class comment below).
package com.google.firebase.messaging.cpp;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for Firebase's C++ (Unity) messaging layer, which no registry serves: it appends each
 * message it is given, as one JSON line, to the file in the app's files dir that the game reads
 * (MESSAGES_FILE).
 */
public class MessageWriter {
    public static final String MESSAGES_FILE = "firebase_messages.jsonl";
    private static final MessageWriter instance = new MessageWriter();

    public static MessageWriter defaultInstance() {
        return instance;
    }

    public synchronized void writeMessage(Context context, RemoteMessage message, boolean notificationOpened, Uri linkUri) {
        try {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            JSONObject json = new JSONObject()
                    .put("from", message.getFrom())
                    .put("message_id", message.getMessageId())
                    .put("data", data)
                    .put("notification_opened", notificationOpened)
                    .put("link", linkUri == null ? JSONObject.NULL : linkUri.toString());
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), MESSAGES_FILE), true)) {
                writer.write(json + "\n");
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("message not written", e);
        }
    }
}
