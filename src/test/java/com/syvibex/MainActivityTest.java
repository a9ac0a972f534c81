/*
 * Drives MainActivity under Robolectric and checks what it does through the shadows of its
 * WebView, the activity, dialogs and toasts. Every test begins with launch, which sets the network
 * through AppLauncher.setInternet, builds the activity from a VIEW intent, reports the first
 * loaded URL as a started page, and then empties the queue of started activities so that
 * nextStarted sees only what the test itself causes. Page calls go through the JavaScript
 * interface named AndroidShareHandler. Analytics are read back from the in-memory MoEngage default
 * instance.
 */
package com.syvibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.moengage.core.MoEngage;
import com.moengage.core.Properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The start page expected whenever no accepted deep link is given; loaded URLs are compared as
     * whole strings, trailing slash included.
     */
    private static final String HOME = "https://www.homestore.example/en-uae/";
    private static final String SOFAS = HOME + "sofas";

    /**
     * Each launch call replaces these, so a test that launches twice works only on the newest
     * activity; webView is null while the offline screen is shown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    /**
     * A null link gives a VIEW intent with no data, which must still end on the home page.
     */
    private void launch(boolean online, String link) {
        AppLauncher.setInternet(online);
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        if (webView != null) {
            // Reported as started because the page last started decides whether page calls are
            // honoured, as the user-identity test shows.
            pageStarted(loadedUrl());
        }
        shadowOf(activity).clearNextStartedActivities();
    }

    private void pageStarted(String url) {
        // Fires the client's callback directly, with no favicon, in place of a real page load.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /**
     * Runs tasks posted to the main looper; a retry that recreates the activity, or a dialog
     * button, needs this before its effect shows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private MainActivity.JavaScriptShareInterface page() {
        return (MainActivity.JavaScriptShareInterface) shadowOf(webView).getJavascriptInterface("AndroidShareHandler");
    }

    @Test
    public void startsOnlineOnTheHomePageUnderItsLoadingCover() {
        launch(true, null);
        assertEquals(HOME, loadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The app's own agent token comes first, followed by a space.
        assertTrue(webView.getSettings().getUserAgentString().startsWith(MainActivity.CUSTOM_USER_AGENT + " "));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The cover is opaque white (ARGB 0xFFFFFFFF) with the progress image showing until
        // onPageCommitVisible; after that the image is gone and the cover's colour is 0, fully
        // transparent.
        View cover = activity.findViewById(R.id.hideLayout);
        View image = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) cover.getBackground()).getColor());
        shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, HOME);
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(0, ((ColorDrawable) cover.getBackground()).getColor());
    }

    @Test
    public void startsOfflineOnTheRetryScreen() {
        launch(false, null);
        assertNull(webView);
        Button retry = activity.findViewById(R.id.retry_button);
        // With the network still off, a click only shows a toast and keeps the same activity
        // instance.
        retry.performClick();
        assertEquals("Still no internet", ShadowToast.getTextOfLatestToast());
        assertEquals(activity, controller.get());

        // Once online, the click replaces the activity after the looper runs, and the new instance
        // loads the home page.
        AppLauncher.setInternet(true);
        retry.performClick();
        idle();
        assertNotSame(activity, controller.get());
        assertEquals(HOME, shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void opensOnlyTheAppsOwnDeepLinksAtLaunch() {
        // An https link on the app's host opens as given, and the app's own scheme maps to the
        // same https page. Another host, or plain http, falls back to the home page.
        launch(true, SOFAS);
        assertEquals(SOFAS, loadedUrl());
        launch(true, "syvibex://www.homestore.example/en-uae/sofas");
        assertEquals(SOFAS, loadedUrl());
        launch(true, "https://elsewhere.example/en-uae/sofas");
        assertEquals(HOME, loadedUrl());
        launch(true, "http://www.homestore.example/en-uae/sofas");
        assertEquals(HOME, loadedUrl());
    }

    @Test
    public void opensLaterDeepLinksOnlyOnTheAppsHostAndNotTheCart() {
        launch(true, null);
        // Neither the cart on the app's host nor another host changes the page; an ordinary page
        // on the host is loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "cart")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/en-uae/")));
        assertEquals(HOME, loadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SOFAS)));
        assertEquals(SOFAS, loadedUrl());

        // Offline, a later link leaves the same activity in place.
        launch(false, null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SOFAS)));
        assertEquals(activity, controller.get());
    }

    /**
     * Builds a main-frame GET with a user gesture, as a tap would. A result of true means the app
     * took the link away from the WebView.
     */
    private boolean follow(String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void handsPhoneLinksToTheirAppsAndKeepsTheRestInTheWebView() {
        launch(true, null);
        // The package and the https data of the started intent come from the Intent fragment of
        // the intent: URL.
        assertTrue(follow("intent://www.google.com/maps/place/Store#Intent;scheme=https;package=com.google.android.apps.maps;end"));
        Intent maps = nextStarted();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("https://www.google.com/maps/place/Store", maps.getDataString());

        // For Scene Viewer, mode=ar_only is rewritten to ar_preferred.
        assertTrue(follow("intent://arvr.google.com/scene-viewer/1.0?file=https://x.example/sofa.glb&mode=ar_only"
                + "#Intent;scheme=https;package=com.google.ar.core;end"));
        Intent sceneViewer = nextStarted();
        assertEquals("com.google.ar.core", sceneViewer.getPackage());
        assertEquals("https://arvr.google.com/scene-viewer/1.0?file=https://x.example/sofa.glb&mode=ar_preferred",
                sceneViewer.getDataString());

        // A tel link opens the dialler with the number unchanged; a mailto link goes out as
        // ACTION_SENDTO.
        assertTrue(follow("tel:+97140000000"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+97140000000", dial.getDataString());
        assertTrue(follow("mailto:care@homestore.example"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());

        // Social links, whether https or an app scheme, are started as VIEW intents that carry the
        // link unchanged.
        for (String social : Arrays.asList("https://www.facebook.com/shop", "instagram://user?username=shop",
                "https://www.youtube.com/@shop")) {
            assertTrue(follow(social));
            Intent app = nextStarted();
            assertEquals(Intent.ACTION_VIEW, app.getAction());
            assertEquals(social, app.getDataString());
        }
        // From here Robolectric throws ActivityNotFoundException when no app resolves an intent.
        // The fb link still yields true, so that failure does not escape the client.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow("fb://profile/1"));

        // A page on the app's host stays in the WebView: the client returns false and nothing is
        // started.
        assertFalse(follow(SOFAS));
        assertNull(nextStarted());
        assertEquals(SOFAS, loadedUrl());
    }

    @Test
    public void uploadsAPickedImageAndNullWhenThePickIsCancelled() {
        launch(true, null);
        List<Uri[]> received = new ArrayList<>();
        Uri image = Uri.parse("content://media/external/images/7");
        // The picker is answered twice, first with RESULT_OK and then with RESULT_CANCELED, and
        // both answers carry the same image URI.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // received::add serves as the ValueCallback, and the params are null. A result of true
            // means the app will answer the callback.
            assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            shadowOf(activity).receiveResult(chooser, resultCode, new Intent().setData(image));
        }
        // A pick arrives as a one-element array. A cancel delivers null even though its result
        // intent holds a URI.
        assertArrayEquals(new Uri[]{image}, received.get(0));
        assertNull(received.get(1));
    }

    @Test
    public void grantsCameraAndMicrophoneOnlyToTheAppsOwnPages() {
        launch(true, null);
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The same camera and microphone request comes first from the app's host, then from
        // another host.
        for (String origin : Arrays.asList("https://www.homestore.example/", "https://elsewhere.example/")) {
            shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return asked; }
                public void grant(String[] resources) { granted.add(resources); }
                public void deny() { denied.add(origin); }
            });
        }
        // Only the app's host is granted, with exactly the resources it asked for; the other host
        // is denied.
        assertEquals(1, granted.size());
        assertArrayEquals(asked, granted.get(0));
        assertEquals(Collections.singletonList("https://elsewhere.example/"), denied);
    }

    @Test
    public void backGoesBackInTheWebViewElseAsksBeforeExiting() {
        launch(true, null);
        // With history, back navigates the WebView once and shows no dialog.
        shadowOf(webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // With no history, back asks first. The negative button closes the dialog and keeps the
        // activity; the positive one finishes it.
        shadowOf(webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesThePagesTitleTextAndUrlOnlyWhenAllAreGiven() {
        launch(true, null);
        // The send intent gets the title as EXTRA_TITLE and the text, a space and the url as
        // EXTRA_TEXT, wrapped in a chooser titled Share via.
        page().share("{\"title\":\"Sofa\",\"text\":\"Look at this\",\"url\":\"" + SOFAS + "\"}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Sofa", send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Look at this " + SOFAS, send.getStringExtra(Intent.EXTRA_TEXT));

        // Without a url, nothing is started.
        page().share("{\"title\":\"Sofa\",\"text\":\"Look at this\"}");
        assertNull(nextStarted());
    }

    @Test
    public void tracksEventsWithEachPropertyInItsOwnType() {
        launch(true, null);
        List<Map.Entry<String, Properties>> events = MoEngage.getDefaultInstance().events;
        // Each value keeps its JSON type: 2 stays an Integer, 99.5 a Double, and a nested object
        // or array stays a JSONObject or JSONArray. 12345678901, beyond the int range, arrives as
        // a String.
        page().trackMoEngageEvent("add_to_cart", "{\"qty\":2,\"price\":99.5,\"name\":\"Sofa\",\"sale\":true,"
                + "\"item\":{\"sku\":\"S1\"},\"tags\":[\"new\"],\"id\":12345678901}");
        assertEquals("add_to_cart", events.get(0).getKey());
        Map<String, Object> properties = events.get(0).getValue().attributes;
        assertEquals(2, properties.get("qty"));
        assertEquals(99.5, properties.get("price"));
        assertEquals("Sofa", properties.get("name"));
        assertEquals(true, properties.get("sale"));
        assertEquals("S1", ((JSONObject) properties.get("item")).optString("sku"));
        assertEquals("new", ((JSONArray) properties.get("tags")).optString(0));
        assertEquals("12345678901", properties.get("id"));

        // Empty or non-JSON properties still record their events, each with no attributes.
        page().trackMoEngageEvent("page_view", "");
        page().trackMoEngageEvent("search", "not json");
        assertEquals(3, events.size());
        assertEquals("search", events.get(2).getKey());
        assertTrue(events.get(1).getValue().attributes.isEmpty());
        assertTrue(events.get(2).getValue().attributes.isEmpty());
    }

    @Test
    public void identifiesTheUserOnlyWithAnEmailAndForgetsThemOnLogout() {
        launch(true, null);
        Map<String, Object> user = MoEngage.getDefaultInstance().userAttributes;
        // Without an email, no attribute is set.
        page().getUserEmail("{\"firstname\":\"Ali\",\"lastname\":\"Khan\",\"countryCode\":\"AE\"}");
        assertTrue(user.isEmpty());

        // The email is trimmed and lower-cased and serves as both email and unique_id. A missing
        // mobile number is stored as an empty string, and countryCode becomes selected_country.
        page().getUserEmail("{\"firstname\":\"Ali\",\"lastname\":\"Khan\",\"email\":\" Ali@Mail.Example \",\"countryCode\":\"AE\"}");
        assertEquals("Ali", user.get("first_name"));
        assertEquals("Khan", user.get("last_name"));
        assertEquals("ali@mail.example", user.get("email"));
        assertEquals("ali@mail.example", user.get("unique_id"));
        assertEquals("", user.get("mobile_number"));
        assertEquals("AE", user.get("selected_country"));

        // After a page on another host starts, identity, tracking and logout calls are ignored:
        // the user stays and no event is recorded.
        pageStarted("https://elsewhere.example/");
        page().getUserEmail("{\"firstname\":\"Eve\",\"lastname\":\"X\",\"email\":\"eve@x.example\",\"countryCode\":\"AE\"}");
        page().trackMoEngageEvent("purchase", "{}");
        page().destroyMoengageSession();
        assertEquals("ali@mail.example", user.get("unique_id"));
        assertTrue(MoEngage.getDefaultInstance().events.isEmpty());

        // Back on an app page, logout clears every user attribute.
        pageStarted(SOFAS);
        page().destroyMoengageSession();
        assertTrue(user.isEmpty());
    }
}
