/*
 * Hosts the web storefront in a WebView, or shows an offline screen with a retry button when no
 * network with internet capability is found at start. Every deep link, whether from launch or from
 * a new intent, goes through isAppUrl (https on the same host as webUrl) before it is loaded.
 * setupWebView configures the view, the analytics SDK, a JavaScript bridge and the clients that
 * send maps, AR, dial, mail and social links to other apps. onPageStarted records pageUrl, and
 * most bridge methods check it before writing analytics or user data. The file chooser keeps its
 * callback in mFilePathCallback until onActivityResult returns the picked image, and Back walks
 * the WebView history before asking to exit.
 */
package com.syvibex;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.moengage.core.DataCenter;
import com.moengage.core.MoECoreHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.Properties;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

   /**
    * Start page, and the base URL whose host isAppUrl compares every candidate against.
    */
   private final String webUrl = "https://www.homestore.example/en-uae/";
    private WebView webView;
    /**
     * Set by onShowFileChooser and cleared in onActivityResult after the picked file, or null, has
     * been handed back to the page.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    public static final String CUSTOM_USER_AGENT = "MarinaAndroidApp/1.0";
    /**
     * Matched in onActivityResult to tell the file chooser's result apart from other results.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Overlay layout and progress image, both cleared by onPageCommitVisible once a page becomes
     * visible.
     */
    private LinearLayout linearLayout;

    private ImageView imageView;
    // The page the WebView is on; only the web app's own pages may use the analytics bridge
    private volatile String pageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity is created with the light theme whatever the
        // system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        // The WebView exists only in activity_main, so on the offline path webView stays null and
        // no page is loaded.
        if (!isNetworkAvailable()) {
            setTheme(R.style.Base_Theme_OfflineTheme);
            setContentView(R.layout.activity_no_network);
            setupNoNetworkScreen();
        } else {
            setTheme(R.style.Theme_PWAmarina);
            setContentView(R.layout.activity_main);
            setupWebView();
             webView = findViewById(R.id.webView);
            Intent intent = getIntent();
            String url = intent.getDataString();
            // setupWebView has already loaded the intent data, so this loads it a second time. A
            // null link gives the start page, and a link on another host is not loaded here, which
            // leaves setupWebView's fallback page in place.
            if (isAppUrl(url)) {
                webView.loadUrl(url);
            } else if (url == null) {
                webView.loadUrl(webUrl);
            }
            // Android 13 and later need the notification permission granted at runtime; 101 is the
            // request code passed with it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when a new intent reaches this running instance; only its data URL is used.
        super.onNewIntent(intent);
        String url = intent.getDataString();
        if (url != null) {
            // Matches "/cart" anywhere in the string, query included, and the check runs before
            // the host check.
            if (url.contains("/cart")) {
                Log.d("DeepLink", "Ignoring /cart deep link");
                return;
            }
            if (!isAppUrl(url)) {
                Log.d("DeepLink", "Ignoring deep link outside the web app");
                return;
            }
            // Null when the offline layout is showing, so the link is then dropped.
            WebView webView = findViewById(R.id.webView);
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    // WebView setup and link handling
    private void setupWebView() {
        webView = findViewById(R.id.webView);
         linearLayout  = findViewById(R.id.hideLayout);
         imageView = findViewById(R.id.progressBar);

        // Built and initialised on each online onCreate, including the one that recreate()
        // triggers after a successful retry.
        MoEngage moEngage = new MoEngage.Builder(getApplication(), "YOUR_MOENGAGE_APP_ID", DataCenter.DATA_CENTER_2)
                .configureNotificationMetaData(
                        new NotificationConfig(R.drawable.small_icon, R.drawable.large_icon))
                .configureLogs(new LogConfig(5, /* isLogSavingEnabled*/ true))
                // Enables log saving to storage
                .build();

        MoEngage.initialiseDefaultInstance(moEngage);

        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        webView.getSettings().setDomStorageEnabled(true); // Enable DOM storage API
        // Pages may call window.open without a user gesture, but with multiple windows off the
        // WebView does not create a separate window.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);      webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(true); // Enable built-in zoom controls
        // An https page may not load http subresources at all.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Replaces the whole default user agent rather than appending to it.
        webView.getSettings().setUserAgentString("MarinaAndroidApp/1.0 Mozilla/5.0 (Linux; Android 13; SM-G981B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36");
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies must be enabled per WebView; the global setting above does not cover
        // them.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Exposes the bridge as window.AndroidShareHandler to every page the view loads. Its
        // methods run on a WebView background thread, which is why pageUrl is volatile.
        webView.addJavascriptInterface(new JavaScriptShareInterface(), "AndroidShareHandler");

        Uri intentData = getIntent().getData();
        // A link with no scheme makes getScheme return null, so equals throws; the catch below
        // then loads the start page.
        try {
            if (intentData != null) {
                String customScheme = intentData.getScheme();
                if (customScheme.equals("syvibex")) {
                    String urlPath = intentData.toString();
                    String updatedUrl = urlPath.replaceFirst("syvibex", "https");

                    webView.loadUrl(isAppUrl(updatedUrl) ? updatedUrl : webUrl);
                } else {
                    String dataUrl = intentData.toString();
                    webView.loadUrl(isAppUrl(dataUrl) ? dataUrl : webUrl);
                }
            }
            else {
                webView.loadUrl(webUrl);
            }
        } catch (Exception e) {
            Log.e("Error While Loading the deeplink in webview", e.getMessage());
            webView.loadUrl(webUrl);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at the start of each navigation, so the bridge checks see the page
                // currently loading.
                pageUrl = url;
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Runs on every navigation, not just the first, but hiding views that are already
                // hidden has no effect.
                imageView.setVisibility(View.GONE);
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("test_url",url);


                if (url.startsWith("intent://www.google.com/maps") ||
                        url.startsWith("intent://maps.app.goo.gle") ||
                        url.startsWith("intent://www.google.ae/maps/")) {
                    try {

                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Google Maps app is not available", Toast.LENGTH_SHORT).show();
                        return true; // Prevent WebView from handling
                    }
                }




                else if (url.startsWith("scene-viewer/") || url.startsWith("intent://arvr.google.com/")) {
                    // Sanitize URL
                    String intentUrl = url.replace("intent://", "https://");
                    int idx = intentUrl.indexOf("#Intent;");
                    if (idx != -1) {
                        intentUrl = intentUrl.substring(0, idx);
                    }

                    // Ensure functional mode
                    intentUrl = intentUrl.replace("mode=ar_only", "mode=ar_preferred");

                    try {
                        Intent sceneIntent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(intentUrl))
                                .setPackage("com.google.ar.core");
                        startActivity(sceneIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Scene Viewer not available", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }

                else if (url.startsWith("tel:")) {
                    // ACTION_DIAL only prefills the dialer, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // SENDTO with a mailto: URI limits the choice to apps that handle email.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                else if (url.startsWith("fb://") || url.contains("www.facebook.com") || url.startsWith("instagram://") || url.contains("www.instagram.com") || url.startsWith("youtube://") || url.contains("www.youtube.com")) {
                    // These tests match the host text anywhere in the URL, including its query.
                    // The system then picks the native app or a browser.
                    launchExternalApp(url);
                    return true;
                }
               else {
                    // Any other URL is loaded in this same WebView.
                    view.loadUrl(url);
                    return false;
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            // Handle permission requests
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                runOnUiThread(() -> {
                    // Grants every requested resource, for example camera or microphone, only when
                    // the requesting origin is https on the app's own host; any other origin is
                    // denied. The decision runs on the UI thread.
                    if (isAppUrl(request.getOrigin().toString())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                });
            }

            // Handle file upload
            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // Stored so that onActivityResult can answer it later; returning true below tells
                // the WebView that the app owns the chooser.
                mFilePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Only images are offered, whatever accept types the page asked for.
                intent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(intent, "Select a file");
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        });




        // Handle back button
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Goes back through the WebView history first; the exit dialog appears only once
                // there is no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showExitDialog();
                }
            }
        };
        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void launchExternalApp(String url) {
        try {
            // Opens the URL as a plain view intent; if no app can handle it, nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Deep links may only open pages of the web app's own host over https
    private boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        // The host comparison ignores case and requires an exact match. With an https scheme,
        // "HOST/x" passes, an http link fails, and a subdomain of the host fails. A URL without a
        // host gives null and is rejected.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String baseHost = Uri.parse(webUrl).getHost();
        return "https".equalsIgnoreCase(uri.getScheme())
                && host != null && baseHost != null
                && host.equalsIgnoreCase(baseHost);
    }



    // Network connectivity setup and retry
    private void setupNoNetworkScreen() {
        Button retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(view -> {
            if (isNetworkAvailable()) {
                // recreate reruns onCreate, which checks the network again and picks the online
                // layout.
                recreate();
            } else {
                Toast.makeText(this, "Still no internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Network availability check
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // With no active network, getNetworkCapabilities gets null and returns null. The
            // INTERNET capability means the network is meant to reach the internet; it does not
            // confirm that it does.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return false;
    }

    // Exit confirmation dialog

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Marina Home")
                .setMessage("Are you sure you want to exit?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, id) -> finishAffinity())
                .setNegativeButton("No", (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Guards against a result arriving with no pending chooser, for example after the
            // callback has already been answered.
            if (mFilePathCallback == null) return;

            Uri[] results = null;

            // A cancelled pick, or a result without data, leaves results null, which tells the
            // page that nothing was chosen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            mFilePathCallback.onReceiveValue(results);
            // Cleared after answering, since each chooser callback takes a single answer.
            mFilePathCallback = null;
        }
    }

    public class JavaScriptShareInterface {

        @JavascriptInterface
        public void share(String shareDataString) {
            try {
                // Parse the JSON object passed from JavaScript
                JSONObject shareData = new JSONObject(shareDataString);
                // getString throws when a key is missing; the catch below then drops the share
                // without any message.
                String title = shareData.getString("title");
                String text = shareData.getString("text");
                String url = shareData.getString("url");

                // Prepare the Intent to share content
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Add title and text to the share intent
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                // Text and URL are joined with one space, because a text/plain send carries a
                // single text extra.
                shareIntent.putExtra(Intent.EXTRA_TEXT, text + " " + url);

                // Start the share chooser (opens a sharing dialog)
                startActivity(Intent.createChooser(shareIntent, "Share via"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void trackMoEngageEvent(String eventName, String eventData) {
            Log.d("MoEngage eventName",eventName);
            Log.d("MoEngage eventData",String.valueOf(eventData));
            // Before the first page starts pageUrl is null, so isAppUrl returns false and the
            // event is dropped.
            if (!isAppUrl(pageUrl)) {
                return;
            }
            try {
                Properties properties = new Properties();
                // If eventData is not valid JSON the error is logged, and the event is still
                // tracked, with no properties.
                if (eventData != null && !eventData.isEmpty()) {
                    try {
                        JSONObject eventObject = new JSONObject(eventData);
                        Iterator<String> keys = eventObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = eventObject.get(key);
                            Log.d("MoEngage Key prop",key);
                            Log.d("MoEngage Value prop", String.valueOf(value));

                            addValueToProperties(properties, key, value);
                        }
                    } catch (JSONException e) {
                        Log.e("MoEngage Error", "Error parsing eventData: " + e.getMessage());
                    }
                }


                MoEAnalyticsHelper.INSTANCE.trackEvent(getApplicationContext(), eventName, properties);
            } catch (Exception e) {
                Log.e("MoEngage Error 1", "Error tracking event: " + e.getMessage());
            }
        }

        /**
         * Maps each org.json value type to a typed attribute. A Long, such as 5000000000, and
         * JSONObject.NULL fall to the last branch and are stored as the strings "5000000000" and
         * "null".
         */
        private void addValueToProperties(Properties properties, String key, Object value) {
            if (value instanceof Integer) {
                properties.addAttribute(key, (Integer) value);
            } else if (value instanceof Double) {
                properties.addAttribute(key, (Double) value);
            } else if (value instanceof String) {
                properties.addAttribute(key, (String) value);
            } else if (value instanceof Boolean) {
                properties.addAttribute(key, (Boolean) value);
            } else if (value instanceof JSONObject) {
                properties.addAttribute(key, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                properties.addAttribute(key, (JSONArray) value);
            } else {
                // For any other types convert to string
                properties.addAttribute(key, value != null ? value.toString() : "null");
            }
        }

    @JavascriptInterface
    public void destroyMoengageSession() {
        // Logs the analytics user out only when the current page is on the app's own host.
        if (!isAppUrl(pageUrl)) {
            return;
        }
        try {
            MoECoreHelper.INSTANCE.logoutUser(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getUserEmail(String userDataString) {
        if (!isAppUrl(pageUrl)) {
            return;
        }
        try {
            // Parse the JSON object passed from JavaScript
            JSONObject userData = new JSONObject(userDataString);
            String firstName = userData.getString("firstname");
            String lastName = userData.getString("lastname");
            String email = userData.getString("email").toLowerCase().trim();
            // The phone number is optional and defaults to empty. The names, email and countryCode
            // are required, and a missing one throws before any setter runs, so no attribute is
            // set.
            String phonenumber = userData.optString("phonenumber", "");
            String countryCode = userData.getString("countryCode");
            MoEAnalyticsHelper.INSTANCE.setFirstName(getApplicationContext(), firstName);
            MoEAnalyticsHelper.INSTANCE.setLastName(getApplicationContext(), lastName);
            MoEAnalyticsHelper.INSTANCE.setEmailId(getApplicationContext(), email);
            MoEAnalyticsHelper.INSTANCE.setUniqueId(getApplicationContext(),email);
            MoEAnalyticsHelper.INSTANCE.setMobileNumber(getApplicationContext(),phonenumber);
            MoEAnalyticsHelper.INSTANCE.setUserAttribute(getApplicationContext(),"selected_country",countryCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    }
}
