// Stand-in for the MoEngage analytics SDK, whose back end can't be had here.
package com.moengage.core.config;

/** The icons that the SDK's notifications show. */
public class NotificationConfig {
    public final int smallIcon;
    public final int largeIcon;

    public NotificationConfig(int smallIcon, int largeIcon) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
    }
}
