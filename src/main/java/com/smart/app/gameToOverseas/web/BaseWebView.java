/*
 * WebView subclass that, once initWebView is called, applies a fixed set of settings, registers a
 * JavaScript bridge and itself as download listener, and loads a starting URL. A WebViewCallBack
 * set by the host receives load, game-loaded and float-view events. A GameWebViewClient set
 * through setWebViewClient gets that callback plus history-cleared and resume notices.
 * setWebViewClient hands over the callback held at that moment, so setWebViewCallBack must be
 * called first for the client to receive it. The first URL given to setLoadUrl or loadUrl becomes
 * initialUrl, which initWebView loads.
 */
package com.smart.app.gameToOverseas.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import log.Logger;

import org.json.JSONException;

import util.UserAgentUtil;

import webclient.GameWebViewClient;
import webclient.WebViewCallBack;

public class BaseWebView extends WebView implements DownloadListener {
    /**
     * Host callback, which may be null; each method that invokes it checks for null first.
     */
    private WebViewCallBack callBack;
    /**
     * URL that initWebView loads; setLoadUrl sets it, and so does the first loadUrl call made
     * while it is still empty.
     */
    private String initialUrl = "";
    private String currentUrl = "";
    private String positionId;

    private long resumeTime = 0;
    /**
     * Deepest vertical scroll offset seen so far; onScrollChanged only ever raises it.
     */
    private int maxScrollY;

    private boolean allowSilentInstall = true;

    private GameWebViewClient pageClient;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    class JsApiAd {

        public JsApiAd() {
            super();
        }

        @JavascriptInterface
        public void downloadReporting(String sign, String json) throws JSONException {
            Logger.debug(TAG, "JsApiAd json: " + json);
            Logger.debug(TAG, "JsApiAd : sign : " + sign);
            checkSign(sign);
        }

        // 签名校验，目前总是通过
        private boolean checkSign(String sign) {
            return true;
        }

        @JavascriptInterface
        public boolean invokeDeepLink(String deepLink, String params) {
            return true;
        }
    }

    private static final String TAG = "BaseWebView";

    private void configureSettings() {
        // Private app directory named database, which getDir creates if it is absent; it is used
        // below as the geolocation database path.
        String appCacheDir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();

        WebSettings webSettings = this.getSettings();

        // 启用js
        webSettings.setJavaScriptEnabled(true);
        // Lets scripts call window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // Honours the page's viewport meta tag and zooms out so the content width fits on first
        // load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        // 地理位置
        webSettings.setGeolocationEnabled(true);

        webSettings.setGeolocationDatabasePath(appCacheDir);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Replaces the whole user agent string with the value from UserAgentUtil rather than
        // appending to it.
        setUserAgent();
        // File URLs may be loaded, but scripts on them cannot read other files or cross-origin
        // content.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        // https 页面不加载 http 资源
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Third-party cookies are enabled for this WebView only; the two CookieManager calls after
        // it apply to the whole app.
        CookieManager.getInstance().setAcceptThirdPartyCookies(BaseWebView.this, true);

        CookieManager.setAcceptFileSchemeCookies(true);

        CookieManager.getInstance().setAcceptCookie(true);

        // The Safe Browsing setting exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }
    }

    /**
     * 添加js回调
     */
    private void addJsInterface() {
        addJavascriptInterface(new JsApiAd(), "jsApiAd");
    }

    /**
     * Called by GameBoxJavascriptInterface when the page reports that the game has loaded; it
     * passes the event on to the host callback.
     */
    public void notifyGameLoaded() {
        Logger.debug(TAG, "gameLoadSuccessed....");
        if (callBack != null) {
            callBack.onGameLoaded();
        }
    }

