/*
 * Robolectric tests for the game playground page, plus the web page that shares its error
 * handling. GameWebViewClient callbacks and the gameBallAndroid script bridge are called by hand,
 * since Robolectric's WebView loads nothing. setUp empties the recommended games and loads the
 * categories, so each test starts from the same lists. Helpers find the BaseWebView, read the page
 * state as shown, none, loading or error, and reach the float ball and its menu as the last two
 * decor children. Time is advanced with idleFor on the main looper, so the 1 s minimum loading
 * page and the 20 s timeout are checked exactly.
 */
package com.smart.app.gameToOverseas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.AppTestSupport;
import com.smart.app.gameToOverseas.MainActivity;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;
import com.smart.app.gameToOverseas.web.BaseWebView;
import com.smart.app.gameToOverseas.web.GameBoxJavascriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AdConfig;
import data.GameCategoryCache;
import data.RecentGameCache;
import data.RecommendedGameCache;
import data.SharedPrefs;
import webclient.GameWebViewClient;

/** The game page, its float ball, exit dialog, notification entry and script bridge. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest {

    @Before
    public void setUp() {
        // The recommended list is static and outlives each test, so it is cleared first; the exit
        // dialog test asserts its exact contents.
        RecommendedGameCache.getAll().clear();
        GameCategoryCache.load(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a bare game. Source 1 is shown as soon as its page finishes. Orientation 1 requests
     * landscape, while 0 gives unspecified on the default screen but portrait when the screen is
     * already landscape.
     */
    private static GameDataBean game(int id, int source, int orientation) {
        GameDataBean game = new GameDataBean();
        game.setGameID(id);
        game.setGameUrl("https://games.example/" + id);
        game.setSource(source);
        game.setShowOriention(orientation);
        return game;
    }

    private static GamePlaygroundActivity open(GameDataBean game, String uri) {
        // A null uri leaves the intent without data. With a uri, its enter parameter tells where
        // the launch came from.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
        intent.setClass(RuntimeEnvironment.getApplication(), GamePlaygroundActivity.class);
        intent.putExtra("intent_gamedatabean", game).putExtra("scene", "s1");
        return Robolectric.buildActivity(GamePlaygroundActivity.class, intent).setup().get();
    }

    private static BaseWebView webView(Activity activity) {
        // The web view is the first child of webplus_view. client and bridge read Robolectric's
        // shadow of it to get the registered WebViewClient and the object added under
        // gameBallAndroid.
        return (BaseWebView) ((ViewGroup) activity.findViewById(R.id.webplus_view)).getChildAt(0);
    }

    private static GameWebViewClient client(Activity activity) {
        return (GameWebViewClient) shadowOf(webView(activity)).getWebViewClient();
    }

    private static GameBoxJavascriptInterface bridge(Activity activity) {
        return (GameBoxJavascriptInterface) shadowOf(webView(activity)).getJavascriptInterface("gameBallAndroid");
    }

    private static String page(Activity activity) {
        // The error-page container also serves as the loading page: with its progress bar visible
        // it means loading, otherwise error. When the container is hidden, the web view's own
        // visibility decides between shown and none.
        if (activity.findViewById(R.id.webplus_error_page).getVisibility() != View.VISIBLE) {
            return webView(activity).getVisibility() == View.VISIBLE ? "shown" : "none";
        }
        return activity.findViewById(R.id.loading_progress).getVisibility() == View.VISIBLE ? "loading" : "error";
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View ball(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The float ball is the first child of the second-to-last decor child, and the menu it
        // opens is the last decor child. Any other view added to the decor would shift these
        // indexes.
        return ((ViewGroup) decor.getChildAt(decor.getChildCount() - 2)).getChildAt(0);
    }

    /** Taps the float ball, then the menu icon at index (0 back, 1 refresh, 2 close). */
    private static void tapMenu(Activity activity, int index) {
        ball(activity).performClick();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(index).performClick();
    }

    private static Dialog dialogAfterMenu(Activity activity, int index) {
        tapMenu(activity, index);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void openGameRecordsItLoadsBehindLoadingPageAndRequestsItsOrientation() {
        GameDataBean landscapeGame = game(1, 0, 1);
        GamePlaygroundActivity activity = open(landscapeGame, null);
        // Opening alone records the game as most recent, loads its url and covers it with the
        // loading page.
        assertEquals(landscapeGame, RecentGameCache.getAll().get(0));
        assertEquals("https://games.example/1", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("loading", page(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Mixed content is never allowed, so an https game page cannot load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        // onNewIntent reuses the same activity and loads the new game's url in the existing web
        // view.
        activity.onNewIntent(new Intent().putExtra("intent_gamedatabean", game(4, 0, 0)));
        assertEquals("https://games.example/4", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, open(game(2, 0, 0), null).getRequestedOrientation());
        // With the screen now landscape, a game with orientation 0 requests portrait.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open(game(3, 0, 0), null).getRequestedOrientation());
    }

    @Test
    public void pageShownByScriptOrByFinishedLoadOfSourceOneGame() {
        GamePlaygroundActivity otherSource = open(game(1, 0, 0), null);
        // For a source-0 game a finished page is not enough; it stays on loading until the script
        // bridge calls gameLoadSuccessed.
        client(otherSource).onPageFinished(webView(otherSource), "https://games.example/1");
        // A full second passes each time because the loading page stays at least that long.
        idle(1000);
        assertEquals("loading", page(otherSource));
        bridge(otherSource).gameLoadSuccessed();
        idle(1000);
        assertEquals("shown", page(otherSource));
        GamePlaygroundActivity sourceOne = open(game(2, 1, 0), null);
        // A source-1 game is shown once the client reports the page finished, with no bridge call.
        client(sourceOne).onPageFinished(webView(sourceOne), "https://games.example/2");
        idle(1000);
        assertEquals("shown", page(sourceOne));
    }

    @Test
    public void pageThatFailedStaysOnErrorPageWhenFinishedUntilRefreshedAndLoadedCleanly() {
        Intent web = new Intent(RuntimeEnvironment.getApplication(), MyWebActivity.class)
                .putExtra("intent_adwebview_url", "https://more.example/");
        // The steps run twice, on a game page and on the plain web page, since both use the same
        // client and error page.
        for (Activity activity : new Activity[] {open(game(2, 1, 0), null),
                Robolectric.buildActivity(MyWebActivity.class, web).setup().get()}) {
            BaseWebView view = webView(activity);
            String url = shadowOf(view).getLastLoadedUrl();
            client(activity).onPageStarted(view, url, null);
            // An error between start and finish stops the finish from counting as a success, so
            // the page stays on error even past the 20 s timeout.
            client(activity).onReceivedError(view, -2, "host lookup", url);
            client(activity).onPageFinished(view, url);
            idle(1000);
            assertEquals("error", page(activity));
            idle(20_000);
            assertEquals("error", page(activity));
            activity.findViewById(R.id.refresh).performClick();
            // The new start clears the failed flag, so a finish with no error in between now shows
            // the page.
            client(activity).onPageStarted(view, url, null);
            client(activity).onPageFinished(view, url);
            idle(1000);
            assertEquals("shown", page(activity));
        }
    }

    @Test
    public void timeoutAndLoadErrorShowErrorPageWhoseRefreshReloadsAndRestartsTimeout() {
        GamePlaygroundActivity activity = open(game(1, 0, 0), null);
        // The timeout is 20 s: at 19.9 s the page is still loading, and 100 ms later it switches
        // to error.
        idle(19_900);
        assertEquals("loading", page(activity));
        idle(100);
        assertEquals("error", page(activity));
        // Refresh calls reload once, puts the loading page back and restarts the full 20 s timer.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        assertEquals("loading", page(activity));
        idle(19_900);
        assertEquals("loading", page(activity));
        idle(100);
        assertEquals("error", page(activity));
        // A load error right after refresh also ends on the error page once the 1 s minimum has
        // passed.
        activity.findViewById(R.id.refresh).performClick();
        client(activity).onReceivedError(webView(activity), -2, "host lookup", "https://games.example/1");
        idle(1000);
        assertEquals("error", page(activity));
    }

    @Test
    public void loadingPageStaysUntilAFullSecondHasPassed() {
        GamePlaygroundActivity activity = open(game(1, 0, 0), null);
        // After the timeout and a refresh, an error that arrives at once is held back: at 500 ms
        // the loading page is still up, and at 1000 ms the error shows.
        idle(20_000);
        activity.findViewById(R.id.refresh).performClick();
        client(activity).onReceivedError(webView(activity), -2, "host lookup", "https://games.example/1");
        idle(500);
        assertEquals("loading", page(activity));
        idle(500);
        assertEquals("error", page(activity));
        activity.findViewById(R.id.refresh).performClick();
        // A bridge success is delayed the same way, and once the page is shown the timeout does
        // not replace it, even 20 s later.
        bridge(activity).gameLoadSuccessed();
        idle(500);
        assertEquals("loading", page(activity));
        idle(500);
        assertEquals("shown", page(activity));
        idle(20_000);
        assertEquals("shown", page(activity));
    }

    @Test
    public void floatBallMenuGoesBackRefreshesClosesAndDismissesGuideForGood() {
        GamePlaygroundActivity activity = open(game(1, 0, 0), null);
        // The guide mask shows on a first game. Any menu use hides it, and later games never show
        // it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_mask).getVisibility());
        assertTrue(ball(activity).isShown());
        // Two history entries let menu item 0 go back inside the web view instead of asking to
        // leave, so the url returns to the first entry and no dialog opens.
        shadowOf(webView(activity)).pushEntryToHistory("https://games.example/1");
        shadowOf(webView(activity)).pushEntryToHistory("https://games.example/1/level2");
        tapMenu(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.guide_mask).getVisibility());
        assertEquals("https://games.example/1", webView(activity).getUrl());
        assertNull(ShadowDialog.getLatestDialog());
        tapMenu(activity, 1);
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        // With no history left, back opens the exit dialog, and its positive button keeps the
        // player in the game.
        dialogAfterMenu(activity, 0).findViewById(R.id.positiveTextView).performClick();
        // Close, item 2, opens the exit dialog directly.
        dialogAfterMenu(activity, 2);
        GamePlaygroundActivity next = open(game(2, 0, 0), null);
        assertEquals(View.GONE, next.findViewById(R.id.guide_mask).getVisibility());
    }

    @Test
    public void exitDialogOffersNineNewGamesAndStartsTheTappedOne() {
        List<GameDataBean> puzzles = GameCategoryCache.getCategories().get(0).getGames();
        GamePlaygroundActivity activity = open(puzzles.get(0), null);
        Dialog dialog = dialogAfterMenu(activity, 2);
        // The open game is Puzzle's first, so the dialog recommends the next nine Puzzle games,
        // indexes 1 to 9.
        assertEquals(puzzles.subList(1, 10), RecommendedGameCache.getAll());
        dialog.findViewById(R.id.positiveTextView).performClick();
        assertFalse(dialog.isShowing());
        // Pressing back here does not finish the page.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The reopened dialog's image_1 starts index 10, a game the earlier dialog did not offer.
        dialogAfterMenu(activity, 2).findViewById(R.id.image_1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GamePlaygroundActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(puzzles.get(10), started.getSerializableExtra("intent_gamedatabean"));
        // Starting the tapped game also finishes the current page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recommendGamesTakeNewThenNotRecommendedThenEachCategoryFromItsStart() {
        GameDataBean[] games = new GameDataBean[6];
        Arrays.setAll(games, i -> game(i, 0, 0));
        GamePlaygroundActivity activity = open(games[1], null);
        RecommendedGameCache.add(games[2]);
        List<GameCategoryDataBean> categories = GameCategoryCache.getCategories();
        // The test relies on getCategories returning the cache's own list, so clearing and
        // refilling it changes what getRecommendGames reads.
        categories.clear();
        for (List<GameDataBean> list : Arrays.asList(Arrays.asList(games[1], games[2], games[3]),
                new ArrayList<GameDataBean>(), Arrays.asList(games[4], games[5]))) {
            GameCategoryDataBean category = new GameCategoryDataBean();
            category.setGames(list);
            categories.add(category);
        }
        // Trace: game 1 is open and so recent, and game 2 is already recommended. The games that
        // are neither are 3, 4 and 5. The only other game not yet recommended is 1. The categories
        // are then walked from their starts, skipping the empty one, adding 1, 2, 3, 4 and 5 to
        // reach nine.
        assertEquals(Arrays.asList(games[3], games[4], games[5], games[1], games[1], games[2], games[3], games[4],
                games[5]), activity.getRecommendGames());
        // With only the last category left, holding two games, the exit dialog must still open
        // although fewer games are available.
        categories.subList(0, 2).clear();
        dialogAfterMenu(activity, 2);
    }

    @Test
    public void launchUriEnterDecidesNotificationEventsAndWhereLeavingGoes() {
        // enter=notification marks a notification launch. It logs game_window_create with that
        // source and a window_create_notification event carrying the scene extra.
        GamePlaygroundActivity fromNotification =
                open(game(1, 0, 0), "playgame://com.smart.app.game.gameHall.startgame?enter=notification");
        assertTrue(AppTestSupport.events().contains("game_window_create source=notification"));
        assertTrue(AppTestSupport.events().stream()
                .anyMatch(e -> e.startsWith("window_create_notification") && e.contains("scene=s1")));
        // Leaving a notification launch through the negative button starts the home screen and
        // finishes the page.
        dialogAfterMenu(fromNotification, 2).findViewById(R.id.negativeTextView).performClick();
        Intent main = shadowOf(fromNotification).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(fromNotification.isFinishing());
        // Without enter, leaving only finishes the page and logs no game_window_create, so the
        // count across both opens is one.
        GamePlaygroundActivity withoutEnter = open(game(2, 0, 0), "playgame://com.smart.app.game.gameHall.startgame");
        dialogAfterMenu(withoutEnter, 2).findViewById(R.id.negativeTextView).performClick();
        assertNull(shadowOf(withoutEnter).getNextStartedActivity());
        assertTrue(withoutEnter.isFinishing());
        assertEquals(1, AppTestSupport.events().stream().filter(e -> e.startsWith("game_window_create")).count());
    }

    @Test
    public void scriptBridgeAnswersAdQuestionsByIntervalAndForwardsShowFloatView() {
        GamePlaygroundActivity activity = open(game(1, 0, 0), null);
        GameBoxJavascriptInterface bridge = bridge(activity);
        assertTrue(bridge.canDisplayInterstitialAd());
        // Type 0 records an interstitial and type 1 a splash. After each is recorded its check
        // returns false, and once the main looper runs, the page's matching callback is evaluated
        // with false.
        bridge.gameAdDisplayed(0, true);
        assertFalse(bridge.canDisplayInterstitialAd());
        idle(0);
        assertEquals("javascript:window.dk.checkAd.interstitialCallback(false)",
                shadowOf(webView(activity)).getLastEvaluatedJavascript());
        assertTrue(bridge.canDisplaySplashlAd());
        bridge.gameAdDisplayed(1, true);
        assertFalse(bridge.canDisplaySplashlAd());
        idle(0);
        assertEquals("javascript:window.dk.checkAd.splashCallback(false)",
                shadowOf(webView(activity)).getLastEvaluatedJavascript());
        long now = System.currentTimeMillis();
        // Backdating the stored show times by exactly the configured interval makes both checks
        // pass again, so an elapsed time equal to the interval is enough.
        SharedPrefs.putLong("last_inter_showed_time", now - AdConfig.INTERTITIAL_DISPLAY_TIME_INTERVAL);
        SharedPrefs.putLong("last_splashad_Showed_time", now - AdConfig.SPLASHAD_DISPLAY_TIME_INTERVAL);
        assertTrue(bridge.canDisplayInterstitialAd());
        assertTrue(bridge.canDisplaySplashlAd());
        // showFloatView from the script is handed on to the activity, which logs it under its
        // class name.
        bridge.showFloatView(false);
        assertTrue(ShadowLog.getLogsForTag("GamePlaygroundActivity").stream()
                .anyMatch(log -> log.msg.equals("showFloatView...false")));
    }
}
