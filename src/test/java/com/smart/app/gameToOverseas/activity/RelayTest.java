/*
 * Robolectric tests that run only onCreate of TransferActivity and RestartActivity. Each test then
 * reads the intents that onCreate started from the activity shadow and checks that the activity is
 * finishing.
 */
package com.smart.app.gameToOverseas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.smart.app.gameToOverseas.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TransferActivity's deep-link relay and RestartActivity's relaunch. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {

    /**
     * buildActivity(...).create() stops after onCreate, so the started intents and the finishing
     * flag checked below come from onCreate alone.
     */
    private static Activity create(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).create().get();
    }

    @Test
    public void transferOpensEachResolvableLinkInOrderAndFinishes() {
        String center = "gamehall://com.smart.app.game.gameHall.center";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("deeplinks", new String[]{center, "nowhere://nothing", center + "?from=2"});
        Activity transfer = create(TransferActivity.class, intent);
        // The shadow hands back started intents newest first, which is why the later link is
        // popped before the earlier one.
        Intent second = shadowOf(transfer).getNextStartedActivity();
        Intent first = shadowOf(transfer).getNextStartedActivity();
        assertEquals(center, first.getDataString());
        // The intent names no component, so resolving it through the manifest shows which activity
        // the deep link lands in.
        assertEquals(MainActivity.class.getName(),
                first.resolveActivity(transfer.getPackageManager()).getClassName());
        assertEquals(center + "?from=2", second.getDataString());
        assertNull(shadowOf(transfer).getNextStartedActivity());
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void transferWithoutLinksOnlyFinishes() {
        Activity transfer = create(TransferActivity.class, new Intent());
        assertNull(shadowOf(transfer).getNextStartedActivity());
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void restartStartsLaunchActivityAndFinishes() {
        Activity restart = create(RestartActivity.class, new Intent());
        Intent started = shadowOf(restart).getNextStartedActivity();
        // Restart starts MainActivity by explicit component rather than through a link.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(restart.isFinishing());
    }
}
