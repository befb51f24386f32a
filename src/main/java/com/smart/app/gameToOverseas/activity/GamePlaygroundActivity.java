/*
 * Runs one web game full screen: the game bean in the launching Intent gives the URL, the wanted
 * orientation and the source, and the page loads into a BaseWebView in webContainer while
 * errorPageView covers it with a loading view. A 20-second WEB_LOAD_FAIL message turns that
 * overlay into an error page unless a success path removes the message first. Success comes
 * through onLoadSuccess for source 1 or through onGameLoaded, and both use scheduleShowWebView,
 * which keeps the loading view up for at least one second from showLoading. Failures go through
 * onLoadFail with the same one-second minimum. System back is ignored, so the way out is the
 * float-ball menu: its back and close items open a dialog of up to nine games from
 * getRecommendGames, which either relaunches this activity with another game or finishes it.
 */
package com.smart.app.gameToOverseas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import data.GameCategoryCache;
import data.RecentGameCache;
import data.RecommendedGameCache;
import data.SharedPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.MainActivity;
import com.smart.app.gameToOverseas.MyApplication;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;
import com.smart.app.gameToOverseas.floatmenu.FloatBallManager;
import com.smart.app.gameToOverseas.floatmenu.floatball.FloatBall;
import com.smart.app.gameToOverseas.floatmenu.menu.FloatMenuItem;
import com.smart.app.gameToOverseas.floatmenu.menu.MenuSize;
import com.smart.app.gameToOverseas.web.BaseWebView;
import com.smart.app.gameToOverseas.web.GameBoxJavascriptInterface;
import com.smart.app.gameToOverseas.widget.CustomDialog;
import com.smart.app.gameToOverseas.widget.ErrorPageView;

import analytics.Analytics;

import webclient.GameWebViewClient;
import webclient.WebViewCallBack;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import util.WindowHelper;

public class GamePlaygroundActivity extends BaseActivity implements WebViewCallBack, FloatBallManager.Callback {
    /**
     * Shown over the game until hideGuideMask runs; its first visibility comes from the
     * floatball_guide_show_state preference read in onCreate.
     */
    private ImageView guideMaskView;

    /**
     * Built from the application context in initWebView and added to webContainer at run time
     * rather than taken from the layout; onDestroy detaches and destroys it.
     */
    private BaseWebView webView;
    /**
     * Serves as both the loading overlay and the error page; showLoading, showErrorPage and
     * showWebView switch between its states.
     */
    private ErrorPageView errorPageView;
    private FrameLayout webContainer;
    /**
     * Set only by parseIntent from the game bean, so it keeps its old value when an Intent carries
     * no bean.
     */
    private String gameUrl;

    /**
     * Replaced by the trimmed enter query parameter of the Intent data. The value notification
     * makes onCreate send two analytics events and makes the dialog's leave button open the main
     * screen first.
     */
    private String enterType = "main";

    private boolean loadFailed = false;
    /**
     * Start of the current load; showLoading resets it, and scheduleShowWebView and onLoadFail
     * measure the one-second minimum from it.
     */
    private Long loadStartTime = System.currentTimeMillis();
    /**
     * 0 asks for portrait and any other value asks for landscape, as applied in onCreate and
     * onNewIntent.
     */
    private int showOrientation = 0;
    private boolean loadDone = false;
    private boolean gameStarted = false;
    private boolean isLoading = false;

    /**
     * Only source 1 treats onLoadSuccess as ready to show; other sources wait for onGameLoaded.
     */
    private int gameSource = 0;
    private GameBoxJavascriptInterface javascriptInterface;

    /**
     * Handler message codes: WEB_LOAD_FAIL is the load timeout, and WEB_SHOW is the delayed switch
     * whose arg1 picks the web view (1) or the error page (0).
     */
    private static final int WEB_LOAD_FAIL = 100001;
    private static final int WEB_SHOW = 100000;
    /**
     * Load timeout in milliseconds, 20 000.
     */
    private static final int DELAY = 20 * 1000;

    /**
     * True once the guide mask was dismissed, here or in an earlier game; initFloatBall registers
     * the callback only while it is false.
     */
    private boolean guideDismissed = false;

