// Stand-in for the MoEngage analytics SDK, whose back end can't be had here.
package com.moengage.core;

/** The MoEngage data centre that the app's data goes to. */
public enum DataCenter {
    DATA_CENTER_2
}
