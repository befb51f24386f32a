/*
 * Decides whether a promotional notification is due, which one to send, and then builds and posts
 * it as a big-picture notification. scheduleActivitionNotification is the entry point: it reads
 * launch and notification timestamps from SharedPrefs, picks a scene (first launch, which may be a
 * Christmas special, or 12h, 24h or 48h since the last launch) and takes a NotificationDataBean
 * from NotificationConfig for that group. Beans with click type 2 first need a game, which a
 * background task picks and posts to the main-thread handler; other beans go straight to
 * publicNotification. publicNotification loads the front bitmap, and showBigPictureNotification
 * blurs a copy for the background, logs an analytics event and posts with a PendingIntent from
 * createPendingIntent. The singleton's notificationDataBean and bitmap fields carry state between
 * these steps, so the handler depends on scheduleActivitionNotification having set the bean first.
 */
package com.smart.app.gameToOverseas.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import analytics.Analytics;

import data.ExcludedGameCache;
import data.GameCategoryCache;
import data.NotificationConfig;
import data.RecentGameCache;
import data.SharedPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.MyApplication;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import task.Task;
import task.TaskExecutor;

import util.PackageUtils;

import log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.List;

/**
 * Singleton reached only through getInstance, so the fields below are shared by every scheduling
 * call.
 */
public class ActivitionNotification {
    /**
     * Bean chosen by the latest scheduleActivitionNotification call; the handler reads it when the
     * message is handled, not when the message is sent.
     */
    private NotificationDataBean notificationDataBean = null;
    private static final String logTag = ActivitionNotification.class.getSimpleName();
    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance call, so exactly
     * one instance is built lazily.
     */
    private static class SingletonHolder {
        private static final ActivitionNotification instance = new ActivitionNotification();
    }

    /**
     * Four bundled images for non-Christmas game-center notifications; a persisted counter modulo
     * this length picks one, e.g. count 6 gives index 6 % 4 = 2.
     */
    private int[] notifiBigIconRes = {
            R.drawable.ic_noti_to_hall_1,
            R.drawable.ic_noti_to_hall_2,
            R.drawable.ic_noti_to_hall_3,
            R.drawable.ic_noti_to_hall_4
    };
    /**
     * Request code for every PendingIntent built here; nothing in this class changes it, so all of
     * them share one slot.
     */
    private int pictureRequestCode = 1;

    /**
     * original bitmap (don't blur!)
     */
    private Bitmap bitmap;