    private FloatBallManager floatBallManager;
    /**
     * Must run after floatBallManager exists, which initFloatBall makes sure of; the items are
     * added in back, refresh, close order before build.
     */
    private void initFloatMenu(){
        FloatMenuItem back = new FloatMenuItem(getResources().getDrawable(R.drawable.float_ic_back)) {
            @Override
            public void onClick() {
                Logger.log("GamePlaygroundActivity", "back......");
                // Back steps through the page history first and offers the dialog only when there
                // is nothing left to go back to.
                if (webView.canGoBack())
                {
                    webView.goBack();
                } else {
                    showRecommendDialog(GamePlaygroundActivity.this);
                }
            }
        };

        FloatMenuItem refresh = new FloatMenuItem(getResources().getDrawable(R.drawable.float_ic_refresh)) {
            @Override
            public void onClick() {
                Logger.log("GamePlaygroundActivity", "refresh.....");
                // Reloads without showLoading or a new timeout, so no loading overlay appears for
                // this reload.
                webView.reload();
            }
        };
        FloatMenuItem close = new FloatMenuItem(getResources().getDrawable(R.drawable.float_ic_close)) {
            @Override
            public void onClick() {
                Logger.log("GamePlaygroundActivity", "closed。。。。");
                showRecommendDialog(GamePlaygroundActivity.this);
            }
        };
        floatBallManager.addMenuItem(back).addMenuItem(refresh).addMenuItem(close).build();
    }

    /**
     * Used when a game reached from a notification is left, so the user lands on the main screen;
     * NEW_TASK with CLEAR_TOP lets an existing MainActivity be reused with the activities above it
     * closed.
     */
    private Intent createMainIntent() {
        Intent intent = new Intent();
        intent.putExtra("source", "game_page_notification");
        intent.setClass(this.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void showWebView() {
        isLoading = true;
        if (errorPageView != null) {
            errorPageView.setVisibility(View.GONE);
            // Undoes the clickable flag that showErrorPage sets.
            errorPageView.setClickable(false);
        }
        webView.setVisibility(View.VISIBLE);
    }

    private void initFloatBall(boolean openMenu) {
        // A 45 dp ball anchored at the top left that cannot be dragged.
        int ballSize = WindowHelper.dpToPx(this, 45.0F);
        Drawable drawable = getResources().getDrawable(R.drawable.float_ball);
        FloatBall floatBall = new FloatBall(ballSize, drawable, FloatBall.Anchor.LEFT_TOP, 300);
        floatBall.setDraggable(false);

        // With a menu, the panel is 180 by 40 dp and holds the three items from initFloatMenu;
        // without one, the ball has no menu.
        if (openMenu)
        {
            MenuSize menuSize = new MenuSize(WindowHelper.dpToPx(this, 180.0F), WindowHelper.dpToPx(this, 40.0F));
            floatBallManager = new FloatBallManager(this, floatBall, menuSize);
            initFloatMenu();
        } else
        {
            floatBallManager = new FloatBallManager(this, floatBall);
        }

        // The callback is registered only while the guide is pending, so guideDismissed must be
        // read before this runs, as onCreate does.
        if (!guideDismissed) {
            floatBallManager.setCallback(GamePlaygroundActivity.this);
        }
    }


    private void initWebView() {
        // The web view is given the application context, not this activity.
        webView = new BaseWebView(MyApplication.getInstance());
        webView.initWebView();
        webView.setWebViewCallBack(this);
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.setBackgroundColor(Color.BLACK);
        javascriptInterface = new GameBoxJavascriptInterface(webView);
        // Page scripts reach the interface as the global gameBallAndroid.
        webView.addJavascriptInterface(javascriptInterface, "gameBallAndroid");
        webContainer.addView(webView);
    }

    /**
     * Hides the web view, puts up the loading overlay and starts the 20 s timeout. A success path
     * or onLoadFail must remove that timeout, or the error page appears when it fires.
     */
    private void loadGameUrl() {
        Logger.log("GamePlaygroundActivity", "loadWebViewUrl=" + gameUrl);
        loadFailed = false;
        webView.setVisibility(View.INVISIBLE);
        showLoading();
        webView.loadUrl(gameUrl);
        handler.sendEmptyMessageDelayed(WEB_LOAD_FAIL, DELAY);
    }

    /**
     * Reads the launch data into fields and returns the same Intent so onCreate can read its
     * analytics extras.
     */
    private Intent parseIntent() {
        Intent intent = getIntent();
        Logger.log("GamePlaygroundActivity", "mIntentParams->" + intent.getExtras());
        Uri uri = intent.getData();
        if (uri != null && uri.getQueryParameter("enter") != null) {
            enterType = uri.getQueryParameter("enter").trim();
        }
        // Each bean read here is recorded in RecentGameCache before its URL, orientation and
        // source are taken.
        GameDataBean game = (GameDataBean) intent.getSerializableExtra("intent_gamedatabean");
        Logger.log("GamePlaygroundActivity", "parseIntent.." + (game == null));
        if (game != null) {
            Logger.log("GamePlaygroundActivity", "parseIntent.." + game);
            RecentGameCache.add(game);
            gameUrl = game.getGameUrl();
            showOrientation = game.getShowOriention();
            gameSource = game.getSource();
        }
        intent.removeExtra("intent_gamedatabean");
        return intent;
    }

    /**
     * Reached from the error page's retry button, when showErrorPage has already hidden the web
     * view. The old timeout is removed first so that only one 20 s timer is pending.
     */
    private void retryLoad() {
        loadFailed = false;
        showLoading();
        webView.reload();
        handler.removeMessages(WEB_LOAD_FAIL);
        handler.sendEmptyMessageDelayed(WEB_LOAD_FAIL, DELAY);
    }

    private void setFloatBallVisible(boolean open) {
        if(open) {
            floatBallManager.show();
        } else {
            floatBallManager.hide();
        }
    }

    /**
     * Called by the timeout, by a late onLoadFail, or by WEB_SHOW with arg1 0; the retry listener
     * is set again on each call.
     */
    private void showErrorPage() {
        isLoading = false;
        // Clickable while shown; showWebView clears it again.
        errorPageView.setClickable(true);
        webView.setVisibility(View.INVISIBLE);
        errorPageView.setVisibility(View.VISIBLE);
        errorPageView.showLoadErrorPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        }, getResources().getString(R.string.fail_load_text));
    }

