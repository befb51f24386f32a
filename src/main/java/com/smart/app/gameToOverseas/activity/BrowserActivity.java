/*
 * Shows one web page in a WebView, taking its address from the launching intent's data URI, with a
 * back button, a title bar that follows the page title, a progress bar and an error page. The two
 * WebView clients hold the activity only through weak references and call back into updateProgress
 * and onLoadError, and onDestroy clears those references after destroying the WebView. A load
 * error sets needsReload and swaps the WebView for the error page; tapping retry reloads once the
 * network is up, and going back in history also brings the WebView back. Link clicks are routed:
 * dialer, SMS, mail and map links open other apps, web-like links stay in the WebView, and other
 * links are parsed as intents and handed to a matching app if one exists.
 */
package com.smart.app.gameToOverseas.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.utils.NetWorkUtils;
import com.smart.app.gameToOverseas.widget.ErrorPageView;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

import util.WindowHelper;

public class BrowserActivity extends BaseActivity {

    private String url = null;
    private LinkWebViewClient webViewClient;
    private WebView webView;
    private ProgressBar progressBar;
    private BrowserActivity.ProgressChromeClient chromeClient;
    private ErrorPageView errorPage;
    private View backButton;
    private View actionBarLayout;
    /**
     * True from a load error until retryLoad or onBackPressed shows the WebView again; retryLoad
     * does nothing while it is false.
     */
    private boolean needsReload = false;
    private TextView titleView;

    public static class SimpleWebView extends WebView {
        public SimpleWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView with the activity; onResume resumes it the same way.
        this.webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed first, then both clients lose their activity reference, so any
        // callback that still arrives finds null and does nothing.
        this.webView.destroy();
        this.chromeClient.clearActivity();
        this.webViewClient.clearActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    private void retryLoad() {
        if (this.needsReload) {
            // With no network the error page stays up and needsReload stays true, so the user can
            // tap retry again.
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
            } else {
                // Reloads the current page and shows the WebView before the load finishes; if it
                // fails again, onLoadError brings the error page back.
                this.webView.reload();
                showWebView();
                needsReload = false;
            }
        }
    }

