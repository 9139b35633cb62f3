/*
 * Wraps a Context to fetch string resources and rewrite them, either by replacing every occurrence
 * of one substring with another or by filling a format placeholder.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;

public class ResourceHelper {
    protected Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public static ResourceHelper create(Context context) {
        return new ResourceHelper(context);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Both the search text and its replacement are resources. replace swaps every literal match,
     * so "A X, X" with X replaced by Y gives "A Y, Y".
     */
    public String replaceResource(int resId, int findId, int replaceId) {
        String find = context.getString(findId);
        String replace = context.getString(replaceId);
        return context.getString(resId).replace(find, replace);
    }

    public String replaceResourceWithString(int resId, int findId, String replace) {
        String find = context.getString(findId);
        return context.getString(resId).replace(find, replace);
    }

    public String formatString(int resId, String value) {
        // The resource must hold a specifier such as %s for the value to appear.
        return String.format(context.getString(resId), value);
    }

    public String replaceString(int resId, String find, String replace) {
        return context.getString(resId).replace(find, replace);
    }

}