    private void showLoading() {
        isLoading = true;
        // Resetting the start time here restarts the one-second minimum for the next success or
        // failure.
        loadStartTime = System.currentTimeMillis();
        errorPageView.setVisibility(View.VISIBLE);
        errorPageView.showLoadingPage();
    }

    /**
     * Fills the nine icon slots from getRecommendGames and logs one exposure event per slot
     * when the dialog is built. With fewer games, the slots after the last stay empty. Picking an
     * icon relaunches this activity with that game and finishes this one. The negative button
     * leaves, and the positive button only closes the dialog.
     */
    private void showRecommendDialog(Activity activity) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View v = layoutInflater.inflate(R.layout.game_recommend_dialog_layout, null);
        ImageView gameIcon1 = v.findViewById(R.id.image_1);
        ImageView gameIcon2 = v.findViewById(R.id.image_2);
        ImageView gameIcon3 = v.findViewById(R.id.image_3);
        ImageView gameIcon4 = v.findViewById(R.id.image_4);
        ImageView gameIcon5 = v.findViewById(R.id.image_5);
        ImageView gameIcon6 = v.findViewById(R.id.image_6);
        ImageView gameIcon7 = v.findViewById(R.id.image_7);
        ImageView gameIcon8 = v.findViewById(R.id.image_8);
        ImageView gameIcon9 = v.findViewById(R.id.image_9);
        // Slots are filled in this order, so slot i shows gameData entry i and reports position i.
        List<ImageView> imgList = new ArrayList<ImageView>();
        imgList.add(gameIcon1);
        imgList.add(gameIcon2);
        imgList.add(gameIcon3);
        imgList.add(gameIcon4);
        imgList.add(gameIcon5);
        imgList.add(gameIcon6);
        imgList.add(gameIcon7);
        imgList.add(gameIcon8);
        imgList.add(gameIcon9);
        List<GameDataBean> gameData = getRecommendGames();
        Logger.log("GamePlaygroundActivity", "gameData->" + gameData);
        dialogBuilder.setView(v);
        // Created before the loop so each icon's listener can dismiss it.
        final CustomDialog dialog = dialogBuilder.create();
        // Stops at whichever is smaller, the nine slots or the list size; slots past the list get
        // no click listener.
        for (int i=0;i<imgList.size() && i<gameData.size();i++){
            String url = gameData.get(i).getGameIcon();
            // A missing icon falls back to the thumbnail; the placeholder shows while either one
            // loads.
            if (TextUtils.isEmpty(url)) {
                url = gameData.get(i).getGameThumbnail();
            }
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.default_game);
            Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).apply(options).into(imgList.get(i));
            Bundle bundle = new Bundle();
            bundle.putString("gameName", gameData.get(i).getGameTitle());
            bundle.putString("enter_posi", "Exit recommend");
            bundle.putString("label", gameData.get(i).getLabel() + "");
            bundle.putString("position", i + "");
            bundle.putString("plate_name", "Exit recommend");
            Analytics.onEvent(MyApplication.getInstance(), "exposure_GAME", bundle);


            // Copied to a final local so the listener sees the index of this loop pass.
            final int index = i;
            imgList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Context context = MyApplication.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("gameName", gameData.get(index).getGameTitle());
                    bundle.putString("enter_posi", "Exit recommend");
                    bundle.putString("label", gameData.get(index).getLabel() + "");
                    bundle.putString("position", index + "");
                    bundle.putString("plate_name", "Exit recommend");
                    Analytics.onEvent(context, "click_GAME", bundle);

                    Intent intent = new Intent(MyApplication.getInstance(), GamePlaygroundActivity.class);
                    intent.putExtra("intent_gamedatabean", gameData.get(index));
                    // Starting from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK; the context here comes from
                    // MyApplication.getInstance().
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        ((Activity) context).startActivity(intent);
                    }
                    // This instance finishes after starting the new one, and its finish override
                    // also hides the float ball.
                    finish();
                }
            });
        }

        TextView negativeView = v.findViewById(R.id.negativeTextView);
        TextView positiveView = v.findViewById(R.id.positiveTextView);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only a notification entry opens the main screen before closing.
                if (enterType.equals("notification")) {
                    Intent intent = createMainIntent();
                    startActivity(intent);
                }
                finish();
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void scheduleShowWebView() {
        // Shows the web view, delayed to a full second after loading started
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success cancels the 20 s timeout before anything else.
                handler.removeMessages(WEB_LOAD_FAIL);
                // Example: a success 300 ms after showLoading sends WEB_SHOW with arg1 1 after 700
                // ms; a success at 1 200 ms shows the view at once.
                if (System.currentTimeMillis() - loadStartTime < 1000) {
                    Message msg = handler.obtainMessage(WEB_SHOW);
                    msg.arg1 = 1;
                    handler.sendMessageDelayed(msg, 1000 - (System.currentTimeMillis() - loadStartTime));
                } else {
                    showWebView();
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on the main looper, so the timeout and the delayed switch change views on the UI
     * thread; returning true marks each message as handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WEB_LOAD_FAIL:
                    showErrorPage();
                    break;
                case WEB_SHOW:
                    if (msg.arg1 == 1) {
                        showWebView();
                    } else {
                        showErrorPage();
                    }
                    break;

            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Immersive sticky full screen: the status and navigation bars are hidden and the layout
        // is drawn under them.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        WindowHelper.setStatusBar(this, getResources().getColor(R.color.color_statusbar), getResources().getColor(android.R.color.black), false);
        setContentView(R.layout.layout_ad_webview_container);
        guideMaskView = findViewById(R.id.guide_mask);
        errorPageView = findViewById(R.id.webplus_error_page);
        webContainer = findViewById(R.id.webplus_view);
        // The web view must exist before loadGameUrl, and parseIntent must fill gameUrl before it.
        initWebView();
        Intent intent = parseIntent();
        loadGameUrl();
        Logger.log("GamePlaygroundActivity", "orientation.." + getResources().getConfiguration().orientation);

        // Read before initFloatBall, which checks guideDismissed when it sets the callback.
        guideDismissed = SharedPrefs.getInt("floatball_guide_show_state", 0) == 1;
        if(guideDismissed) {
            guideMaskView.setVisibility(View.GONE);
        } else {
            guideMaskView.setVisibility(View.VISIBLE);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Logger.log("GamePlaygroundActivity", "mWidth.." + dm.widthPixels + "mHeight=" + dm.heightPixels);
        // Cases: orientation 0 in landscape asks for portrait, and nonzero in portrait asks for
        // landscape. A match, or an undefined screen orientation, leaves the request unchanged.
        if (showOrientation == 0 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (! (showOrientation == 0 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))) {
            if (showOrientation != 0 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Built with the menu and shown at once.
        initFloatBall(true);
        setFloatBallVisible(true);

        // Both events are sent only for notification entries; missing scene, style, contentID or
        // pictureID extras are put in as null.
        if (enterType.equals("notification")) {
            Bundle bundle = new Bundle();
            bundle.putString("source", enterType);
            Analytics.onEvent(this, "game_window_create", bundle);
            bundle = new Bundle();
            bundle.putString("scene", intent.getStringExtra("scene"));
            bundle.putString("style", intent.getStringExtra("style"));
            bundle.putString("contentID", intent.getStringExtra("contentID"));
            bundle.putString("pictureID", intent.getStringExtra("pictureID"));
            Analytics.onEvent(this, "window_create_notification", bundle);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Every way out through finish hides the float ball first.
        setFloatBallVisible(false);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("GamePlaygroundActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("GamePlaygroundActivity", "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("GamePlaygroundActivity", "onDestroy");
        // The web view is detached from its parent and its callback is cleared before it is
        // stopped, cleared and destroyed.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setWebViewCallBack(null);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        // These calls assume onCreate finished, as javascriptInterface and floatBallManager are
        // not checked for null. Pending timeout and WEB_SHOW messages are dropped, so they cannot
        // reach the destroyed views.
        javascriptInterface.onDestroy();
        handler.removeCallbacksAndMessages(null);
        floatBallManager.setCallback(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so parseIntent reads the new Intent rather than the one that
        // created the activity.
        setIntent(intent);
        Logger.log("GamePlaygroundActivity", "onNewIntent");
        parseIntent();
        loadGameUrl();

        // Same cases as in onCreate, but the sensor variants let the device turn within portrait
        // or within landscape.
        if (showOrientation == 0 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (showOrientation != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    @Override
    public void onStartLoading() {
        Logger.log("GamePlaygroundActivity", "startLoading");
        loadFailed = false;
    }

    @Override
    public void onLoadSuccess(String url) {
        Logger.log("GamePlaygroundActivity", "loadSuccess");
        // Source 1 is shown on page load; for other sources the timeout keeps running until
        // onGameLoaded.
        if (gameSource == 1) {
            scheduleShowWebView();
        }
    }

    @Override
    public void onLoadFail(int errorCode, String description, String failingUrl) {
        Logger.log("GamePlaygroundActivity", "loadFail" + description + "errorcode=" + errorCode);
        // Only a host lookup failure sets loadFailed; every error code goes on toward the error
        // page.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            loadFailed = true;
        }
        // The timeout is removed so that this failure alone brings up the error page.
        handler.removeMessages(WEB_LOAD_FAIL);
        // A failure within 1 s of showLoading is routed through WEB_SHOW with arg1 0, sent when
        // the second is over, instead of switching at once.
        if (System.currentTimeMillis() - loadStartTime < 1000) {
            Message msg = handler.obtainMessage(WEB_SHOW);
            msg.arg1 = 0;
            handler.sendMessageDelayed(msg, 1000 - (System.currentTimeMillis() - loadStartTime));
        } else {
            showErrorPage();
        }
    }

    @Override
    public void onScrollChanged(float l, float t) {

    }

    @Override
    public void onPageStart(String url) {
        Logger.log("GamePlaygroundActivity", "onPageStart");
    }

    @Override
    public void onGestureForward(String url, int direction) {
        Logger.log("GamePlaygroundActivity", "onGestureForward");
    }

    @Override
    public void onPageFinished(String url, int networkType, int srcType, int srcID) {
        Logger.log("GamePlaygroundActivity", "onPageFinished");
    }

    @Override
    public void onShowFloatView(boolean show) {
        Logger.log("GamePlaygroundActivity", "showFloatView..." + show);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Left empty so the system back key does nothing; the float menu's back and close items are
     * the ways out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the ball is shown again, any open menu is closed and the
        // layout is redone for the new size.
        setFloatBallVisible(true);
        floatBallManager.dismissMenu();
        floatBallManager.updateLayout();
        Logger.log("GamePlaygroundActivity", "onConfigurationChanged.." + newConfig.orientation +"11111"+ getResources().getConfiguration().orientation);
    }

    /**
     * Builds at most nine games in three passes and stops as soon as nine are reached. The first
     * pass takes games neither recently played nor already recommended, the second takes games not
     * yet recommended, and the third takes a window from each category. The first two passes
     * record each pick in RecommendedGameCache; the third neither filters nor records.
     */
    public List<GameDataBean> getRecommendGames() {
        // The category cache is loaded when empty; if it stays empty, the result is an empty list
        // and the dialog gets no games.
        if (GameCategoryCache.getCategories().size() <= 0) {
            GameCategoryCache.load(getApplicationContext());
        }
        List<GameDataBean> recommendList = new ArrayList<>();
        List<GameCategoryDataBean> categories = GameCategoryCache.getCategories();
        List<GameDataBean> recentList = RecentGameCache.getAll();
        List<GameDataBean> recentRecommendList = RecommendedGameCache.getAll();
        for (GameCategoryDataBean categoryBean: categories) {
            for (GameDataBean gameDataBean: categoryBean.getGames()) {
                if (recentList.contains(gameDataBean) || recentRecommendList.contains(gameDataBean)) {
                    continue;
                }

                Logger.log("GamePlaygroundActivity", "GameHallRecommendDataManager....gameDataBean=" + gameDataBean);
                // The return happens on the first candidate after nine, so the list never holds
                // more than nine.
                if (recommendList.size() < 9) {
                    RecommendedGameCache.add(gameDataBean);
                    recommendList.add(gameDataBean);
                } else {
                    return recommendList;
                }
            }
        }

        for (GameCategoryDataBean categoryBean: categories) {
            for (GameDataBean gameDataBean: categoryBean.getGames()) {
                // Recently played games are allowed here; only earlier recommendations are
                // skipped.
                if (recentRecommendList.contains(gameDataBean)) {
                    continue;
                }
                Logger.log("GamePlaygroundActivity", "GameHallRecommendDataManager2....gameDataBean=" + gameDataBean);
                if (recommendList.size() < 9) {
                    RecommendedGameCache.add(gameDataBean);
                    recommendList.add(gameDataBean);
                } else {
                    return recommendList;
                }
            }
        }


        for (GameCategoryDataBean category: categories) {
            List<GameDataBean> games = category.getGames();
            // With 15 games the start is nextInt(6), which is 0 to 5, so indices start to start+8
            // stay below 15. A category of nine or fewer games is taken from its start to its end.
            int startIndex = games.size() > 9 ? new Random().nextInt(games.size() - 9) : 0;
            for (int i =startIndex; i < startIndex + 9 && i < games.size(); i++){
                if (recommendList.size() >= 9){
                    return recommendList;
                }

                recommendList.add(games.get(i));

            }
        }


        return recommendList;
    }

    /**
     * Reached through FloatBallManager.Callback. The mask is hidden once, and the preference is
     * stored so later games open without it.
     */
    @Override
    public void hideGuideMask() {
        if (guideMaskView.getVisibility() == View.VISIBLE) {
            guideMaskView.setVisibility(View.GONE);
            guideDismissed = true;
            SharedPrefs.putInt("floatball_guide_show_state", 1);
        }
    }

    @Override
    public void onGameLoaded() {
        Logger.log("GamePlaygroundActivity", "gameLoadSuccessed...");
        scheduleShowWebView();
    }
}
