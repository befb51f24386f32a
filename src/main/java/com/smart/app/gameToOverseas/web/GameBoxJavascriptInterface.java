/*
 * Bridge for page scripts that rate-limits interstitial and splash ads and passes game events on
 * to a BaseWebView. The two canDisplay methods compare the current time with the last show time
 * stored in SharedPrefs. They answer through their return value and also by posting a callback
 * script to the page. gameAdDisplayed stores a new show time for the matching ad type. After
 * onDestroy the view reference is null: ad checks still return an answer, but nothing reaches the
 * page or the view any more.
 */
package com.smart.app.gameToOverseas.web;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import config.AdConfig;
import data.SharedPrefs;

import log.Logger;

@Keep
public class GameBoxJavascriptInterface {

    private static final String TAG = "GameBoxJavascriptInterface";

    private static final int INTERTITIAL_AD_TYPE = 0; // 插屏广告
    private static final int SPLASH_AD_TYPE = 1; // 开屏广告

    private BaseWebView mBaseWebView;

    public GameBoxJavascriptInterface(BaseWebView webView) {
        mBaseWebView = webView;
    }

    @JavascriptInterface
    public boolean canDisplayInterstitialAd() {
        Logger.debug(TAG, "isShowInterstitialAd....");
        long lastAdShowedTime = SharedPrefs.getLong("last_inter_showed_time", 0L);
        long currentTime = System.currentTimeMillis();
        // A stored 0 means the ad was never shown, so the first check passes; otherwise the gap
        // must reach the configured interval. If the interval were 60000 ms, a show at t and a
        // check at t+59999 would give false.
        final boolean isDisplay =
                lastAdShowedTime == 0 || currentTime - lastAdShowedTime >= AdConfig.INTERTITIAL_DISPLAY_TIME_INTERVAL;

        final BaseWebView webView = mBaseWebView;
        // Bridge methods run on a background thread, so the callback script is posted to the
        // view's thread before evaluateJavascript is called.
        if (webView != null) {
            webView.post(() -> webView.evaluateJavascript(String.format("javascript:window.dk.checkAd" +
                    ".interstitialCallback(%b)", isDisplay), null));
        }
        return isDisplay;
    }

    @JavascriptInterface
    public boolean canDisplaySplashlAd() {
        Logger.debug(TAG, "canDisplaySplashlAd....");
        long lastAdShowedTime = SharedPrefs.getLong("last_splashad_Showed_time", 0L);
        long currentTime = System.currentTimeMillis();
        final boolean isDisplay =
                lastAdShowedTime == 0 || currentTime - lastAdShowedTime >= AdConfig.SPLASHAD_DISPLAY_TIME_INTERVAL;

        final BaseWebView webView = mBaseWebView;
        if (webView != null) {
            webView.post(() -> webView.evaluateJavascript(String.format("javascript:window.dk.checkAd" +
                    ".splashCallback(%b)", isDisplay), null));
        }
        return isDisplay;
    }

    @JavascriptInterface
    public void gameAdDisplayed(int adType, boolean isDisplay) {
        Logger.debug(TAG, "gameAdDisplayed.....adType=" + adType + "isDisplay" +
                isDisplay);
        // Only an ad that was shown updates its timestamp, and any adType other than 0 or 1 is
        // ignored.
        if (isDisplay) {
            if (adType == INTERTITIAL_AD_TYPE) {
                SharedPrefs.putLong("last_inter_showed_time",
                        System.currentTimeMillis());
            } else if (adType == SPLASH_AD_TYPE) {
                SharedPrefs.putLong("last_splashad_Showed_time",
                        System.currentTimeMillis());
            }
        }
    }

    @JavascriptInterface
    public void gameLoadSuccessed() {
        Logger.debug(TAG, "gameLoadSuccessed....");
        if (mBaseWebView != null) {
            mBaseWebView.notifyGameLoaded();
        }
    }

    public void onDestroy() {
        // Once the reference is cleared, every later call skips the steps that need the view.
        this.mBaseWebView = null;
    }


    @JavascriptInterface
    public void showFloatView(boolean isShow) {
        Logger.debug(TAG, "showFLoatView....");
        if (mBaseWebView != null) {
            mBaseWebView.showFloatView(isShow);
        }
    }

}
