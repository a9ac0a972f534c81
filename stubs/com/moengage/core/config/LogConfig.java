// Stand-in for the MoEngage analytics SDK, whose back end can't be had here.
package com.moengage.core.config;

/** How much the SDK logs, and whether it keeps its logs. */
public class LogConfig {
    public final int level;
    public final boolean isLogSavingEnabled;

    public LogConfig(int level, boolean isLogSavingEnabled) {
        this.level = level;
        this.isLogSavingEnabled = isLogSavingEnabled;
    }
}
