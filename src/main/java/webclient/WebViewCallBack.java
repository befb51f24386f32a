package webclient;

/**
 * Page events of a BaseWebView, handed on by GameWebViewClient and the page's script bridge.
 */
public interface WebViewCallBack {

    void onStartLoading();

    void onPageStart(String url);

    void onLoadSuccess(String url);

    void onPageFinished(String url, int networkType, int srcType, int srcID);

    void onLoadFail(int errorCode, String description, String failingUrl);

    void onScrollChanged(float left, float top);

    void onGestureForward(String url, int direction);

    void onShowFloatView(boolean show);

    void onGameLoaded();

    default void onLoadUrl() {
    }
}