    /**
     * INVISIBLE keeps the WebView's layout space, and the clickable error page routes the retry
     * tap to retryLoad.
     */
    private void showErrorPage() {
        this.errorPage.setClickable(true);
        this.webView.setVisibility(View.INVISIBLE);
        this.errorPage.setVisibility(View.VISIBLE);
        this.errorPage.showLoadErrorPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.this.retryLoad();
            }
        }, getResources().getString(R.string.fail_load_text));
    }

    private void showWebView() {
        // Null-checked so it cannot fail if the error page view is missing from the layout.
        if (this.errorPage != null) {
            this.errorPage.setVisibility(View.GONE);
            this.errorPage.setClickable(false);
        }
        this.webView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the intent carries no data URI, in which case onCreate loads nothing.
     */
    private String getUrlFromIntent(Intent intent) {
        String url = null;
        if (intent.getData() != null) {
            try {
                url = intent.getData().toString();
            } catch (Exception e) {
                Log.e("InfoBrowser", "getUrlFromIntent", e);
            }
        }
        return url;
    }

    /**
     * Must run after webView is assigned in onCreate; geolocation data goes into the app-private
     * "database" directory.
     */
    private void configureWebSettings() {
        String path = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(path);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, HTTP subresources are never loaded into an HTTPS page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, this WebView also accepts third-party cookies; first-party cookies
            // are enabled below for all versions.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
    }

    private static class LinkWebViewClient extends WebViewClient {
        private static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");
        private WeakReference<BrowserActivity> activityRef = null;

        /**
         * The prefix checks are case-sensitive, and the map case only covers links starting with
         * "geo:0,0?q=". A matching link returns true even when no app can open it, because the
         * exception is only logged, so the WebView never tries to load it; if the activity is gone
         * it returns false and the WebView handles the link.
         */
        private boolean handleDialerLink(String link) {
            if (link.startsWith("tel:") || link.startsWith("sms:")
                    || link.startsWith("mailto:") || link.startsWith("geo:0,0?q=")) {
                try {
                    Activity activity = activityRef.get();
                    if (activity == null) {
                        return false;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("InfoBrowser", "handleCommonLink", e);
                }
                return true;
            }
            return false;
        }

        /**
         * Starts the parsed intent only when PackageManager resolves a default activity for it,
         * returning true; no match or any throwable returns false, and a collected activity
         * returns true.
         */
        private boolean launchExternalApp(String link) {
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return true;
                }
                PackageManager pm = activity.getPackageManager();
                Intent intent = parseBrowsableIntent(link);
                if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Throwable t) {
                Log.e("InfoBrowser", "lookup", t);
            }

            return false;
        }

        /**
         * Returns 0 when the activity is gone or the link cannot be parsed as an intent URI,
         * otherwise the number of default activities that match.
         */
        private int countActivitiesFor(String url) {
            int count;
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return 0;
                }
                Intent intent = parseBrowsableIntent(url);
                PackageManager pm = activity.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                count = activities.size();
            } catch (URISyntaxException e) {
                Log.e("InfoBrowser", "queryActivitiesNumber", e);
                return 0;
            }
            return count;
        }

        /**
         * URI_INTENT_SCHEME lets "intent:" links carry action, extras and so on. The added
         * BROWSABLE category means that only activities declared openable from links match, and
         * clearing the component and selector means that the link cannot target a specific class.
         */
        private static Intent parseBrowsableIntent(String link) throws URISyntaxException {
            Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

        public LinkWebViewClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void clearActivity() {
            this.activityRef.clear();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("InfoBrowser", String.format("onReceivedError errorCode[%d] description[%s] failingUrl[%s]", errorCode, description, failingUrl));
            BrowserActivity activity = activityRef.get();
            if (activity != null) {
                activity.onLoadError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.d("InfoBrowser", String.format("onReceivedSslError failingUrl[%s]", error.getUrl()));
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage("SSL authentication failed, Do you want to continue accessing？");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (this.handleDialerLink(url)) {
                return true;
            }

            if (urlPattern.matcher(url).matches()) {
                return false;
            }

            int queryActivitiesNumber = countActivitiesFor(url);
            Log.d("InfoBrowser", String.format("shouldOverrideUrlLoading queryActivitiesNumber[%d]  %s", queryActivitiesNumber, url));
            if (queryActivitiesNumber > 0) {
                launchExternalApp(url);
            }
            return true;
        }
    }

    /**
     * Progress is forwarded through the weak reference, while the title is set directly on the
     * enclosing activity's titleView.
     */
    private class ProgressChromeClient extends WebChromeClient {
        private WeakReference<BrowserActivity> activityRef = null;

        public ProgressChromeClient(BrowserActivity a) {
            this.activityRef = new WeakReference<>(a);
        }

        public void clearActivity() {
            this.activityRef.clear();
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            BrowserActivity a = this.activityRef.get();
            if (a != null) {
                a.updateProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setupWindow(this, -1, -1, true);

        // 如果不存在 Intent，直接结束本页面
        final Intent intent = getIntent();
        // Without an intent the activity finishes at once and the return skips all view setup.
        if (intent == null) {
            finish();
            return;
        }

        // app 在锁屏之后可以显示其 Activity
        if (intent.getBooleanExtra("showWhenLocked", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        setContentView(R.layout.activity_browser);
        errorPage = findViewById(R.id.webplus_error_page);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);
        this.backButton = findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.this.onBackPressed();
            }
        });
        this.actionBarLayout = findViewById(R.id.actionbar_layout);
        this.titleView = findViewById(R.id.title_view);
        // Both clients are installed before the first load so its progress, title and error
        // callbacks reach this activity.
        this.webView.setWebChromeClient(this.chromeClient = new BrowserActivity.ProgressChromeClient(this));
        this.webView.setWebViewClient(this.webViewClient = new BrowserActivity.LinkWebViewClient(this));
        configureWebSettings();
        this.url = getUrlFromIntent(intent);
        Log.d("InfoBrowser", "url：" + this.url);
        // A null address leaves the WebView blank; only the back button is useful then.
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void updateProgress(int progress) {
        // The bar uses the default range of 0 to 100: at 100 it is hidden, and at 40, for example,
        // it is shown at 40.
        if (progress == 100) {
            this.progressBar.setVisibility(View.INVISIBLE);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(progress);
        }
    }

    public void onLoadError(int errorCode, String description, String failingUrl) {
        // Only the flag and the error page change; the error details are not used here.
        this.needsReload = true;
        showErrorPage();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, back goes one page back, and if the error page was up it
        // is hidden and the flag cleared without a reload. With no history, the default handling
        // finishes the activity.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            if (this.needsReload) {
                showWebView();
                this.needsReload = false;
            }
        } else {
            super.onBackPressed();
        }
    }
}
