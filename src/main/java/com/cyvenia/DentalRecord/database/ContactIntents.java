/*
 * Hands a phone number or email address to other apps through a URI scheme prefix: the dialer with
 * the number filled in but not called, a messaging app, or an email app.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContactIntents {

    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendSms(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    public static void sendEmail(Context context, String email) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }
}
