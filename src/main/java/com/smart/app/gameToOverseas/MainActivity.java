/*
 * Home screen that lists game categories. It shows a loading page until the category callback
 * arrives on any thread. That callback is posted to the main thread, where the list is built
 * (recent games first, then categories, then an optional more-games entry) and handed to the
 * adapter. The list can also be swapped for an error page with a retry button. Other parts of the
 * screen are a random-play button, which picks a game not played recently on the task executor and
 * opens it, and a double-press-to-exit back handler. onCreate registers this activity with the
 * category cache, the system monitor and the broadcaster, and onDestroy undoes each of these.
 */
package com.smart.app.gameToOverseas;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import data.AppConfig;
import data.GameCategoryCache;
import data.RecentGameCache;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.activity.BaseActivity;
import com.smart.app.gameToOverseas.activity.GamePlaygroundActivity;
import com.smart.app.gameToOverseas.activity.HistoryGridActivity;
import com.smart.app.gameToOverseas.activity.SettingActivity;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;
import com.smart.app.gameToOverseas.adapter.bean.MoreGameUrl;
import com.smart.app.gameToOverseas.adapter.bean.RecentAtTop;
import com.smart.app.gameToOverseas.utils.NetWorkUtils;
import com.smart.app.gameToOverseas.widget.ErrorPageView;
import com.smart.app.gameToOverseas.widget.HorizontallyRecyclerView;

import adapter.GameAdapter;

import network.Broadcaster;
import network.GameDataLoader;
import network.NetworkListener;

import task.Task;
import task.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import util.WindowHelper;

import log.Logger;

import config.ConfigManager;

import session.SessionState;

import analytics.Analytics;

import monitor.SystemMonitor;

public class MainActivity extends BaseActivity implements View.OnClickListener, GameCategoryCache.Listener, NetworkListener {

    private static final String TAG = "MainActivity";
    /**
     * Set by recreate() and read-then-cleared by the next onCreate, which only logs it.
     */
    private static boolean sRelaunch = false;
    /**
     * Request code that onRequestPermissionsResult must see before it runs the pending action.
     */
    private static int sRequestCodePermission = 1001;
    private ViewGroup mRootView;
    private ErrorPageView mErrorPageView;
    private FrameLayout mRandomPlayFrame;
    private SimpleDraweeView mRandomPlayAnim;
    private ImageView mRandomPlayClose;
    private HorizontallyRecyclerView mGameRecyclerView;
    private GameAdapter mGameAdapter;
    /**
     * True during the 2000 ms after a first back press; a second press within that window finishes
     * the activity.
     */
    private boolean mBackPressedOnce = false;
    /**
     * Bound to the main looper, so work posted from callbacks on other threads touches views on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAdShown = false;
    private boolean mAdLoaded = false;
    private IntentParams mIntentParams;
    /**
     * Runs at most once, on the next permission result with the matching request code, and is then
     * cleared.
     */
    private Runnable mPendingWhenPermissionChecked;
    private int[] mLocation = new int[2];
    private View mOverlayView;
    /**
     * Defaults to "main" and is replaced by a non-empty "source" extra in onCreate; it decides
     * which analytics events onCreate sends.
     */
    private String mSource = "main";

    GameCategoryDataBean mBannerCategory = new GameCategoryDataBean();

    /**
     * Puts the screen in its initial loading state: the adapter starts with an empty list, and
     * both the game list and the random-play frame stay hidden until onCategoriesLoaded has data.
     */
    private void initViews() {

        // Fresco loads the animated webp from the app assets and loops it on the random-play
        // button.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri("asset:///images/guess_you_like_christmas.webp")
                .setAutoPlayAnimations(true) // 自动播放 Loop
                .build();
        mRandomPlayAnim.setController(controller);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mGameAdapter = new GameAdapter(this, new ArrayList<>(), new Size(0, 0), false, getLayoutMode());
        mGameAdapter.attachTo(mGameRecyclerView);
        mGameRecyclerView.setAdapter(mGameAdapter);
        mGameRecyclerView.setLayoutManager(layoutManager);
        mGameRecyclerView.setVisibility(View.GONE);
        mRandomPlayFrame.setVisibility(View.GONE);
        mErrorPageView.showLoadingPage();

        Logger.d(TAG, "fillViews ");
    }

