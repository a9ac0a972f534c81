package com.syvibex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The app's start, not a test: Android launches MainActivity from an Intent, and here Robolectric
 * is its host. -Dlink=URL opens a deep link, -Doffline=true starts with the network off. It prints
 * the app's log and what the app then shows. The README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        // Without this, ShadowLog keeps the app's Log output in memory and nothing reaches the
        // console.
        ShadowLog.stream = System.out;
        // Set before the activity is built: at setup it chooses between the WebView and the
        // offline screen.
        setInternet(!Boolean.getBoolean("offline"));
        String link = System.getProperty("link", "");
        // With no link the app starts as it would from the home screen; a link arrives as a VIEW
        // intent.
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        if (webView != null) {
            System.out.println("WebView shows " + shadowOf(webView).getLastLoadedUrl());
        } else {
            Button retry = activity.findViewById(R.id.retry_button);
            System.out.println("Offline screen, with the button \"" + retry.getText() + "\"");
        }
    }

    /** Gives Robolectric's active network the internet capability, or takes it away. */
    static void setInternet(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        // Without the internet capability, the app treats the active network as offline.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }
}
