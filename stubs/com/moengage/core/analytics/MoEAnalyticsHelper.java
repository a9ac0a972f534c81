// Stand-in for the MoEngage analytics SDK, whose back end can't be had here: it records
// events and user attributes in the default MoEngage instance and logs each.
package com.moengage.core.analytics;

import android.content.Context;
import android.util.Log;

import com.moengage.core.MoEngage;
import com.moengage.core.Properties;

import java.util.AbstractMap;

public class MoEAnalyticsHelper {
    public static final MoEAnalyticsHelper INSTANCE = new MoEAnalyticsHelper();

    private MoEAnalyticsHelper() {
    }

    public void trackEvent(Context context, String eventName, Properties properties) {
        MoEngage moEngage = initialisedInstance();
        if (moEngage != null) {
            moEngage.events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, properties));
            Log.i(MoEngage.TAG, "Event " + eventName + " " + properties);
        }
    }

    public void setFirstName(Context context, String firstName) {
        setUserAttribute(context, "first_name", firstName);
    }

    public void setLastName(Context context, String lastName) {
        setUserAttribute(context, "last_name", lastName);
    }

    public void setEmailId(Context context, String emailId) {
        setUserAttribute(context, "email", emailId);
    }

    public void setUniqueId(Context context, String uniqueId) {
        setUserAttribute(context, "unique_id", uniqueId);
    }

    public void setMobileNumber(Context context, String mobileNumber) {
        setUserAttribute(context, "mobile_number", mobileNumber);
    }

    public void setUserAttribute(Context context, String name, Object value) {
        MoEngage moEngage = initialisedInstance();
        if (moEngage != null) {
            moEngage.userAttributes.put(name, value);
            Log.i(MoEngage.TAG, "User attribute " + name + " = " + value);
        }
    }

    private static MoEngage initialisedInstance() {
        MoEngage moEngage = MoEngage.getDefaultInstance();
        if (moEngage == null) {
            Log.w(MoEngage.TAG, "Not initialised: dropped");
        }
        return moEngage;
    }
}
