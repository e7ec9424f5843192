package com.hg.android.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hg.android.mg.notifications.RateMeNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateMeNotificationTest {

    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void asksOncePerLaunchUntilAnswered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoreGames.init(activity);
        MoreGames.Notifications.updateCounters();

        // after level 5 (HudLayer): asked now; "later" leaves it open
        MoreGames.Notifications.requestForcedNotification(activity, RateMeNotification.class);
        AlertDialog first = latest();
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // a three-star level in the same launch does not ask again
        MoreGames.Notifications.requestNotification(activity);
        assertSame(first, latest());

        // next launch: asked again; rating opens the game's store page and ends the prompts
        MoreGames.Notifications.updateCounters();
        MoreGames.Notifications.requestNotification(activity);
        AlertDialog second = latest();
        assertNotSame(first, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        MoreGames.Notifications.requestForcedNotification(activity, RateMeNotification.class);
        MoreGames.Notifications.updateCounters();
        MoreGames.Notifications.requestNotification(activity);
        assertSame(second, latest());
    }
}
