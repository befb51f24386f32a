/*
 * Robolectric tests for the app's web page, its in-app browser and its settings screen. Each test
 * takes the WebView clients from the shadow WebView and feeds them page-finished, error and
 * progress callbacks by hand. It then reads the screen back through page(), reload counts, started
 * intents, toasts and files on disk. Back navigation is tested by first pushing entries into the
 * shadow's history.
 */
package com.smart.app.gameToOverseas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.web.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The web page, the in-app browser and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Implicit action used both to open BrowserActivity directly and to check that the settings
     * screen reaches it through the manifest.
     */
    private static final String BROWSER_ACTION = "com.smart.app.game.gameHall.ACTION_START_BROWSER_ACTIVITY";

    /**
     * Reduces the screen to four states. With the error page hidden, it is "shown" or "none"
     * depending on the web view's visibility. With the error page visible, it is "loading" if
     * loading_progress is visible and "error" otherwise. MyWebActivity and BrowserActivity are
     * both read through these ids.
     */
    private static String page(Activity activity, View web) {
        if (activity.findViewById(R.id.webplus_error_page).getVisibility() != View.VISIBLE) {
            return web.getVisibility() == View.VISIBLE ? "shown" : "none";
        }
        return activity.findViewById(R.id.loading_progress).getVisibility() == View.VISIBLE ? "loading" : "error";
    }

    /**
     * The main looper is paused under Robolectric, so idleFor moves its clock forward and runs
     * each task due within the span, which lets delayed UI steps be checked at exact points.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string. contentEquals
     * compares the CharSequence itself, so styled text still matches. The loop condition never
     * descends into plain views. Returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each pushed URL becomes the newest history entry, so after pushing a and then b the view is
     * on b, and one goBack returns it to a.
     */
    private static void history(WebView webView, String... urls) {
        for (String url : urls) {
            shadowOf(webView).pushEntryToHistory(url);
        }
    }

    @Test
    public void webPageLoadsShowsFailsRefreshesAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebActivity.class)
                .putExtra("intent_adwebview_url", "https://more.example/");
        MyWebActivity activity = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
        // The BaseWebView is the first child of webplus_view, not that container itself.
        BaseWebView webView = (BaseWebView) ((ViewGroup) activity.findViewById(R.id.webplus_view)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("https://more.example/", shadowOf(webView).getLastLoadedUrl());
        // Before any onPageFinished, the error page is already up with its progress view showing.
        assertEquals("loading", page(activity, webView));
        client.onPageFinished(webView, "https://more.example/");
        assertEquals("shown", page(activity, webView));
        client.onReceivedError(webView, -2, "host lookup", "https://more.example/");
        assertEquals("error", page(activity, webView));
        // Refresh reloads exactly once and puts the page back into the loading state.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals("loading", page(activity, webView));
        // After notifyGameLoaded the page is still loading 500 ms later but is shown by 1000 ms,
        // so the reveal is delayed by somewhere in that window.
        webView.notifyGameLoaded();
        idle(500);
        assertEquals("loading", page(activity, webView));
        idle(500);
        assertEquals("shown", page(activity, webView));
        history(webView, "https://more.example/", "https://more.example/game");
        // With two entries, the first back press goes back one page; the second, with no history
        // left, finishes the activity.
        activity.onBackPressed();
        assertEquals("https://more.example/", webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserFollowsPageShowsErrorRefreshesWhenOnlineAndOpensLinksOutside() {
        // The page URL travels as the intent data under the browser action, the same form the
        // settings screen sends.
        Intent intent = new Intent(BROWSER_ACTION, Uri.parse("https://news.example/a"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://news.example/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        ProgressBar progress = activity.findViewById(R.id.webview_progress_bar);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Progress below 100 shows the bar holding that value; reaching 100 makes it INVISIBLE,
        // which keeps its layout space.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        chrome.onReceivedTitle(webView, "News");
        assertEquals("News", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());

        client.onReceivedError(webView, -2, "host lookup", "https://news.example/a");
        assertEquals("error", page(activity, webView));
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the refresh click only shows the network toast and reload is
        // never called.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.refresh).performClick();
        assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        // Once a connected Wi-Fi network is reported, the same click reloads once and the page
        // comes back straight as shown, not loading.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals("shown", page(activity, webView));

        // A web link returns false, so the WebView loads it itself. Each non-web scheme below
        // returns true and is handed instead to an ACTION_VIEW intent carrying the same URI.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://news.example/b"));
        for (String link : new String[] {"tel:123", "sms:123", "mailto:a@b.example", "geo:0,0?q=park"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        history(webView, "https://news.example/a", "https://news.example/b");
        // The title bar's back button walks the history first and finishes the activity only when
        // no history is left.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals("https://news.example/a", webView.getUrl());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowVersionClearCacheOpenPolicyInBrowserAndGoBack() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version label is read from the view with id tv_contact_qq.
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_contact_qq)).getText().toString());
        View screen = activity.getWindow().getDecorView();
        File cached = new File(activity.getCacheDir(), "glide/a.png");
        File externalCached = new File(activity.getExternalCacheDir(), "b.txt");
        // Clears the cache twice, first with external storage removed and then mounted, recreating
        // both files on each pass. The internal file is deleted both times; the external one
        // survives only while storage is removed.
        for (String state : new String[] {Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED}) {
            ShadowEnvironment.setExternalStorageState(state);
            // mkdirs rebuilds the glide folder in case the previous clear removed it.
            cached.getParentFile().mkdirs();
            cached.createNewFile();
            externalCached.createNewFile();
            assertTrue(cached.exists() && externalCached.exists());
            withText(screen, "Clear cache").performClick();
            assertFalse(cached.exists());
            assertEquals(state.equals(Environment.MEDIA_REMOVED), externalCached.exists());
        }
        assertEquals(activity.getString(R.string.clean_cache_message), ShadowToast.getTextOfLatestToast());

        withText(screen, "Privacy policy").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The privacy link is sent as the browser action with the page URL as data, and the
        // manifest resolves that intent to BrowserActivity.
        assertEquals(BROWSER_ACTION, started.getAction());
        assertEquals("https://www.privacy-host.example/html/PrivacyPolicy.html", started.getDataString());
        assertEquals(BrowserActivity.class.getName(),
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        withText(screen, "Back").performClick();
        assertTrue(activity.isFinishing());
    }
}