    /**
     * Main-looper handler, so publicNotification and its Glide loads run on the UI thread even
     * when the game was picked on the background task in loadGameDataAndNotify. Returning false
     * lets Handler's own handleMessage run as well, and a plain Handler leaves that empty.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // 80000 is the only code sent, and only loadGameDataAndNotify sends it.
            if (msg.what == 80000) {
                GameDataBean mGameDataBean = (GameDataBean) msg.obj;
                if (mGameDataBean == null) return false;
                // Pairs the game with the field bean rather than one carried in the message, so
                // scheduleActivitionNotification must have set the field first.
                publicNotification(MyApplication.getInstance().getApplicationContext(), notificationDataBean, mGameDataBean);
            }
            return false;
        }
    });

    public static ActivitionNotification getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private ActivitionNotification() {

    }

    /**
     * 创建通知通道
     */
    private void createNotificationChannels(Context context) {
        // Create the notification channel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Name and description come from string resources; the first registration uses
            // IMPORTANCE_DEFAULT.
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("GameHall_Notification", name, importance);
            // VISIBILITY_SECRET keeps these notifications off the lock screen.
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            NotificationChannel channel2 = new NotificationChannel("GameHall_Notification", name, NotificationManager.IMPORTANCE_HIGH);
            channel2.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel2);
        }
    }

    private Intent createLaunchIntent() {
        Intent intent;
        try {
            intent = Intent.parseUri("gamehall://com.smart.app.game.gameHall.center", Intent.URI_INTENT_SCHEME);
            intent.putExtra("source", "notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (URISyntaxException e) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("source", "notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(PackageUtils.getPackageName(MyApplication.getInstance().getApplicationContext()));
        }
        return intent;
    }

    /**
     * 获取创建通知的信息
     */
    private NotificationDataBean getNotificationDataBean(int notiGroup) {
        // Returns the next bean in round-robin order for group notiGroup and keeps the position in
        // last_public_notifi_<group>. Returns null when no group with that number has entries.
        Logger.d(logTag, "getNotificationDataBean....notifiGroup=" + notiGroup);
        NotificationDataBean notificationDataBean = null;
        int index = -1;
        // Scans every configured group and does not stop at the first match.
        for (NotificationGroupData notificationGroupData : NotificationConfig.instance.getNoti()) {
            Logger.d(logTag, "getNotificationDataBean....notificationGroupData=" + notificationGroupData);
            if (notificationGroupData.getNotiGroup() == notiGroup && !notificationGroupData.getData().isEmpty()) {
                index = SharedPrefs.getInt("last_public_notifi_" + notiGroup, -1);
                // Wraps to the first entry once the list end is reached. With 3 entries and a
                // stored 2, index becomes -1 and entry 0 is picked; group 1's stored picture count
                // wraps the same way. A group with no entries is passed over. If several groups
                // share the number, the last match wins.
                index = (index + 1) % notificationGroupData.getData().size() - 1;
                notificationDataBean = notificationGroupData.getData().get(index + 1);
            }
        }
        // Group 1's position is not saved here; showBigPictureNotification writes
        // last_public_notifi_1 from the picture counter instead. For other groups the stored value
        // equals the entry just picked, e.g. stored 0 with 3 entries gives index 0, entry 1 is
        // used and 1 is stored. If no group matched, index stays -1 and 0 is stored.
        if (notiGroup != 1) {
            SharedPrefs.putInt("last_public_notifi_" + notiGroup, index + 1);//次数+1
        }
        Logger.d(logTag, "getNotificationDataBean....notificationDataBean=" + notificationDataBean);
        //设置通知分组
        if (notificationDataBean != null) {
            // Tags the bean with its group so showBigPictureNotification can branch on it when
            // choosing pictureID.
            notificationDataBean.setNotiGroup(notiGroup);
        }
        return notificationDataBean;
    }

    /**
     * 加载游戏数据，并且显示通知
     */
    private void loadGameDataAndNotify(Context context) {
        // Runs on TaskExecutor; the chosen game goes back to the main looper through handler
        // instead of being published here.
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            protected void run() {
                Logger.d(logTag, "createActivitionNotification....getShowGameData=");
                // Loads the category cache only when it is empty.
                if (GameCategoryCache.get().size() <= 0) {
                    GameCategoryCache.load(context.getApplicationContext());
                }
                List<GameCategoryDataBean> mDataTitles = GameCategoryCache.get();
                List<GameDataBean> rencentGameList = RecentGameCache.get();
                List<GameDataBean> excludedGameCache = ExcludedGameCache.get();
                // 缓存出下次通知的游戏
                categoryLoop:
                for (GameCategoryDataBean itemDataBean : mDataTitles) {
                    // Walks categories and their games in order and takes the first game that is
                    // neither recently played nor already excluded; contains relies on
                    // GameDataBean's equals.
                    List<GameDataBean> gameDataBeans = itemDataBean.getGames();
                    for (GameDataBean gameDataBean : gameDataBeans) {
                        if (rencentGameList.contains(gameDataBean)) {
                            continue;
                        }
                        if (excludedGameCache.contains(gameDataBean)) {
                            continue;
                        }
                        // Marks the game as used before posting, so the next run picks a different
                        // one. If every game is recent or excluded, nothing is posted and no
                        // notification appears, although the caller still updates
                        // public_notification_time.
                        ExcludedGameCache.add(gameDataBean);
                        Logger.d(logTag, "createActivitionNotification....gameDataBean=" + gameDataBean);
                        Message msg = handler.obtainMessage(80000);
                        msg.obj = gameDataBean;
                        handler.sendMessage(msg);
                        // The labelled break leaves both loops after the first pick, so each call
                        // sends at most one message.
                        break categoryLoop;
                    }
                }
            }
        });
    }

    /**
     * Entry point. Applies a 2-hour cooldown, chooses a scene from the time since the last launch,
     * attaches an event bundle tagged with the scene ("0" first launch, "1" 12–24h, "2" 24–48h,
     * "3" 48h or more) and dispatches.
     */
    public void scheduleActivitionNotification(Context context) {
        // -1 means no value stored; last_launch_time is only read in this class.
        long lastLaunchTime = SharedPrefs.getLong("last_launch_time", -1L);
        long lastPublicTime = SharedPrefs.getLong("public_notification_time", -1L);
        long tempTime = System.currentTimeMillis();
        Logger.d(logTag, "createActivitionNotification....");
        Logger.d("NotificationTest->", "上次启动时间：" + lastLaunchTime + "上次通知时间：" + lastPublicTime + " 当前时间-上次通知时间" + (tempTime - lastPublicTime) + "下一步？" + (lastPublicTime == -1 || Math.abs(tempTime - lastPublicTime) >= 2 * 60 * 60 * 1000));
        // The cooldown is 2*60*60*1000 = 7,200,000 ms. Math.abs also counts a stored time in the
        // future by its distance, so a clock moved back still respects the gap.
        if (lastPublicTime != -1 && Math.abs(tempTime - lastPublicTime) < 2 * 60 * 60 * 1000) {
            return;
        }
        // Cleared so a bean from an earlier call cannot carry into this one.
        notificationDataBean = null;
        // Scene 0 applies when no launch is recorded. The Christmas bean is tried first, and the
        // group 1 bean is the fallback.
        if (lastLaunchTime == -1) { // 首次进来的通知
            notificationDataBean = getChristmasNotificationDataBean();
            if (notificationDataBean != null) {
                Logger.d("NotificationTest->", "判断为特殊通知");
            } else {
                Logger.d("NotificationTest->", "判断为激活通知");
                notificationDataBean = getNotificationDataBean(1);
            }
            Bundle bundle = new Bundle();
            bundle.putString("scene", "0");
            if (notificationDataBean != null) {
                notificationDataBean.setEventBundle(bundle);
            }
        } else {
            // Elapsed time in [12h, 24h) selects group 2. Under 12h no branch matches, the bean
            // stays null and the method returns below. All these int products fit, e.g. 48h =
            // 172,800,000 ms.
            if (tempTime - lastLaunchTime >= 12 * 60 * 60 * 1000 && tempTime - lastLaunchTime < 24 * 60 * 60 * 1000) {
                Logger.d("NotificationTest->", "判断为12h通知");
                notificationDataBean = getNotificationDataBean(2);
                Bundle bundle = new Bundle();
                bundle.putString("scene", "1");
                if (notificationDataBean != null) {
                    notificationDataBean.setEventBundle(bundle);
                }
            } else if (tempTime - lastLaunchTime >= 24 * 60 * 60 * 1000 && tempTime - lastLaunchTime < 48 * 60 * 60 * 1000) {
                Logger.d("NotificationTest->", "判断为24h通知");
                notificationDataBean = getNotificationDataBean(3);
                Bundle bundle = new Bundle();
                bundle.putString("scene", "2");
                if (notificationDataBean != null) {
                    notificationDataBean.setEventBundle(bundle);
                }
            } else if (tempTime - lastLaunchTime >= 48 * 60 * 60 * 1000) {
                Logger.d("NotificationTest->", "判断为48h通知");
                long lastNotiTime = SharedPrefs.getLong("last_public_notification_time", 0L);
                // 7*24*60*60*1000 = 604,800,000 fits in an int, so the product does not overflow
                // before widening. A missing key reads as 0, so the first check always passes.
                if (tempTime - lastNotiTime < 7 * 24 * 60 * 60 * 1000) {
                    return;
                }
                notificationDataBean = getNotificationDataBean(4);
                // Stamped before the bean is checked for null, so an empty group 4 still uses up
                // the weekly slot.
                SharedPrefs.putLong("last_public_notification_time", tempTime);//上次推送通知的时间
                Bundle bundle = new Bundle();
                bundle.putString("scene", "3");
                if (notificationDataBean != null) {
                    notificationDataBean.setEventBundle(bundle);
                }
            }
        }

        // Covers an elapsed time under 12h, an empty group and a failed first-launch lookup. No
        // timestamp is written in these cases, so the next call tries again.
        if (notificationDataBean == null) {
            Logger.d("NotificationTest->", "notificationDataBean==null,return");
            return;
        }

        Logger.d(logTag, "getNotificationDataBean....notificationDataBean=" + notificationDataBean);
        // Click type 2 needs a game first, which is picked asynchronously; every other type
        // publishes at once with no game.
        if (notificationDataBean.getNoticlickT() == 2) {
            loadGameDataAndNotify(context);
        } else {
            publicNotification(context, notificationDataBean, null);
        }
        // Written as soon as dispatch starts, before the async game lookup or the Glide load
        // finishes, so the cooldown applies even if nothing ends up shown.
        SharedPrefs.putLong("public_notification_time", System.currentTimeMillis());//上次推送通知的时间
    }

    /**
     * Returns the Christmas bean only from 23 to 26 December, and at most once per calendar day,
     * which is recorded in SharedPrefs.
     */
    private NotificationDataBean getChristmasNotificationDataBean() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 makes December 12.
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        Logger.d("NotificationTest->", String.format("year=%d, month=%d, day=%d", year, month, day));
        if (month != 12 || !(day > 22 && day < 27)) {
            return null;
        }
        Logger.d("NotificationTest->", "圣诞通知 日期满足");

        int lastDateOfChristmasNotification = SharedPrefs.getInt("last_christmas_notification_date", 0);
        // Packs the date as yyyymmdd, e.g. year*10000 + 1224 for 24 December, so a plain int
        // comparison detects the same day.
        int todayDate = year * 10000 + month * 100 + day;
        if (todayDate == lastDateOfChristmasNotification) {
            return null;
        }

        Logger.d("NotificationTest->", "圣诞通知 每日首次满足");
        // -1225 is the id that this lookup and publicNotification both treat as the Christmas
        // bean.
        NotificationDataBean bean = findNotificationDataBeanById(-1225);
        if (bean != null) {
            Logger.d("NotificationTest->", "圣诞通知 找到对应Bean");
            // Stored only after a bean is found, so a missing config entry leaves the day open for
            // another try.
            SharedPrefs.putInt("last_christmas_notification_date", todayDate);
            // Group 0 makes showBigPictureNotification report the notification id as pictureID and
            // leave the picture counter alone.
            bean.setNotiGroup(0);
            return bean;
        }
        return null;
    }

    /**
     * Searches only the first non-null group numbered 0 and returns null if the id is not in it;
     * later group-0 entries are never checked.
     */
    private NotificationDataBean findNotificationDataBeanById(int id) {
        for (NotificationGroupData group : NotificationConfig.instance.getNoti()) {
            if (group != null && group.getNotiGroup() == 0) {
                for (NotificationDataBean b : group.getData()) {
                    if (b != null && b.getNotificationId() == id) {
                        return b;
                    }
                }
                return null;
            }
        }
        return null;
    }

    private PendingIntent createPendingIntent(Context mContext, NotificationDataBean notificationDataBean, GameDataBean gameDataBean, Bundle eventBundle) {
        Intent intent;
        if (notificationDataBean.getNoticlickT() == 1) { // 通知栏点击进入游戏中心
            intent = createLaunchIntent();
        } else if (gameDataBean != null && notificationDataBean.getNoticlickT() == 2) { // 通知栏进入特定游戏
            try {
                intent = Intent.parseUri("playgame://com.smart.app.game.gameHall.startgame?enter=notification", Intent.URI_INTENT_SCHEME);
                Logger.d(logTag, "startActivityWithUrl intent....:" + (intent == null));
                PackageManager pm = mContext.getPackageManager();
                if (intent != null) {
                    Logger.d(logTag, "startActivityWithUrl intent....:" + intent);
                    List<ResolveInfo> ri = pm.queryIntentActivities(intent, 0);
                    Logger.d(logTag, "startActivityWithUrl uri:  ri size:" + ri.size());
                    if (!ri.isEmpty()) {
                        Logger.d(logTag, "startActivityWithUrl gameDataBean....:" + gameDataBean);
                        // Passing the game as an extra compiles only because GameDataBean is
                        // Parcelable or Serializable.
                        intent.putExtra("intent_gamedatabean", gameDataBean);
                        // setFlags replaces any flags taken from the URI, where createLaunchIntent
                        // uses addFlags.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = createLaunchIntent();
                    }
                } else {
                    intent = createLaunchIntent();
                }
                Logger.d(logTag, "parsePendingIntent..resolveinfo=.." + intent);
            } catch (URISyntaxException e) {
                intent = createLaunchIntent();
            }
        } else {
            intent = createLaunchIntent();
        }

        // getString gives null for keys that were never set; both branches of
        // showBigPictureNotification fill style, contentID and pictureID before calling here.
        intent.putExtra("scene", eventBundle.getString("scene"));
        intent.putExtra("style", eventBundle.getString("style"));
        intent.putExtra("contentID", eventBundle.getString("contentID"));
        intent.putExtra("pictureID", eventBundle.getString("pictureID"));
        Logger.d(logTag, "intent...." + intent);
        Logger.d(logTag, "getintent....gameDataBean=" + gameDataBean);
        PendingIntent pendingIntent = null;
        // android 12 限制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.d(logTag, "intent....111111" + intent);
            // Updated too, as the request code is shared and the last intent's extras would stay.
            pendingIntent = PendingIntent.getActivity(mContext, pictureRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Before Android 12 the mutability flag is not required.
            pendingIntent = PendingIntent.getActivity(mContext, pictureRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Builds the big-picture notification. It fills any -XXX- placeholder with the game title in
     * bold and blurs a copy of icon through Glide for the background. Inside the Glide callback it
     * logs notification_send and posts under id 1. Only the branch without a game advances the
     * picture counter.
     */
    private void showBigPictureNotification(Context mContext, Bitmap icon, NotificationDataBean notificationDataBean, GameDataBean gameDataBean) {
        Logger.d(logTag, "publicNotifi....notificationDataBean=" + notificationDataBean);
        Spannable tilteBold = null;
        Spannable contentBold = null;
        String title = notificationDataBean.getNotiTitle();
        String content = notificationDataBean.getNotiContent();
        if (notificationDataBean.getNotiTitle().contains("-XXX-") && gameDataBean != null) {//设置标题字体加粗
            // The bold span starts at the first '-' in the title and covers the game title's
            // length. E.g. "Play -XXX- now" with "Chess" gives index 5 and text "Play Chess now",
            // so characters 5 to 10, "Chess", become bold.
            int tilteIndex = title.indexOf("-");
            title = title.replace("-XXX-", gameDataBean.getGameTitle());
            tilteBold = new SpannableString(title);
            tilteBold.setSpan(new StyleSpan(Typeface.BOLD), tilteIndex, tilteIndex + gameDataBean.getGameTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Logger.d(logTag, "createActivitionNotification....notificationDataBean.title" + title);
        }
        // Applies the same placeholder and span rule to the content text.
        if (notificationDataBean.getNotiContent().contains("-XXX-") && gameDataBean != null) {//设置内容字体加粗
            int contentIndex = content.indexOf("-");
            content = content.replace("-XXX-", gameDataBean.getGameTitle());
            contentBold = new SpannableString(content);
            contentBold.setSpan(new StyleSpan(Typeface.BOLD), contentIndex, contentIndex + gameDataBean.getGameTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Logger.d("NotificationTest", "contentBold->" + contentBold);
        }

        Logger.d(logTag, "publicNotifi....notificationDataBean1111=" + notificationDataBean);

        // Collapsed layout holding only the content text; it is attached only on Android 12 and
        // later, below.
        RemoteViews smallRv = new RemoteViews(mContext.getPackageName(), R.layout.notification_unlaunch_gohome_bigpicture_small);
        smallRv.setTextViewText(com.smart.system.commonlib.R.id.content, contentBold == null ? notificationDataBean.getNotiContent() : contentBold);
        // No game means a game-center notification, which also picks and records a picture id.
        if (gameDataBean == null) {//未点击 进入游戏中心
            Logger.d("NotificationTest->", "发送激活大图通知" + tilteBold + "--" + title + "--" + notificationDataBean + "---" + tilteBold + "---" + contentBold);
            int pictureId = 0;
            // Group 0 (Christmas) reports its notification id as pictureID and leaves the counter
            // untouched.
            if (notificationDataBean.getNotiGroup() == 0) {
                pictureId = notificationDataBean.getNotificationId();
            } else {
                // The count before the increment is the one publicNotification used to pick the
                // bitmap, so pictureId names the image actually shown. E.g. count 5:
                // publicNotification chose index 1, here pictureId = 5 % 4 = 1 and 6 is stored.
                int tempcount = SharedPrefs.getInt("last_public_notification_unlaunch_count", 0);
                int prefNotiUnlaunchCount = tempcount + 1;
                pictureId = tempcount % notifiBigIconRes.length;
                // The count before the increment is also copied into last_public_notifi_1, which
                // getNotificationDataBean(1) uses as its position. With count 5 and 3 group-1
                // entries, the next pick computes (5+1)%3-1 = -1 and uses entry 0.
                SharedPrefs.putInt("last_public_notification_unlaunch_count", prefNotiUnlaunchCount);
                Logger.d(logTag, "prefNotiUnlaunchCount->tempcount=" + tempcount + " pictureId=" + pictureId
                        + " putInt=" + prefNotiUnlaunchCount + " notifiBigIconRes.length=" + notifiBigIconRes.length);
                Logger.d(logTag, "notificationDataBean->" + notificationDataBean);
                //同时把 public_notifi_1 设置一下
                SharedPrefs.putInt("last_public_notifi_1", tempcount);
            }
            // Effectively final copies, so the anonymous Glide target can capture them.
            Spannable finalContentBold = contentBold;
            Spannable finalTilteBold = tilteBold;
            String finalTitle = title;
            int finalPictureId = pictureId;
            // Blurs a copy for the background with BlurTransformation(5, 5); the original icon
            // stays unblurred for the front image. Everything else runs only when Glide delivers
            // the blurred drawable, and since onLoadFailed is not overridden, a failed load shows
            // and logs nothing.
            Glide.with(mContext).load(icon).apply(RequestOptions.bitmapTransform(new BlurTransformation(mContext, 5, 5))).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // Adds style, contentID (the bean's notiSign) and pictureID to the bean's
                    // event bundle before both the analytics event and createPendingIntent read
                    // it.
                    Bundle eventBundle = notificationDataBean.getEventBundle();
                    eventBundle.putString("style", "1");
                    eventBundle.putString("contentID", String.valueOf(notificationDataBean.getNotiSign()));
                    eventBundle.putString("pictureID", String.valueOf(finalPictureId));
                    Analytics.onEvent(mContext, "notification_send", eventBundle);
                    PendingIntent pendingIntent = createPendingIntent(mContext, notificationDataBean, gameDataBean, eventBundle);
                    RemoteViews bigNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.notification_unlaunch_gogame_bigpicture);
                    bigNotificationView.setImageViewBitmap(R.id.image_bg, ((BitmapDrawable) resource).getBitmap());
                    bigNotificationView.setImageViewBitmap(R.id.image_front, icon);
                    bigNotificationView.setTextViewText(com.smart.system.commonlib.R.id.content, finalTilteBold == null ? finalTitle : finalTilteBold);
                    bigNotificationView.setTextViewText(R.id.content_desc, finalContentBold == null ? notificationDataBean.getNotiContent() : finalContentBold);
                    // android 12 限制
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        bigNotificationView.setViewVisibility(R.id.big_app_icon, View.INVISIBLE);
                        bigNotificationView.setViewVisibility(R.id.big_title, View.INVISIBLE);
                    }
                    Notification notification = null;
                    // Uses the channel id registered in createNotificationChannels, with
                    // auto-cancel so a tap dismisses it.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "GameHall_Notification")
                            .setContentTitle(finalTilteBold == null ? finalTitle : finalTilteBold)
                            .setContentText(finalContentBold == null ? notificationDataBean.getNotiContent() : finalContentBold)
                            .setCustomBigContentView(bigNotificationView)
                            .setSmallIcon(R.drawable.ic_launcer)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);
                    // android 12 限制
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Sets the custom collapsed view only on Android 12 and later; below that
                        // the standard collapsed view shows the title and text.
                        notificationBuilder.setCustomContentView(smallRv);
                    }
                    notification = notificationBuilder.build();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                    // Fixed id 1, so any later notification from either branch replaces this one.
                    notificationManager.notify(1, notification);
                }
            });
        } else {
            // The game branch uses the same layout and posting, but leaves the picture counter
            // untouched and reports contentID and pictureID as "0".
            Logger.d("NotificationTest->", "发送进入游戏大图通知" + tilteBold + "--" + title + "--" + notificationDataBean + "---" + tilteBold + "---" + contentBold);
            Spannable finalContentBold = contentBold;
            Spannable finalTilteBold = tilteBold;
            String finalTitle = title;
            Glide.with(mContext).load(icon).apply(RequestOptions.bitmapTransform(new BlurTransformation(mContext, 5, 5))).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    Bundle eventBundle = notificationDataBean.getEventBundle();
                    eventBundle.putString("style", "1");
                    eventBundle.putString("contentID", "0");
                    eventBundle.putString("pictureID", "0");
                    Analytics.onEvent(mContext, "notification_send", eventBundle);
                    PendingIntent pendingIntent = createPendingIntent(mContext, notificationDataBean, gameDataBean, eventBundle);
                    RemoteViews bigNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.notification_unlaunch_gogame_bigpicture);
                    bigNotificationView.setImageViewBitmap(R.id.image_bg, ((BitmapDrawable) resource).getBitmap());
                    bigNotificationView.setImageViewBitmap(R.id.image_front, icon);
                    bigNotificationView.setTextViewText(com.smart.system.commonlib.R.id.content, finalTilteBold == null ? finalTitle : finalTilteBold);
                    bigNotificationView.setTextViewText(R.id.content_desc, finalContentBold == null ? notificationDataBean.getNotiContent() : finalContentBold);
                    // android 12 限制
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        bigNotificationView.setViewVisibility(R.id.big_app_icon, View.INVISIBLE);
                        bigNotificationView.setViewVisibility(R.id.big_title, View.INVISIBLE);
                    }
                    Notification notification = null;
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "GameHall_Notification")
                            .setContentTitle(finalTilteBold == null ? finalTitle : finalTilteBold)
                            .setContentText(finalContentBold == null ? notificationDataBean.getNotiContent() : finalContentBold)
                            .setCustomBigContentView(bigNotificationView)
                            .setSmallIcon(R.drawable.ic_launcer)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);
                    // android 12 限制
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        notificationBuilder.setCustomContentView(smallRv);
                    }
                    notification = notificationBuilder.build();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                    notificationManager.notify(1, notification);
                }
            });
        }
    }

    /**
     * Picks the front bitmap, then hands off to showBigPictureNotification. Without a game it
     * decodes a bundled drawable. With a game it tries a bundled asset named after the title, then
     * the thumbnail URL through Glide, then notification_big_1.
     */
    private void publicNotification(Context mContext, NotificationDataBean notificationDataBean, GameDataBean gameDataBean) {
        // Registers the channels before every publish, so the channel exists before notify.
        createNotificationChannels(mContext);
        if (gameDataBean == null) {//进入游戏中心
            // The Christmas bean gets its own image and is left out of the rotation.
            if (notificationDataBean.getNotificationId() != -1225) {
                int prefNotiUnlaunchCount = SharedPrefs.getInt("last_public_notification_unlaunch_count", 0);
                // Uses the same count as showBigPictureNotification's pictureId, taken before the
                // increment, so the image and the reported id agree.
                int tempCount = prefNotiUnlaunchCount % notifiBigIconRes.length;
                Logger.d(logTag, "publicNotification->tempCount=" + prefNotiUnlaunchCount + " prefNotiUnlaunchCount=" + tempCount);
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), notifiBigIconRes[tempCount]);
            } else {
                // 圣诞节通知, 特殊处理
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_noti_christmas);
            }
            showBigPictureNotification(mContext, bitmap, notificationDataBean, gameDataBean);
        } else {
            String imageUrl = gameDataBean.getGameThumbnail();
            Logger.d(logTag, "news.getBookName()=" + gameDataBean.getGameTitle());
            Logger.d(logTag, "imageUrl=" + imageUrl);
            AssetManager assestManager = MyApplication.getInstance().getAssets();
            // Looks for images/<game title>.webp in assets; a missing asset is logged and leaves
            // is null.
            InputStream is = null;
            try {
                is = assestManager.open("images/" + gameDataBean.getGameTitle() + ".webp");
            } catch (IOException e) {
                Logger.e(logTag, "publicNotification: " + e);
            }
            // A null bitmap here means no usable asset, which sends control to the URL or the
            // default below.
            bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.e(logTag, "publicNotification: " + e);
                }
            }
            // Tries the remote thumbnail only when there is no asset bitmap and the URL is
            // non-empty.
            if (bitmap == null && !TextUtils.isEmpty(imageUrl)) {
                Logger.d(logTag, "get image from service=" + imageUrl);
                try {
                    // Both success and failure end in showBigPictureNotification, so a
                    // notification is attempted either way.
                    Glide.with(mContext).load(imageUrl).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            Logger.d(logTag, "onResourceReady=" + imageUrl);
                            // Also stored in the field, as every branch does, so bitmap holds the
                            // most recent front image.
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                            showBigPictureNotification(mContext, bitmap, notificationDataBean, gameDataBean);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Logger.d(logTag, "onLoadFailed=" + imageUrl);
                            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_big_1);
                            showBigPictureNotification(mContext, bitmap, notificationDataBean, gameDataBean);
                        }
                    });
                } catch (Exception e) {
                    // If starting the load throws, the bundled default image is used instead.
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_big_1);
                    showBigPictureNotification(mContext, bitmap, notificationDataBean, gameDataBean);
                }
            } else {
                // Reached when an asset bitmap exists or there is no URL; with no bitmap, the
                // bundled default is used.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_big_1);
                    showBigPictureNotification(mContext, bitmap, notificationDataBean, gameDataBean);
                } else {
                    showBigPictureNotification(mContext, bitmap, notificationDataBean, gameDataBean);
                }
            }
        }
    }
}