    private void refreshAdView() {
    }

    private void removeOverlayView() {
        if (mOverlayView != null) {
            mRootView.removeView(mOverlayView);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        if (sRequestCodePermission == requestCode) {
            Logger.d(TAG, "onRequestPermissionsResult mPendingWhenPermissionChecked:" + mPendingWhenPermissionChecked);
            removeOverlayView();
            if (mPendingWhenPermissionChecked != null) {
                mPendingWhenPermissionChecked.run();
                mPendingWhenPermissionChecked = null;
            }
        }
    }

    private static class IntentParams {
        String uriAuthority;
        String queryFrom;
        String uriPath;
        boolean showSplashAd;

        private IntentParams() {
            this.showSplashAd = true;
        }

        @Override
        public String toString() {
            return "IntentParams{uriAuthority='" + this.uriAuthority + "', queryFrom='" + this.queryFrom + "', uriPath='" + this.uriPath + "', showSplashAd=" + this.showSplashAd + '}';
        }
    }

    /**
     * Only showSplashAd is read from the intent, and it defaults to true like the constructor
     * does; the other fields stay null. A null intent yields those defaults.
     */
    private IntentParams parseIntentParams(Intent intent) {
        IntentParams result = new IntentParams();
        if (intent != null) {
            result.showSplashAd = intent.getBooleanExtra("showSplashAd", true);

        }
        return result;
    }

    /**
     * Reads getIntent(), so it sees only the intent that created the activity; onNewIntent does
     * not call it.
     */
    private void parseSourceFromIntent() {
        Intent intent = getIntent();
        String source = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(source)) {
            Logger.d(TAG, "parseIntent.." + source);
            mSource = source;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCategoriesLoaded(List<GameCategoryDataBean> gameCategoryList) {

        List<GameDataBean> recentGames;

        // The recent row is offered only when the feature flag is on and
        // SessionState.sessionActive is false.
        if (AppConfig.recentGamesEnabled && !SessionState.sessionActive) {
            recentGames = RecentGameCache.getRecent();
        } else {
            recentGames = null;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: 3 loaded categories, 2 recent games and a non-empty more-games URL give
                // the adapter 5 entries. These are the "Recent Games" row, the 3 categories and
                // the more-games entry, in that order.
                if (gameCategoryList.size() > 0) {
                    mErrorPageView.hideLoadingPage();
                    mGameRecyclerView.setVisibility(View.VISIBLE);
                    mRandomPlayFrame.setVisibility(View.VISIBLE);
                    List<GameCategoryDataBean> tempList = new ArrayList<>();
                    if (recentGames != null && !recentGames.isEmpty()) {
                        GameCategoryDataBean decoratorBean = new RecentAtTop();
                        decoratorBean.setName("Recent Games");
                        decoratorBean.setGames(recentGames);
                        tempList.add(decoratorBean);
                    }
                    tempList.addAll(gameCategoryList);

                    if (!TextUtils.isEmpty(AppConfig.moreGameUrl)) {
                        MoreGameUrl more = new MoreGameUrl();
                        more.setUrl(AppConfig.moreGameUrl);
                        tempList.add(more);
                    }

                    Logger.d(TAG, "mBannerAd == null");
                    mGameAdapter.setData(tempList);
                } else {
                    // An empty load shows the error page only when the adapter has no data yet;
                    // otherwise the earlier list stays on screen.
                    if (mGameAdapter.getDataSize() <= 0) {
                        mGameRecyclerView.setVisibility(View.GONE);
                        mRandomPlayFrame.setVisibility(View.GONE);
                        mErrorPageView.showLoadErrorPage(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry switches back to the loading page and starts a new load;
                                // the list returns only if categories later arrive through
                                // onCategoriesLoaded.
                                mErrorPageView.showLoadingPage();
                                GameDataLoader.getInstance(MyApplication.getInstance()).load();
                            }
                        }, MainActivity.this.getResources().getString(R.string.fail_load_text));
                    }
                }
            }
        });

    }

    @Override
    public void onNetworkChanged(Context context, boolean isConnected) {
        if (isConnected) {
            NetWorkUtils.isNetworkAvailable(context);
        }
    }

    /**
     * The first press shows a toast and schedules a reset of the flag after 2000 ms. A second
     * press before the reset clears every pending handler message, including that reset, marks the
     * session inactive and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!mBackPressedOnce) {
            Toast.makeText(this, "Press the return key again to exit the application", Toast.LENGTH_SHORT).show();
            mBackPressedOnce = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackPressedOnce = false;
                }
            }, 2000L);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        SessionState.sessionActive = false;
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Keep
    public void onClickHistory(View v) {
        Intent intent = new Intent(this, HistoryGridActivity.class);
        intent.putExtra("intent_enter", 1);
        startActivity(intent);

        Analytics.onEvent(this, "click_history", new Bundle());
    }

    /**
     * The pool is every game in every cached category, minus those found in the recent list by
     * List.contains, which uses equals. A game listed in two categories appears twice and is twice
     * as likely to be picked. Example: 10 listed games of which 3 are recent leave 7, and
     * nextInt(7) returns an index from 0 to 6. If no game remains, nothing happens. The analytics
     * event and the launch of GamePlaygroundActivity run on the UI thread through runOnUiThread.
     */
    @Keep
    public void onClickRandomPlay(View v) {
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            protected void run() {
                // Loads the category cache here when it is still empty, for example when the
                // button is tapped before the network load has filled it.
                if (GameCategoryCache.getCategories().isEmpty()) {
                    GameCategoryCache.load(getApplicationContext());
                }
                List<GameCategoryDataBean> categoryList = GameCategoryCache.getCategories();
                List<GameDataBean> recentGameList = RecentGameCache.getRecent();
                List<GameDataBean> gamelist = new ArrayList<>();
                for (GameCategoryDataBean category : categoryList) {
                    gamelist.addAll(category.getGames());
                }
                Iterator<GameDataBean> iterator = gamelist.iterator();
                while (iterator.hasNext()) {
                    GameDataBean game = iterator.next();
                    if (recentGameList.contains(game)) {
                        iterator.remove();
                    }
                }
                if (!gamelist.isEmpty()) {
                    int random = new Random(System.currentTimeMillis()).nextInt(gamelist.size());
                    final GameDataBean game = gamelist.get(random);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("gameName", game.getGameTitle());
                            bundle.putString("enter_posi", "random play");
                            bundle.putString("label", game.getLabel() + "");
                            bundle.putString("position", "0");
                            bundle.putString("plate_name", "random play");
                            Analytics.onEvent(MainActivity.this, "click_GAME", bundle);

                            Intent intent = new Intent(MainActivity.this, GamePlaygroundActivity.class);
                            intent.putExtra("intent_gamedatabean", game);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the random-play frame only for now; the next non-empty onCategoriesLoaded makes it
     * visible again.
     */
    @Keep
    public void onClickRandomPlayClose(View v) {
            this.mRandomPlayFrame.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("enter_posi", "random play");
            Analytics.onEvent(this, "click_X", bundle);
    }

    @Keep
    public void onClickSettings(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);

        Analytics.onEvent(this, "click_setting", new Bundle());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "MainActivity.onConfigurationChanged newConfig:" + newConfig);
    }

    /**
     * Order matters: views are looked up before initViews uses them, and the listeners are
     * registered before the data load starts. markStarted and init are idempotent, so calling them
     * here is harmless when MyApplication.onCreate already ran them for an authorized user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        WindowHelper.setStatusBarColor(this, getResources().getColor(R.color.color_statusbar),
                getResources().getColor(android.R.color.black), false);

        Intent intent = getIntent();
        this.mIntentParams = parseIntentParams(intent);

        // The static flag is read and cleared in one step, so only the first onCreate after
        // recreate() reports a relaunch.
        boolean relaunch = sRelaunch;
        sRelaunch = false;
        Logger.dFormat(TAG, "MainActivity.onCreate {%s, Relaunch:%s} %s",
                Integer.toHexString(System.identityHashCode(this)),
                relaunch, mIntentParams);

        setContentView(R.layout.lwsv_activity_main);
        this.mRootView = findViewById(R.id.rootView);
        this.mGameRecyclerView = findViewById(R.id.game_recyclerView);
        this.mErrorPageView = findViewById(R.id.errorView);
        this.mRandomPlayFrame = findViewById(R.id.random_play_frame);
        this.mRandomPlayAnim = findViewById(R.id.random_play_anim);
        this.mRandomPlayClose = findViewById(R.id.random_play_close);

        GameCategoryCache.register(this);
        SystemMonitor.getInstance().register(this);

        this.mRootView.setVisibility(View.VISIBLE);
        MyApplication.getInstance().markStarted();

        GameDataLoader.getInstance(MyApplication.getInstance()).load();

        Broadcaster.getInstance().registerListener(this);
        Broadcaster.getInstance().registerSecondaryListener(this);

        MyApplication.getInstance().init();

        initViews();

        parseSourceFromIntent();

        // Every source except "game_page_notification" logs a home-window-create event tagged with
        // the source.
        if (!mSource.equals("game_page_notification")) {
            Bundle bundle = new Bundle();
            bundle.putString("source", mSource);
            Analytics.onEvent(this, "home_window_create", bundle);
        }

        // Notificaiton 启动的
        Logger.d(TAG, "mIntentParams->" + mIntentParams);
        // A notification launch also logs the notification's scene, style, content and picture
        // extras. Any extra that is absent is stored as null.
        if (mSource.equals("notification")) {
            Bundle bundle = new Bundle();
            Logger.d(TAG, "mIntentParams->" + mIntentParams);
            String scene = intent.getStringExtra("scene");
            String style = intent.getStringExtra("style");
            String contentID = intent.getStringExtra("contentID");
            String pictureID = intent.getStringExtra("pictureID");
            bundle.putString("scene", scene);
            bundle.putString("style", style);
            bundle.putString("contentID", contentID);
            bundle.putString("pictureID", pictureID);
            Analytics.onEvent(this, "window_create_notification", bundle);
        }
    }

    /**
     * Clearing handler messages drops a pending back-press reset or category update before the
     * views are gone; the other calls undo the registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "MainActivity.onDestroy");
        mHandler.removeCallbacksAndMessages(null);
        GameCategoryCache.unregister(this);
        Broadcaster.getInstance().unregisterListener(this);
        Broadcaster.getInstance().unregisterSecondaryListener(this);
        SystemMonitor.getInstance().unregister();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.mIntentParams = parseIntentParams(intent);
        Logger.d(TAG, "MainActivity.onNewIntent " + mIntentParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigManager.getInstance().isFeatureOn()) {
            refreshAdView();
        }
        // Refreshes the adapter on each resume, so the list is redrawn after returning from a
        // game, history or settings screen.
        if (this.mGameAdapter != null) {
            this.mGameAdapter.refresh();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "MainActivity.onSaveInstanceState outState:" + outState);
        // Overwrites the entry that super stored under the support-fragments key with null, so
        // that saved fragment state is not carried into a recreated activity.
        outState.putParcelable("android:support:fragments", null);
    }

    @Override
    public void recreate() {
        // The flag is set after super.recreate(); the next onCreate reads it.
        super.recreate();

        Logger.d(TAG, "MainActivity.recreate");
        sRelaunch = true;
    }

}
