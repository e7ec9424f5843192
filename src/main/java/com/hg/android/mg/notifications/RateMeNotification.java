/*
 * Builds and shows the prompt as an AlertDialog whose texts are string resources looked up by
 * name. The positive and negative buttons set rateme.answered in the preferences that MoreGames
 * passes in, and MoreGames checks that flag through isAnswered before showing the prompt again;
 * the neutral button has no listener, so it only closes the dialog.
 */
package com.hg.android.mg.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The "rate this game" prompt: rating opens the game's store page; rating or declining ends the
 * prompts, "later" lets a later request ask again.
 */
public class RateMeNotification {

    static final String KEY_ANSWERED = "rateme.answered";

    /**
     * false until the rate or decline button is pressed.
     */
    public static boolean isAnswered(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_ANSWERED, false);
    }

    public void show(final Activity activity, final SharedPreferences prefs) {
        // Built and shown in one go, so this must run on the UI thread; MoreGames posts it there.
        new AlertDialog.Builder(activity)
                .setTitle(text(activity, "T_RATEME_TITLE"))
                .setMessage(text(activity, "T_RATEME_TEXT"))
                .setPositiveButton(text(activity, "T_RATEME_NOW"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store opens, so it holds even if the store
                        // page cannot be shown.
                        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                        String id = activity.getPackageName();
                        // The market scheme is handled by an installed store app; without one,
                        // startActivity throws ActivityNotFoundException and the web page opens
                        // instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            // no store app: the web store
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNeutralButton(text(activity, "T_RATEME_LATER"), null)
                .setNegativeButton(text(activity, "T_RATEME_NEVER"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    }
                })
                .show();
    }

    private static String text(Activity activity, String name) {
        // getIdentifier looks the name up at run time and returns 0 when no string has that name,
        // in which case getString throws Resources.NotFoundException.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
