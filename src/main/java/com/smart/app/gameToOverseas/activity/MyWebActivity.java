/*
 * Shows one URL from the launching intent in a web view, keeping it hidden behind a loading page
 * until the page reports success, and showing an error page with a retry action when loading
 * fails. The web view reports through WebViewCallBack, and those callbacks switch between the web
 * view and ErrorPageView, which serves as both the loading page and the error page. A main-looper
 * Handler carries a delayed switch, so a game that loads fast still leaves the loading page up for
 * about one second counted from loadStartTime.
 */
package com.smart.app.gameToOverseas.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.MyApplication;
import com.smart.app.gameToOverseas.web.BaseWebView;
import com.smart.app.gameToOverseas.widget.ErrorPageView;

import util.WindowHelper;

import webclient.GameWebViewClient;
import webclient.WebViewCallBack;

import log.Logger;

public class MyWebActivity extends BaseActivity implements WebViewCallBack {
  private static final String TAG = "MyWebActivity";

  private BaseWebView webView; // webview
  private FrameLayout webContainer;
  private ErrorPageView errorView;
  private boolean loadFailed = false;
  private Handler uiHandler;
  /**
   * showLoading overwrites this before each load or reload, so the value set here is replaced
   * before the first load starts.
   */
  private Long loadStartTime = System.currentTimeMillis();//记录加载开始时间
  private String url;
  private int retryCount = 0;

  @Override
  public void onBackPressed() {
    // Steps back through the web view's own history first, and closes the activity only when there
    // is none.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.d(TAG, "onConfigurationChanged.." + newConfig.orientation);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowHelper.setStatusBarColor(this, getResources().getColor(R.color.color_statusbar), getResources().getColor(android.R.color.black), false);
    // Message 100000 shows the error page when arg1 is 0 and the web view otherwise; 100001 always
    // shows the web view. Returning true marks each message as handled.
    uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
          case 100000:
            if (msg.arg1 == 0) {
              showErrorPage();
            } else {
              showWebView();
            }
            break;
          case 100001:
            showWebView();
            break;
        }

        return true;
      }
    });
    // The layout must be set before the lookups. initWebView needs webContainer to attach to, and
    // the URL must be read before loadPage uses it.
    setContentView(R.layout.layout_ad_webview_container);
    errorView = findViewById(R.id.webplus_error_page);
    webContainer = findViewById(R.id.webplus_view);
    initWebView();
    readIntentUrl();
    loadPage();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // The web view is detached from its container and its callback is cleared before destroy, so
      // no further callback reaches this activity.
      ViewParent viewParent = webView.getParent();
      if (viewParent != null) {
        ((ViewGroup) viewParent).removeView(webView);
      }
      webView.setWebViewCallBack(null);
      webView.stopLoading();
      webView.getSettings().setJavaScriptEnabled(false);
      webView.clearHistory();
      webView.clearView();
      webView.removeAllViews();
      webView.destroy();
    }
    // Drops any pending delayed 100000, which would otherwise call showWebView on the destroyed
    // web view.
    uiHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onGameLoaded() {
    Logger.d(TAG, "gameLoadSuccessed...");
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        // Any pending 100001 is cancelled first. Within 1000 ms of loadStartTime, showing is sent
        // as a delayed 100000 with arg1 1, and the delay is the rest of that second. For
        // example, 300 ms after start gives a 700 ms delay. Later than that, the web view is shown
        // at once.
        uiHandler.removeMessages(100001);

        if (System.currentTimeMillis() - loadStartTime < 1000L) {
          Message message = uiHandler.obtainMessage(100000);
          message.arg1 = 1;
          uiHandler.sendMessageDelayed(message, 1000L - (System.currentTimeMillis() - loadStartTime));
        } else {
          showWebView();
          webView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onGestureForward(String url, int direction) {
    Logger.d(TAG, "onGestureForward");
  }

  @Override
  public void onLoadFail(int code, String description, String failingUrl) {
    Logger.d(TAG, "loadFail" + description + "errorcode=" + code);
    // Only a host lookup failure sets loadFailed, but every failure code shows the error page.
    if (code == WebViewClient.ERROR_HOST_LOOKUP) {
      loadFailed = true;
    }
    showErrorPage();
  }

  @Override
  public void onLoadSuccess(String url) {
    Logger.d(TAG, "loadSuccess");
    // Unlike onGameLoaded, this shows the web view at once, with no minimum loading time.
    showWebView();
    webView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPageFinished(String url, int networkType, int srcType, int srcID) {
    Logger.d(TAG, "onPageFinished");
  }

  @Override
  public void onPageStart(String url) {
    Logger.d(TAG, "onPageStart");
  }

  @Override
  public void onScrollChanged(float left, float top) {
  }

  @Override
  public void onShowFloatView(boolean show) {
    Logger.d(TAG, "showFloatView..." + show);
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  @Override
  public void onStartLoading() {
    Logger.d(TAG, "startLoading");
    // Cleared at the start of every load, and onLoadFail may set it again.
    loadFailed = false;
  }

  /**
   * Hides the loading or error page and makes it unclickable, so taps reach the web view.
   */
  private void showWebView() {
    if (errorView != null) {
      errorView.setVisibility(View.GONE);
      errorView.setClickable(false);
    }
    webView.setVisibility(View.VISIBLE);
  }

  private void initWebView() {
    // Built on the application instance from MyApplication rather than on this activity, then
    // attached to webContainer.
    webView = new BaseWebView(MyApplication.getInstance());
    webView.initWebView();
    webView.setWebViewCallBack(this);
    webView.setWebViewClient(new GameWebViewClient(this));
    webView.setBackgroundColor(Color.BLACK);
    webContainer.addView(webView);
  }

  private void loadPage() {
    Logger.d(TAG, "loadWebViewUrl=" + url);
    loadFailed = false;
    // Stays invisible while the loading page shows, until onLoadSuccess, onGameLoaded or message
    // 100000 reveals it.
    webView.setVisibility(View.INVISIBLE);
    showLoading(); // 显示加载页并记录开始时间
    webView.loadUrl(url);
  }

  private void readIntentUrl() {
    // If the extra is absent, url is null, and loadPage passes that null to loadUrl.
    url = getIntent().getStringExtra("intent_adwebview_url");
  }

  /**
   * Reached from the error page's retry click. By then showErrorPage has already hidden the web
   * view, so this only needs a fresh loading page and start time.
   */
  private void reloadPage() {
    loadFailed = false;
    showLoading(); // 显示加载页并记录开始时间
    webView.reload();
  }

  private void showErrorPage() {
    // The page is made clickable so the retry listener below receives taps, and the web view is
    // hidden so only the error page shows.
    errorView.setClickable(true);
    webView.setVisibility(View.INVISIBLE);
    errorView.setVisibility(View.VISIBLE);
    errorView.showLoadErrorPage(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reloadPage();
      }
    }, getResources().getString(R.string.fail_load_text));
  }

  private void showLoading() {
    // onGameLoaded measures its one-second minimum from this time.
    loadStartTime = System.currentTimeMillis();
    errorView.setVisibility(View.VISIBLE);
    errorView.showLoadingPage();
  }
}
