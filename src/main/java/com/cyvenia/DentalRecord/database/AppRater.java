/*
 * Counts app launches in private shared preferences and asks the user to rate the app once enough
 * launches and days have passed since the first recorded launch. incrementLaunchCount is the entry
 * point and calls showRateDialog. The rate and never buttons stop future prompts. The later button
 * resets the count and first-launch date so the wait starts over. The rate button opens the store
 * listing through openStore, while shareApp separately sends a plain-text share chooser.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cyvenia.DentalRecord.R;

public class AppRater {
    private final static String TAG = "AppRater";
    private final static int DAYS_UNTIL_PROMPT = 7; //Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 15; //Min number of launches

    public static int incrementLaunchCount(Context context) {
        int result = 0;
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        //Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);

        // After opt-out the incremented count is returned but never stored, because the editor is
        // never applied, so the saved count stays frozen.
        if (dontShowAgain) return (int) launch_count;

        editor.putLong("launch_count", launch_count);

        //Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // Zero means no first launch is recorded yet, either on a fresh install or after the later
        // button cleared it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        //Show dialog
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= date_firstLaunch + ((long) DAYS_UNTIL_PROMPT * 1000 * 60 * 60 * 24)) {
            showRateDialog(context);
        }
        // Once the limits are met, every later launch shows the prompt again until a button
        // changes the stored state, since nothing here lowers the count.
        editor.apply();
        result = (int) launch_count;

        return result;
    }

    /**
     * Tries the store app's URI first. If starting it throws, for example because no app handles
     * it, the web listing is used instead. If that also fails, a short toast is shown.
     */
    public static void openStore(Context context) {
        final String not_installed_message = context.getResources().getString(R.string.msg_rate_fail);
        try {
            try {
                // The two literals compared here are unequal, so the second URI of each choice is
                // the one built.
                Intent intent = new Intent(Intent.ACTION_VIEW, "GOOGLE PLAY".equals("AMAZON") ? Uri.parse("amzn://apps/android?p=com.cyvenia.DentalRecord") :
                        Uri.parse("market://details?id=com.cyvenia.DentalRecord"));
                context.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, "GOOGLE PLAY".equals("AMAZON") ?
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.cyvenia.DentalRecord") :
                        Uri.parse("https://play.google.com/store/apps/details?id=com.cyvenia.DentalRecord"));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, not_installed_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog text comes from string resources, with the app name put in place of the
     * {APP_NAME} placeholder. Each button writes through this method's own editor.
     */
    public static void showRateDialog(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        String message = context.getResources().getString(R.string.msg_rate_msg).replace("{APP_NAME}", "Dental Record");
        String title = context.getResources().getString(R.string.action_rate_app);
        final String okButton = context.getResources().getString(R.string.common_bt_rate);
        final String noButton = context.getResources().getString(R.string.msg_rate_later);
        final String neverButton = context.getResources().getString(R.string.msg_rate_never);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {     //store
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugHelper.logTagged(TAG, "AlertDialog button -> " + okButton);
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                openStore(context);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(neverButton, new DialogInterface.OnClickListener() {        //never
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugHelper.logTagged(TAG, "AlertDialog button -> " + neverButton);
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {        //after x dias..
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugHelper.logTagged(TAG, "AlertDialog button -> " + noButton);
                if (editor != null) {
                    // With the date cleared and the count set to 1, the next launch records a new
                    // date and counts as 2. The prompt therefore waits another 14 launches and
                    // seven days.
                    editor.putLong("date_firstlaunch", 0);
                    editor.putLong("launch_count", 1);
                    editor.apply();
                }
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Opens a system chooser with a plain-text subject and message taken from resources.
     */
    public static void shareApp(Context context) {
        String title = context.getString(R.string.action_share);
        String subject = context.getString(R.string.action_share_subject);
        String message = context.getString(R.string.action_share_msg);

        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        myIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(myIntent, title));
    }

}
