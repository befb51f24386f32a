/*
 * post() makes the application publish notifications by sending a real broadcast to its registered
 * ControllCenterRecevier, then waits for the result in the NotificationManager shadow. All tests
 * share the "game_hall" preferences, where the last launch time, the posting stamp, the time of
 * the last group-four post and the last Christmas date decide whether anything is posted and from
 * which group. Tests set or remove these keys to steer each case. setUp marks today's Christmas
 * notification as sent, and tearDown drops the loaded config, the category cache and Glide. Native
 * graphics mode gives decoded bitmaps real pixels, so pictures can be compared with sameAs.
 */
package com.smart.app.gameToOverseas.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.AppTestSupport;
import com.smart.app.gameToOverseas.ControllCenterRecevier;
import com.smart.app.gameToOverseas.MainActivity;
import com.smart.app.gameToOverseas.activity.GamePlaygroundActivity;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import blur.FastBlur;
import data.ExcludedGameCache;
import data.GameCategoryCache;
import data.NotificationConfig;
import data.RecentGameCache;

/** Notifications posted from the real MyApplication and ControllCenterRecevier. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE;
    /**
     * Titles of the first two hall entries and of the seasonal entry; the hall entries are posted
     * in turn.
     */
    private static final String HALL_1 = "Your Game Hall is ready", HALL_2 = "Bored? Play a quick game";
    private static final String CHRISTMAS = "Merry Christmas from the Game Hall";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void forgetLoadedNotifications() {
        NotificationConfig.instance = new NotificationServiceDatas();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.drain();
        Calendar today = Calendar.getInstance();
        // Stores today as yyyymmdd; for example, 25 December 2030 becomes 2030*10000 + 12*100 + 25
        // = 20301225. This marks today's Christmas notification as sent, so a real date between 23
        // and 26 December cannot change a test. postOn fakes dates in 2030 instead.
        prefs().edit().putInt("last_christmas_notification_date", today.get(Calendar.YEAR) * 10000
                + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH)).commit();
    }

    @After
    public void tearDown() {
        forgetLoadedNotifications();
        GameCategoryCache.get().clear();
        Glide.tearDown();
    }

    @Test
    public void startLoadsNotificationsAndRegistersReceiver() throws Exception {
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(5, NotificationConfig.instance.getNoti().size());
        IntentFilter filter = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ControllCenterRecevier) filter = wrapper.getIntentFilter();
        }
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT,
                ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_POWER_CONNECTED}) {
            assertTrue(action, filter.hasAction(action));
        }
        // Even with the loaded groups dropped, a power-connected broadcast still posts the first
        // hall entry, and its send event reports scene 0 and content 11.
        forgetLoadedNotifications();
        assertEquals(HALL_1, title(post(Intent.ACTION_POWER_CONNECTED)));
        assertEvent("notification_send", "scene=0", "contentID=11");
        // writeObject throws if any object reachable from the config cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(NotificationConfig.instance);
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // Restarts the application once with no running processes and once with only a foreign
        // process; the test only requires that neither start throws.
        for (List<RunningAppProcessInfo> processes : Arrays.asList(new ArrayList<RunningAppProcessInfo>(),
                Arrays.asList(new RunningAppProcessInfo("other", 99, null)))) {
            shadowOf(activityManager).setProcesses(processes);
            app.onCreate();
        }
        AppTestSupport.drain();
    }

    @Test
    public void screenOnWithoutLaunchPostsHallNotification() throws Exception {
        Notification notification = post(Intent.ACTION_SCREEN_ON);
        assertEquals(HALL_1, title(notification));
        assertEquals("Tap to find a game you like", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // -1 is the default, so the broadcast alone records no launch time.
        assertEquals(-1, prefs().getLong("last_launch_time", -1));
    }

    @Test
    public void seasonalEntryFrom23To26DecemberOnceADay() throws Exception {
        // Hall entries keep their turn across seasonal posts. The 22nd gives the first hall entry
        // and the 23rd the Christmas entry with its own picture and ids. A second post on the 23rd
        // falls back to the second hall entry because the seasonal one goes out once a day. The
        // 26th is seasonal again, and the 27th returns to the first hall entry.
        assertEquals(HALL_1, title(postOn(22)));
        Notification christmas = postOn(23);
        assertEquals(CHRISTMAS, title(christmas));
        assertTrue(picture(christmas, R.id.image_front).sameAs(decode(R.drawable.ic_noti_christmas)));
        assertEvent("notification_send", "pictureID=-1225", "contentID=1225");
        assertEquals(HALL_2, title(postOn(23)));
        assertEquals(CHRISTMAS, title(postOn(26)));
        assertEquals(HALL_1, title(postOn(27)));
    }

    @Test
    public void startRecordsLaunchSoLaterEventsPostGroupTwo() throws Exception {
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        long launch = prefs().getLong("last_launch_time", -1);
        assertTrue(launch >= before && launch <= System.currentTimeMillis());
        // Building MainActivity is what wrote last_launch_time; moving it 13 hours back makes the
        // next screen-on post a game notification.
        prefs().edit().putLong("last_launch_time", launch - 13 * HOUR).commit();
        assertEquals("Block Puzzle is waiting for you", title(post(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void launchAgeChoosesGroupAndGroupFourWaitsSevenDays() throws Exception {
        // postLaunchedAgo clears the spacing stamp, so only the launch age decides. Just under 12
        // hours posts nothing, just over 24 hours posts one game title, and just over 48 hours
        // posts the group-four entry with scene 3 and content 41.
        assertNull(postLaunchedAgo(12 * HOUR - MINUTE));
        assertEquals("Try Block Puzzle today", title(postLaunchedAgo(24 * HOUR + MINUTE)));
        assertEquals("We miss you", title(postLaunchedAgo(48 * HOUR + MINUTE)));
        assertEvent("notification_send", "scene=3", "contentID=41");
        // A second group-four post straight away is blocked; back-dating
        // last_public_notification_time by 8 days, past the 7-day wait, lets it through.
        assertNull(postLaunchedAgo(48 * HOUR + MINUTE));
        prefs().edit().putLong("last_public_notification_time", System.currentTimeMillis() - 8 * 24 * HOUR).commit();
        assertEquals("We miss you", title(postLaunchedAgo(48 * HOUR + MINUTE)));
    }

    @Test
    public void eventsAreSpacedAndEntriesTakenInTurn() throws Exception {
        assertEquals(HALL_1, title(post(Intent.ACTION_SCREEN_ON)));
        // USER_PRESENT straight after a post is held back by spacing. Back-dating the stamp by 3
        // hours on each pass clears the spacing, and the hall entries then alternate second,
        // first, second.
        assertNull(post(Intent.ACTION_USER_PRESENT));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            prefs().edit().putLong("public_notification_time", System.currentTimeMillis() - 3 * HOUR).commit();
            titles.add(title(post(Intent.ACTION_SCREEN_ON)));
        }
        assertEquals(Arrays.asList(HALL_2, HALL_1, HALL_2), titles);
    }

    @Test
    public void spacingIsTwoHoursEitherWayOfTheClock() throws Exception {
        long now = System.currentTimeMillis();
        // A stamp 119 minutes old is still inside the two-hour gap, and one an hour in the future
        // blocks as well; a stamp 121 minutes old is the case that posts.
        prefs().edit().putLong("public_notification_time", now - 119 * MINUTE).commit();
        assertNull(post(Intent.ACTION_SCREEN_ON));
        prefs().edit().putLong("public_notification_time", now + HOUR).commit();
        assertNull(post(Intent.ACTION_SCREEN_ON));
        prefs().edit().putLong("public_notification_time", now - 121 * MINUTE).commit();
        assertNotNull(post(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void emptyGroupPostsNothing() throws Exception {
        for (NotificationGroupData group : NotificationConfig.instance.getNoti()) {
            if (group.getNotiGroup() == 1) group.setData(new ArrayList<>());
        }
        assertNull(post(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void gameNotificationOffersFirstGameNeitherRecentNorOffered() throws Exception {
        List<GameDataBean> puzzles = puzzleGames();
        // With the first puzzle game marked recent and the second excluded, a 13-hour-old launch
        // offers the third.
        RecentGameCache.add(puzzles.get(0));
        ExcludedGameCache.add(puzzles.get(1));
        Notification notification = postLaunchedAgo(13 * HOUR);
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        assertEquals("Sudoku Daily is waiting for you", title.toString());
        StyleSpan bold = ((Spanned) title).getSpans(0, title.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span covers the game name: "Sudoku Daily" is 6 + 1 + 5 = 12 characters.
        assertEquals(12, ((Spanned) title).getSpanEnd(bold) - ((Spanned) title).getSpanStart(bold));
        // The offered game joins the excluded cache, and its picture is a fixed drawable rather
        // than an image of the game.
        assertTrue(ExcludedGameCache.get().contains(puzzles.get(2)));
        assertTrue(picture(notification, R.id.image_front).sameAs(decode(R.drawable.notification_big_1)));
    }

    @Test
    public void gamePictureIsBundledImageElseThumbnail() throws Exception {
        Bitmap bundled = BitmapFactory.decodeStream(app.getAssets().open("images/Block Puzzle.webp"));
        assertTrue(picture(postLaunchedAgo(13 * HOUR), R.id.image_front).sameAs(bundled));
        File thumbnail = new File(app.getCacheDir(), "thumbnail.png");
        // A 30 by 30 magenta PNG in the cache becomes the second game's thumbnail, and the picture
        // of the 25-hour post must decode to exactly those pixels.
        Bitmap square = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        puzzleGames().get(1).setGameThumbnail(thumbnail.getPath());
        prefs().edit().remove("public_notification_time").commit();
        assertTrue(picture(postLaunchedAgo(25 * HOUR), R.id.image_front).sameAs(square));
    }

    @Test
    public void hallNotificationsCycleFourPicturesOverShrunkBackground() throws Exception {
        int[] pictures = {R.drawable.ic_noti_to_hall_1, R.drawable.ic_noti_to_hall_2, R.drawable.ic_noti_to_hall_3,
                R.drawable.ic_noti_to_hall_4, R.drawable.ic_noti_to_hall_1};
        // Five posts with the stamp cleared before each: the pictures run 1, 2, 3, 4 and back to
        // 1, and pictureID is i % 4, giving 0, 1, 2, 3, 0.
        for (int i = 0; i < pictures.length; i++) {
            prefs().edit().remove("public_notification_time").commit();
            Notification notification = post(Intent.ACTION_SCREEN_ON);
            Bitmap front = picture(notification, R.id.image_front);
            assertTrue(front.sameAs(decode(pictures[i])));
            // The background is the front picture shrunk to a fifth of its width; for example, 400
            // px becomes 80 px.
            assertEquals(front.getWidth() / 5, picture(notification, R.id.image_bg).getWidth());
            assertEvent("notification_send", "pictureID=" + i % 4);
        }
    }

    @Test
    public void blurTurnsSharpEdgeIntoGradientAndIsCachedByItsSettings() throws Exception {
        // A 20 by 3 bitmap, black in columns 0 to 9 and white in 10 to 19, has one sharp edge at x
        // = 10.
        Bitmap edge = Bitmap.createBitmap(20, 3, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.WHITE);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 3; y++) edge.setPixel(x, y, Color.BLACK);
        Bitmap blurred = FastBlur.blur(edge, 5, true);
        // Column 4, five columns before the edge, must stay black and column 15 pure white, with
        // blue rising strictly from column 5 to 15, so the gradient stays around the edge.
        assertEquals(0, Color.blue(blurred.getPixel(4, 1)));
        for (int x = 5; x <= 15; x++) {
            assertTrue("x=" + x, Color.blue(blurred.getPixel(x, 1)) > Color.blue(blurred.getPixel(x - 1, 1)));
        }
        assertEquals(255, Color.blue(blurred.getPixel(15, 1)));
        // Transformations built with the same arguments are equal; changing the first argument
        // changes equals, hashCode and the disk cache key.
        BlurTransformation blur = new BlurTransformation(app, 5, 5), other = new BlurTransformation(app, 10, 5);
        assertEquals(new BlurTransformation(app, 5, 5), blur);
        assertTrue(!blur.equals(other) && blur.hashCode() != other.hashCode());
        MessageDigest key = MessageDigest.getInstance("SHA-256"), otherKey = MessageDigest.getInstance("SHA-256");
        blur.updateDiskCacheKey(key);
        other.updateDiskCacheKey(otherKey);
        assertFalse(Arrays.equals(key.digest(), otherKey.digest()));
    }

    @Test
    public void tappingOpensHallWithIdsOrTheGame() throws Exception {
        post(Intent.ACTION_SCREEN_ON);
        // The first post used up the first hall entry, so the entry checked here is the second,
        // with picture id 1.
        prefs().edit().remove("public_notification_time").commit();
        Intent hall = shadowOf(post(Intent.ACTION_SCREEN_ON).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(hall, 0).activityInfo.name);
        assertEquals("gamehall://com.smart.app.game.gameHall.center", hall.getDataString());
        assertEquals("notification", hall.getStringExtra("source"));
        // Launching MainActivity with the tapped intent logs the notification window event with
        // that entry's scene, content and picture ids.
        Robolectric.buildActivity(MainActivity.class, hall).setup().destroy();
        assertEvent("window_create_notification", "scene=0", "style=1", "contentID=12", "pictureID=1");
        // A game notification instead opens GamePlaygroundActivity with the playgame link and the
        // chosen game as a serialized extra.
        Intent game = shadowOf(postLaunchedAgo(13 * HOUR).contentIntent).getSavedIntent();
        assertEquals(GamePlaygroundActivity.class.getName(), app.getPackageManager().resolveActivity(game, 0).activityInfo.name);
        assertEquals("playgame://com.smart.app.game.gameHall.startgame?enter=notification", game.getDataString());
        assertEquals("Block Puzzle", ((GameDataBean) game.getSerializableExtra("intent_gamedatabean")).getGameTitle());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("game_hall", Context.MODE_PRIVATE);
    }

    private List<GameDataBean> puzzleGames() {
        // Loads the categories only when the cache is empty; tearDown clears it, so each test
        // loads afresh.
        if (GameCategoryCache.get().isEmpty()) GameCategoryCache.load(app);
        return GameCategoryCache.get().get(0).getGames();
    }

    private Notification postLaunchedAgo(long age) throws Exception {
        // Clearing the spacing stamp in the same commit leaves the launch age as the only deciding
        // key.
        prefs().edit().putLong("last_launch_time", System.currentTimeMillis() - age).remove("public_notification_time").commit();
        return post(Intent.ACTION_SCREEN_ON);
    }

    private Notification postOn(int decemberDay) throws Exception {
        prefs().edit().remove("public_notification_time").commit();
        // CALLS_REAL_METHODS keeps every other Calendar static real, while getInstance returns
        // midnight on the given December day of 2030. Try-with-resources closes the mock once post
        // has returned.
        try (MockedStatic<Calendar> calendar = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            calendar.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2030, Calendar.DECEMBER, decemberDay));
            return post(Intent.ACTION_SCREEN_ON);
        }
    }

    /** Sends the broadcast and waits for the notification it posts, or null when none is on its way. */
    private Notification post(String action) throws Exception {
        manager.cancelAll();
        // A stamp that changes after the broadcast means a notification is on its way.
        long stamp = prefs().getLong("public_notification_time", -1);
        app.sendBroadcast(new Intent(action));
        AppTestSupport.drain();
        // The loop runs only while the stamp has changed and nothing is posted yet, waiting at
        // most 500 × 20 ms = 10 s and running the main looper on each pass. An unchanged stamp
        // ends the loop at once, so post returns null.
        for (int i = 0; i < 500 && stamp != prefs().getLong("public_notification_time", -1)
                && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private Bitmap picture(Notification notification, int viewId) {
        // Inflates the expanded RemoteViews into a throwaway parent and returns the bitmap of the
        // chosen ImageView, which must hold a BitmapDrawable.
        ImageView view = notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(viewId);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap decode(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable);
    }

    private static void assertEvent(String name, String... params) {
        String last = null;
        // Keeps the last event whose text starts with the name and a space, then requires each
        // parameter to appear after a space. For example, "notification_send scene=0 contentID=11"
        // passes for scene=0. The failure message is that event, or null if none was logged.
        for (String event : AppTestSupport.events()) if (event.startsWith(name + " ")) last = event;
        for (String param : params) assertTrue(last, last != null && last.contains(" " + param));
    }
}
