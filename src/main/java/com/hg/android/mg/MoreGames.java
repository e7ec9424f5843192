/*
 * Static helpers. init keeps the application context, and the two has methods check only whether a
 * configuration feature exists. displayMoreGames opens the configured address. Notifications
 * counts launches and shows the rate-me dialog at most once per launch, until the player answers
 * it. The launch counter and the shown-in-launch value are compared to decide, and
 * RateMeNotification records the answer in the same preferences.
 */
package com.hg.android.mg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.hg.android.Configuration;
import com.hg.android.mg.notifications.RateMeNotification;

/**
 * The publisher's "more games" link and the in-game notifications (the rate-me prompt). The
 * features "moregames.intro" and "moregames.button" switch the link on; their string "url" is the
 * address. Counters and answers live in the preferences file "moregames".
 */
public class MoreGames {

    /**
     * Set by init and read by prefs(), so init must run before any Notifications call.
     */
    private static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static boolean hasMoreGamesIntro() {
        // Only the presence of the feature counts here, not its settings.
        return Configuration.getFeature("moregames.intro") != null;
    }

    public static boolean hasMoreGamesButton() {
        return Configuration.getFeature("moregames.button") != null;
    }

    /**
     * Opens the address configured for the more-games button; without one nothing opens.
     * @param extra not used
     */
    public static void displayMoreGames(Activity activity, Object extra) {
        String url = Configuration.getFeatureConfigString("moregames.button", "url");
        if (url != null)
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static class Notifications {

        static final String KEY_LAUNCHES = "launches";
        /** The launch in which a prompt was last shown. */
        static final String KEY_SHOWN_IN_LAUNCH = "shown.launch";

        /** Counts this launch; called once per start. */
        public static void updateCounters() {
            SharedPreferences prefs = prefs();
            // apply writes to disk asynchronously but updates the in-memory value at once, so
            // later reads in this process see the new count.
            prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
        }

        /** Shows the rate-me prompt unless it was answered or was already shown in this launch. */
        public static void requestNotification(Activity activity) {
            SharedPreferences prefs = prefs();
            // Example: with launches 3 and shown.launch 3 the prompt already ran in this launch,
            // so nothing happens; in launch 4 the values differ and show() runs. The -1 default
            // makes the first request show even if no launch was counted.
            if (prefs.getInt(KEY_SHOWN_IN_LAUNCH, -1) != prefs.getInt(KEY_LAUNCHES, 0))
                show(activity);
        }

        /** Shows the prompt of the given type now, unless it was answered. */
        public static void requestForcedNotification(Activity activity, Class<?> type) {
            // Other types are ignored; this skips the once-per-launch check, but show() still
            // honours an earlier answer.
            if (type == RateMeNotification.class)
                show(activity);
        }

        private static void show(final Activity activity) {
            final SharedPreferences prefs = prefs();
            if (RateMeNotification.isAnswered(prefs))
                return;
            // Recorded before the dialog is posted, so a second request in the same launch is
            // turned away even while the dialog is still pending.
            prefs.edit().putInt(KEY_SHOWN_IN_LAUNCH, prefs.getInt(KEY_LAUNCHES, 0)).apply();
            // callers run on the game thread; dialogs need the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new RateMeNotification().show(activity, prefs);
                }
            });
        }

        private static SharedPreferences prefs() {
            return context.getSharedPreferences("moregames", Context.MODE_PRIVATE);
        }
    }
}
