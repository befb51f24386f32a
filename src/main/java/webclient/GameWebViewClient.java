package webclient;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Turns the WebView's page events into WebViewCallBack calls. Nothing is handed on while paused.
 * A page that received a load error since it started is not reported as loaded when it finishes.
 */
public class GameWebViewClient extends WebViewClient {

    private WebViewCallBack callBack;
    private boolean historyCleared = false;
    private boolean paused = false;
    private boolean loadFailed = false;

    public GameWebViewClient(WebViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(WebViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Set when the view's history was cleared: the page being loaded then is dropped from the
     * history too once it is recorded.
     */
    public void setHistoryCleared(boolean historyCleared) {
        this.historyCleared = historyCleared;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private WebViewCallBack target() {
        return paused ? null : callBack;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFailed = false;
        WebViewCallBack c = target();
        if (c != null) {
            c.onStartLoading();
            c.onPageStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewCallBack c = target();
        if (c != null) {
            if (!loadFailed) {
                c.onLoadSuccess(url);
            }
            c.onPageFinished(url, 0, 0, 0);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadFailed = true;
        WebViewCallBack c = target();
        if (c != null) {
            c.onLoadFail(errorCode, description, failingUrl);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (historyCleared) {
            view.clearHistory();
            historyCleared = false;
        }
    }
}
