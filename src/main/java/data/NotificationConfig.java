package data;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smart.app.gameToOverseas.notification.NotificationServiceDatas;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import log.Logger;

/**
 * The notification groups of the bundled notification file.
 */
public class NotificationConfig {

    static final String NOTIFICATION_FILE = "notification.json";

    public static volatile NotificationServiceDatas instance = new NotificationServiceDatas();

    /**
     * Reads the notification file on the caller's thread. A missing or unreadable file leaves the
     * list as it was. A bean's event bundle is not part of the file.
     */
    public static void init(Context context) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz == Bundle.class;
            }
        }).create();
        try (Reader reader = new InputStreamReader(context.getAssets().open(NOTIFICATION_FILE), StandardCharsets.UTF_8)) {
            instance = gson.fromJson(reader, NotificationServiceDatas.class);
        } catch (Exception e) {
            Logger.error("NotificationConfig", "init " + NOTIFICATION_FILE, e);
        }
    }
}