    /**
     * A start URL must be set through setLoadUrl before this call, because only a non-empty
     * initialUrl is loaded; otherwise nothing loads, though the background still turns black.
     */
    public void initWebView() {
        configureSettings();
        setDownloadListener(this);
        addJsInterface();
        // 禁用默认长按行为
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 消费事件，不弹出菜单对话框
                return true;
            }
        });

        if (!TextUtils.isEmpty(initialUrl)) {
            loadUrl(initialUrl);
            currentUrl = initialUrl;
        } else {
            Logger.debug(TAG, "mLoadUrl is Empty");
        }
        setBackgroundColor(Color.BLACK);
    }

    /**
     * 查看当前Web页面是否可以返回上一次页面
     */
    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        // Tells the client that history was cleared; with no client set, only the WebView's own
        // history is affected.
        if (pageClient != null) {
            pageClient.setHistoryCleared(true);
        }
    }

    /**
     * Returns true only when the back-forward list reports current index -1, which it does before
     * any page has loaded; after one page the index is 0 and the result is false. If reading the
     * list throws, index stays 0 and the result is false.
     */
    public boolean isFirstPage() {
        int index = 0;
        try {
            WebBackForwardList webBackForwardList = this.copyBackForwardList();
            index = webBackForwardList.getCurrentIndex();
        } catch (Exception e) {
            Logger.error(TAG, "getWebBackForwardListCurrentIndex exception.", e);
        }

        return index == -1;
    }

    @Override
    public void destroy() {
        Logger.debug(TAG, "WebView onDestroy, context= " + getContext());
        Context context = getContext();
        // Only logs whether the owning Activity is already destroyed; the WebView is destroyed
        // either way.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                Logger.debug(TAG, "activity is destroyed.");
            }
        }
        super.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void showFloatView(boolean visible) {
        Logger.debug(TAG, "showFLoatView....");
        if (callBack != null) {
            callBack.onShowFloatView(visible);
        }
    }

    @Override
    public float getScale() {
        return super.getScale();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    public BaseWebView getWebView() {
        return BaseWebView.this;
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void loadUrl(String url) {
        // isFirstPage is checked before the new load starts, so the log shows the state before
        // this URL.
        Logger.debug(TAG,"url is loading. The Url is : " + url + " First Page : " + isFirstPage());
        // A URL loaded while initialUrl is empty becomes initialUrl; later loads leave it
        // unchanged.
        if (TextUtils.isEmpty(initialUrl)) {
            initialUrl = url;
        }
        super.loadUrl(url);
        if (callBack != null) {
            // The host is notified once the load is requested, not when the page finishes loading.
            callBack.onLoadUrl();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Gets download requests because initWebView registers this view as its download listener;
        // the request is only logged here.
        Logger.debug(TAG, "onDownloadStart");
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "WebView onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timestamp is taken after the WebView itself resumes, and then the client is told it
        // is no longer paused.
        resumeTime = System.currentTimeMillis();
        Logger.debug(TAG, "WebView onResume");
        if (pageClient != null) {
            pageClient.setPaused(false);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t > maxScrollY) {
            maxScrollY = t;
        }
    }

    @Override
    public void pauseTimers() {
        super.pauseTimers();
    }

    @Override
    public void reload() {
        super.reload();
        Logger.debug(TAG, "reload");
    }

    @Override
    public void resumeTimers() {
        super.resumeTimers();
    }

    public void setAllowSilentInstall(boolean allowSilentInstall) {
        this.allowSilentInstall = allowSilentInstall;
    }

    private String downloadPath = "Download";

    public void setDownloadPath(String path) {
        downloadPath = path;
    }

    public void setLoadUrl(String loadUrl) {
        // Null or empty input is ignored and the earlier URL is kept; this sets the URL without
        // loading it, so initWebView must follow.
        if (!TextUtils.isEmpty(loadUrl)) {
            currentUrl = loadUrl;
            initialUrl = loadUrl;
        }
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        getSettings().setMediaPlaybackRequiresUserGesture(require);
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Both this and setTextZoom set the same percentage; 100 is normal size and 150 shows text
     * half again as large.
     */
    public void setSystemTextSize(int zoom) {
        getSettings().setTextZoom(zoom);
    }

    public void setTextZoom(int textSize) {
        getSettings().setTextZoom(textSize);
    }

    public void setViewTag(String tag) {
        this.setTag(tag);
    }

    public void setWebViewCallBack(WebViewCallBack c) {
        callBack = c;
    }

    /**
     * client must not be null, since it is used right away. This overloads the platform
     * setWebViewClient rather than overriding it, so a client passed in with the plain
     * WebViewClient type goes straight to the platform and is not stored here.
     */
    public void setWebViewClient(GameWebViewClient client) {
        pageClient = client;
        pageClient.setCallBack(callBack);
        super.setWebViewClient(pageClient);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        Logger.debug(TAG, "stopLoading");
    }

    private void setUserAgent() {
        WebSettings webSettings = this.getSettings();
        //userAgent自定义
        String newUA = UserAgentUtil.getUserAgent(getContext());
        webSettings.setUserAgentString(newUA);
    }
}
