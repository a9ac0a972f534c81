// Stand-in for the MoEngage analytics SDK, whose back end can't be had here: the default
// instance keeps in memory what the app tracks, where a test can read it, instead of sending it.
package com.moengage.core;

import android.app.Application;
import android.util.Log;

import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEngage {
    public static final String TAG = "MoEngage";
    private static MoEngage defaultInstance;

    public final Application application;
    public final String appId;
    public final DataCenter dataCenter;
    public final NotificationConfig notificationConfig;
    public final LogConfig logConfig;
    /** Each tracked event: its name and its properties. */
    public final List<Map.Entry<String, Properties>> events = new ArrayList<>();
    /** The user's attributes, by name. */
    public final Map<String, Object> userAttributes = new LinkedHashMap<>();

    private MoEngage(Builder builder) {
        application = builder.application;
        appId = builder.appId;
        dataCenter = builder.dataCenter;
        notificationConfig = builder.notificationConfig;
        logConfig = builder.logConfig;
    }

    public static void initialiseDefaultInstance(MoEngage moEngage) {
        defaultInstance = moEngage;
        Log.i(TAG, "Initialised " + moEngage.appId + " on " + moEngage.dataCenter);
    }

    /** The instance that the helpers record to; null before initialisation. */
    public static MoEngage getDefaultInstance() {
        return defaultInstance;
    }

    public static class Builder {
        private final Application application;
        private final String appId;
        private final DataCenter dataCenter;
        private NotificationConfig notificationConfig;
        private LogConfig logConfig;

        public Builder(Application application, String appId, DataCenter dataCenter) {
            this.application = application;
            this.appId = appId;
            this.dataCenter = dataCenter;
        }

        public Builder configureNotificationMetaData(NotificationConfig notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        public Builder configureLogs(LogConfig logConfig) {
            this.logConfig = logConfig;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
