/*
 * Robolectric tests that drive the real home screen, history grid and category grid at the
 * 1300x900dp landscape size set on the class. Activities are started through launch, which records
 * each controller for tearDown, runs setup and drains background tasks so loaded data is on
 * screen. Screens are read back through HomeScreenTest.rows and gridTitles after a forced measure
 * and layout. Taps go through real views, and logged events are checked through
 * AppTestSupport.events. tearDown also resets the static SessionState and AppConfig flags that
 * some tests change.
 */
package com.smart.app.gameToOverseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.activity.GamePlaygroundActivity;
import com.smart.app.gameToOverseas.activity.HistoryGridActivity;
import com.smart.app.gameToOverseas.activity.MyWebActivity;
import com.smart.app.gameToOverseas.activity.SettingActivity;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.AppConfig;
import data.GameCategoryCache;
import data.RecentGameCache;
import network.GameDataLoader;
import session.SessionState;

/** The home screen's rows and buttons, and the history and category grids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1300dp-h900dp-mdpi")
public class HomeJobsTest {

    /**
     * Holds every controller that launch created; tearDown destroys those still alive.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Reads the system's assets, which lack the game data file, until dataReadable is set. */
    public static class UnreadableDataApp extends MyApplication {
        /**
         * Read on every getAssets call, so flipping it mid-test changes what the next data load
         * sees without relaunching anything.
         */
        boolean dataReadable;

        @Override
        public AssetManager getAssets() {
            return dataReadable ? super.getAssets() : Resources.getSystem().getAssets();
        }
    }

    /** Records the calls the home screen gets from the category and network listeners. */
    public static class RecordingMainActivity extends MainActivity {
        /**
         * Each entry is appended before the real handling runs, so assertions see exactly how
         * often and in which order each listener fired.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCategoriesLoaded(List<GameCategoryDataBean> categories) {
            calls.add("categories " + categories.size());
            super.onCategoriesLoaded(categories);
        }

        @Override
        public void onNetworkChanged(Context context, boolean isConnected) {
            calls.add("network " + isConnected);
            super.onNetworkChanged(context, isConnected);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Some tests destroy their own activities; this check keeps tearDown from destroying
            // them a second time.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // Both values are statics that outlive the activity and the test, so they are put back to
        // the values the other tests start from.
        SessionState.sessionActive = false;
        AppConfig.recentGamesEnabled = true;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        controller.setup();
        // setup only runs the lifecycle. drain waits for the queued category load and then runs
        // the main looper, so the rows are in place before the caller reads them.
        AppTestSupport.drain();
        return controller.get();
    }

    private MainActivity home() throws InterruptedException {
        return launch(MainActivity.class, null);
    }

    /** Starts the activity the given one asked for last, checking its class. */
    private <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity removes the intent from Robolectric's recorded queue, so each
        // follow consumes one start request. An earlier unconsumed request would be picked up
        // instead.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    private static View row(MainActivity activity, int index) {
        // Called only for its measure and layout, so the RecyclerView has attached its children
        // before getChildAt; the returned list is ignored.
        HomeScreenTest.rows(activity);
        return ((ViewGroup) activity.findViewById(R.id.game_recyclerView)).getChildAt(index);
    }

    private static List<String> gridTitles(HistoryGridActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // Forcing a measure and layout at the configured 1300x900 size makes the grid attach its
        // visible children. Items outside that area are not counted.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1300, 900);
        ViewGroup grid = activity.findViewById(R.id.point_recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.game_title)).getText().toString());
        }
        return titles;
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text containing the search string, ignoring case. The first
        // match is tapped, so the text should be unique on screen, and no match throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String gameOf(Intent intent) {
        // The game page gets its game as a serializable extra under this key; its title tells
        // which game was started.
        return ((GameDataBean) intent.getSerializableExtra("intent_gamedatabean")).getGameTitle();
    }

    private static boolean logged(String name, String... params) {
        // A space is appended to both the event and the name, so the name must match the whole
        // first word: click_GAME does not match click_GAME_x. Each param must appear after a space
        // in that same event, so "click_GAME gameName=Jewel Match plate_name=Puzzle position=1"
        // matches click_GAME with "position=1".
        return AppTestSupport.events().stream().anyMatch(event -> (event + " ").startsWith(name + " ")
                && Arrays.stream(params).allMatch(param -> event.contains(" " + param)));
    }

    private static List<GameDataBean> allGames() {
        List<GameDataBean> games = new ArrayList<>();
        // Flattens the categories in cache order. With the three categories HomeScreenTest
        // expects, index 0 is Block Puzzle, 5 is Bubble Pop and 7 is Color Sort.
        GameCategoryCache.getCategories().forEach(category -> games.addAll(category.getGames()));
        return games;
    }

    @Test
    @Config(application = UnreadableDataApp.class)
    public void loadFailureShowsErrorPageAndRefreshLoadsAgain() throws Exception {
        // With dataReadable still false the first load fails, so the error view shows and both the
        // rows and the random-play frame stay hidden.
        MainActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(activity.getString(R.string.fail_load_text), text(activity, R.id.loading_or_fail_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.game_recyclerView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.random_play_frame).getVisibility());

        UnreadableDataApp app = (UnreadableDataApp) RuntimeEnvironment.getApplication();
        app.dataReadable = true;
        // Refresh shows the progress bar and hides itself at once. Only after drain lets the new
        // load finish do the four rows appear: three categories plus More games.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.refresh).getVisibility());
        AppTestSupport.drain();
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(4, HomeScreenTest.rows(activity).size());

        // A later failing load must not clear what a good load showed: the four rows stay and the
        // error view stays hidden.
        app.dataReadable = false;
        GameDataLoader.getInstance(app).load();
        AppTestSupport.drain();
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(4, HomeScreenTest.rows(activity).size());
    }

    @Test
    public void playingFromRowMakesItRecentInHistoryAndHome() throws Exception {
        // Child 1 of the first row is the second Puzzle game, Jewel Match. The tap logs its
        // position within the row and asks for the game page.
        MainActivity activity = home();
        ((ViewGroup) row(activity, 0).findViewById(R.id.category_games)).getChildAt(1).performClick();
        assertTrue(logged("click_GAME", "gameName=Jewel Match", "plate_name=Puzzle", "position=1"));
        // Opening the game page is what records Jewel Match as recent. The history grid then lists
        // only it.
        follow(activity, GamePlaygroundActivity.class);

        clickText(activity, "History");
        assertEquals(Arrays.asList("Jewel Match"), gridTitles(follow(activity, HistoryGridActivity.class)));
        // A new home activity builds its rows from the caches again, so the Recent Games row now
        // leads.
        assertTrue(HomeScreenTest.rows(home()).get(0).startsWith("Recent Games: Jewel Match"));
    }

    @Test
    public void categoryMoreShowsItsGamesAndPlaysOne() throws Exception {
        MainActivity activity = home();
        // Row 1 is Action. Its More button opens the grid with intent_enter 0, which lists that
        // category's six games in row order with no error view.
        row(activity, 1).findViewById(R.id.category_more).performClick();
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(0, intent.getIntExtra("intent_enter", -1));
        HistoryGridActivity grid = follow(activity, HistoryGridActivity.class);
        assertEquals("Action", text(grid, R.id.title));
        assertEquals(View.GONE, grid.findViewById(R.id.errorView).getVisibility());
        assertEquals(Arrays.asList("Ninja Jump", "Space Shooter", "Street Racer", "Tower Defense", "Archer Hero",
                "Zombie Dash"), gridTitles(grid));

        ((ViewGroup) grid.findViewById(R.id.point_recyclerView)).getChildAt(2).performClick();
        // Grid child 2 is the third Action game, Street Racer. Tapping it starts the game page
        // with that game and logs the category as plate_name.
        assertEquals("Street Racer", gameOf(shadowOf(grid).getNextStartedActivity()));
        assertTrue(logged("click_GAME", "gameName=Street Racer", "plate_name=Action"));
    }

    @Test
    public void moreGamesRowOpensItsUrl() throws Exception {
        MainActivity activity = home();
        // Row 3 is the plain More games row, a TextView with no category views. Tapping it opens
        // MyWebActivity at that row's configured address.
        row(activity, 3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://h5.games.example/more/index.html", intent.getStringExtra("intent_adwebview_url"));
    }

    @Test
    public void historyListsRecentGamesNewestFirstOrSaysNone() throws Exception {
        MainActivity activity = home();
        // With no recent games the history grid shows its empty message inside the error view, and
        // the History tap is logged.
        clickText(activity, "History");
        HistoryGridActivity empty = follow(activity, HistoryGridActivity.class);
        assertEquals("History", text(empty, R.id.title));
        assertEquals("No history datas", text(empty, R.id.loading_or_fail_tv));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.errorView).getVisibility());
        assertTrue(logged("click_history"));

        List<GameDataBean> games = allGames();
        // Adding game 0, then 5, then 0 again leaves two entries with game 0 moved back to the
        // front, so the grid shows game 0's title then game 5's.
        RecentGameCache.add(games.get(0));
        RecentGameCache.add(games.get(5));
        RecentGameCache.add(games.get(0));
        clickText(activity, "History");
        HistoryGridActivity history = follow(activity, HistoryGridActivity.class);
        assertEquals(View.GONE, history.findViewById(R.id.errorView).getVisibility());
        assertEquals(Arrays.asList(games.get(0).getGameTitle(), games.get(5).getGameTitle()), gridTitles(history));
    }

    @Test
    public void randomPlayOpensOnlyAGameNotRecent() throws Exception {
        MainActivity activity = home();
        List<GameDataBean> games = allGames();
        // Every game except index 7 is marked recent, leaving one candidate for random play, so
        // the started game is known.
        GameDataBean left = games.remove(7);
        games.forEach(RecentGameCache::add);
        activity.findViewById(R.id.random_play_anim).performClick();
        // The test drains after the tap before reading the started intent, since the pick is not
        // complete when performClick returns.
        AppTestSupport.drain();
        assertEquals(left.getGameTitle(), gameOf(shadowOf(activity).getNextStartedActivity()));
        assertTrue(logged("click_GAME", "gameName=" + left.getGameTitle(), "plate_name=random play"));

        // Once every game is recent nothing qualifies, and no activity is started at all.
        RecentGameCache.add(left);
        activity.findViewById(R.id.random_play_anim).performClick();
        AppTestSupport.drain();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeRandomPlayHidesItAndSettingsOpens() throws Exception {
        MainActivity activity = home();
        // Closing hides the random-play frame and logs click_X with the frame's position name.
        activity.findViewById(R.id.random_play_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.random_play_frame).getVisibility());
        assertTrue(logged("click_X", "enter_posi=random play"));

        clickText(activity, "Settings");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void backWarnsOnceThenExitsWithinTwoSeconds() throws Exception {
        MainActivity activity = home();
        // The first press only shows the exit toast. The next press, two seconds later, counts as
        // a new first press and toasts again. The third, 1.9 s after that, falls inside the window
        // and finishes the activity.
        activity.onBackPressed();
        assertEquals("Press the return key again to exit the application", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Exactly two seconds is already outside the window, which the second toast proves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentRowNeedsRecentGamesTheSettingAndNoSession() throws Exception {
        // Loading the cache directly lets a recent game be added before any home screen exists.
        GameCategoryCache.load(RuntimeEnvironment.getApplication());
        RecentGameCache.add(allGames().get(0));
        // While a session is active the recent row is left out even though a recent game exists,
        // so Puzzle leads.
        SessionState.sessionActive = true;
        MainActivity activity = home();
        assertTrue(HomeScreenTest.rows(activity).get(0).startsWith("Puzzle:"));

        // Two quick presses exit the home screen and clear the session flag. A new home screen
        // then shows the Recent Games row led by Block Puzzle.
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(SessionState.sessionActive);
        MainActivity next = home();
        assertTrue(HomeScreenTest.rows(next).get(0).startsWith("Recent Games: Block Puzzle"));

        // Turning the setting off and replaying the categories callback rebuilds the rows without
        // the recent row. idle runs the main-looper work that rebuild queued.
        AppConfig.recentGamesEnabled = false;
        next.onCategoriesLoaded(GameCategoryCache.getCategories());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeScreenTest.rows(next).get(0).startsWith("Puzzle:"));
    }

    @Test
    public void listenersReachEveryOpenHomeUntilItIsDestroyed() throws Exception {
        ActivityController<RecordingMainActivity> controller = Robolectric.buildActivity(RecordingMainActivity.class);
        RecordingMainActivity activity = controller.setup().get();
        AppTestSupport.drain();
        changeConnectivity();
        // After setup, the drained load and one connectivity broadcast, the calls must be exactly
        // one categories call for three categories followed by two network calls.
        assertEquals(Arrays.asList("categories 3", "network true", "network true"), activity.calls);

        ActivityController<RecordingMainActivity> second = Robolectric.buildActivity(RecordingMainActivity.class);
        RecordingMainActivity open = second.setup().get();
        AppTestSupport.drain();
        // Destroying the first home must detach it from the listeners: its call count stays the
        // same while the still-open one gets two more network calls.
        controller.destroy();
        int heard = activity.calls.size();
        int openHeard = open.calls.size();
        changeConnectivity();
        assertEquals(heard, activity.calls.size());
        assertEquals(Arrays.asList("network true", "network true"), open.calls.subList(openHeard, open.calls.size()));
        second.destroy();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // After the last home is destroyed, every receiver still registered for connectivity
        // changes must be a ControllCenterRecevier, so no home activity's receiver remains. An
        // empty list also passes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).stream()
                .allMatch(receiver -> receiver instanceof ControllCenterRecevier));
    }

    /**
     * Sends the broadcast through the test application and runs the main looper so receivers
     * handle it before the caller checks.
     */
    private static void changeConnectivity() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyGridKeepsThreeColumnsInPortraitAndFiveInLandscape() throws Exception {
        ActivityController<HistoryGridActivity> controller = Robolectric.buildActivity(HistoryGridActivity.class);
        controllers.add(controller);
        // Built without drain, since only the grid's layout manager is read. The class config
        // starts the screen landscape at 1300dp wide, giving five columns, and each
        // configurationChange must update the span count.
        HistoryGridActivity activity = controller.setup().get();
        assertEquals(5, columns(activity));
        controller.configurationChange(turned(activity, Configuration.ORIENTATION_PORTRAIT));
        assertEquals(3, columns(activity));
        controller.configurationChange(turned(activity, Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(5, columns(activity));
    }

    /**
     * Copies the current configuration and sets the orientation together with matching screen
     * sizes, 900x1300dp for portrait and 1300x900dp for landscape, so width and orientation agree.
     */
    private static Configuration turned(Activity activity, int orientation) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        config.screenWidthDp = orientation == Configuration.ORIENTATION_PORTRAIT ? 900 : 1300;
        config.screenHeightDp = orientation == Configuration.ORIENTATION_PORTRAIT ? 1300 : 900;
        return config;
    }

    /**
     * Reads the span count of the grid's GridLayoutManager; the cast fails if the grid uses
     * another layout manager.
     */
    private static int columns(HistoryGridActivity activity) {
        return ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.point_recyclerView)).getLayoutManager()).getSpanCount();
    }
}
