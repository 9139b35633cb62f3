/*
 * Converts dates between the stored "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings, the display
 * layouts and Calendar fields, and reads and writes app settings kept in the default
 * SharedPreferences. Display formatting reads the date-format and hour-format preferences, looks
 * up the matching entries in the string arrays, and joins them into a SimpleDateFormat pattern.
 * Several getters write a default back on their first read, so later reads find a stored value.
 * applyLanguage persists the chosen language and pushes it into the resource configuration;
 * getLanguageName calls it as a side effect.
 */
package com.cyvenia.DentalRecord.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.DatePicker;

import com.cyvenia.DentalRecord.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Utility class for date, time, language and preference helpers.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /** Format constants for date display */
    public static class DateFormats {
        /**
         * Each constant is both a stored preference value and an index into R.array.date_formats;
         * 0 is the value getDateFormat stores when nothing is set.
         */
        public static final int FORMAT_MDY = 0;
        public static final int FORMAT_DMY = 1;
        public static final int FORMAT_YMD = 2;

        public static String getDateFormatLabel(Context context, int format) {
            String[] ds = context.getResources().getStringArray(R.array.date_formats);
            // Takes the first 10 characters and trims them, so every array entry must be at least
            // 10 characters long; formatDateTime uses the result directly as a SimpleDateFormat
            // pattern.
            return ds[format].substring(0, 10).trim();
        }
    }

    /** Format constants for time display */
    public static class HourFormats {
        /**
         * These values index R.array.hour_formats; 0 is the default stored by getHourFormat.
         */
        public static final int FORMAT_12H = 0;
        public static final int FORMAT_24H = 1;

        public static String getHourFormatLabel(Context context, int format) {
            String[] hf = context.getResources().getStringArray(R.array.hour_formats);
            // Splitting on runs of '(' keeps only the text before the first parenthesis, so an
            // entry shaped like "pattern (note)" yields "pattern" as the pattern part.
            return hf[format].split("[(]+")[0].trim();
        }

        public static String getHourFormatRaw(Context context, int format) {
            String[] hf = context.getResources().getStringArray(R.array.hour_formats);
            return hf[format];
        }
    }

    /** Calculate age from birth year, month (0-based) and day */
    public static int getAge(int year, int month, int day) {
        // Today's year, month and day are read before cal.set overwrites the same calendar with
        // the birth date.
        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, age;
        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(year, month, day);
        // Counts whole years. If today's month and day fall before the birthday, one year is
        // dropped: with years 24 apart, today in month 2 and the birthday in month 5, the result
        // is 23.
        age = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH))
            || ((m == cal.get(Calendar.MONTH))
                && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            --age;
        }
        // A birth date later than today gives a negative age, which is rejected with an exception.
        if (age < 0)
            throw new IllegalArgumentException("Age < 0");
        return age;
    }

    /** Calculate the difference between two dates in months */
    public static int monthsBetween(String dateIni, String dateEnd) {
        Date d0, d1;
        long t0, t1;
        Calendar c0, c1;
        d0 = parseDate(dateIni);
        c0 = Calendar.getInstance();
        c0.setTime(d0);
        t0 = c0.getTimeInMillis();
        d1 = parseDate(dateEnd);
        c1 = Calendar.getInstance();
        c1.setTime(d1);
        t1 = c1.getTimeInMillis();

        int r = 0;
        if (t0 < t1) {
            // Uses 30-day months and rounds: a 45-day span gives 1.5, which rounds to 2. An end
            // date on or before the start date leaves the result at 0.
            r = (int) Math.round((t1 - t0) / (30d * 24 * 60 * 60 * 1000));
            r = Math.abs(r);
        }
        return r;
    }

    /** Get today's date as YYYY-MM-DD */
    public static String getCurrentDate() {
        Date dt = new Date();
        SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd");
        return dt_format.format(dt);
    }

    /** Format date components into a date string */
    public static String formatDate(int year, int month, int day, int format) {
        String fecha;
        // The month must be 1-based. Day and month are zero-padded to two digits (7 becomes 07),
        // while %4d pads the year with spaces, not zeros.
        switch (format) {
        case DateUtils.DateFormats.FORMAT_DMY:
            fecha = String.format("%02d", day)
                + "-" + String.format("%02d", month)
                + "-" + String.format("%4d", year);
            break;
        case DateUtils.DateFormats.FORMAT_YMD:
            fecha = String.format("%4d", year)
                + "-" + String.format("%02d", month)
                + "-" + String.format("%02d", day);
            break;
        // Covers FORMAT_MDY and any unrecognised format value, giving month-day-year.
        default:
            fecha = String.format("%02d", month)
                + "-" + String.format("%02d", day)
                + "-" + String.format("%4d", year);
            break;
        }
        return fecha;
    }

    /** Format the date selected in a DatePicker */
    public static String formatDatePicker(DatePicker picker, int format) {
        // DatePicker months are 0-based, so one is added to match formatDate's 1-based month.
        return formatDate(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth(), format);
    }

    /** Get the time part of a datetime string */
    public static String getTimePart(Context context, String dateTime) {
        // Drops the first 11 characters, which assumes the formatted date portion is exactly 10
        // characters followed by the single space that formatDateTime inserts.
        return formatDateTime(context, dateTime).substring(11);
    }

    /** Parse a YYYY-MM-DD date string */
    public static Date parseDate(String strDate) {
        Date fecha = null;
        SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Any parse failure is swallowed and the method returns null, so callers receive null
            // for malformed input.
            fecha = dt_format.parse(strDate);
        } catch (Exception e) {
        }
        return fecha;
    }

    /** Parse a YYYY-MM-DD HH:mm:ss datetime string */
    public static Date parseDateTime(String strDateTime) {
        Date fecha_hora = null;
        SimpleDateFormat dt_format;
        dt_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // As with parseDate, malformed input yields null rather than an exception.
            fecha_hora = dt_format.parse(strDateTime);
        } catch (Exception e) {
        }
        return fecha_hora;
    }

    /** Sanitize text for SQLite */
    public static String sanitizeText(String input) {
        String output = input;
        if (output == null) {
            output = "";
        }
        // A null input is treated as empty, and the result is always trimmed.
        output = output.trim();
        if (!output.equals("")) {
            // Single quotes are doubled, the escaping used inside SQLite string literals: O'Neil
            // becomes O''Neil. Double quotes become backticks.
            output = output.replace("'", "''");
            output = output.replace("\"", "`");
        }
        return output;
    }

    /** Format a date string with the given format constant */
    public static String formatDateString(String strDate, int format) {
        // An empty string stands for today. The date is parsed and split into Calendar fields; the
        // month is shifted to 1-based for formatDate.
        Date date = parseDate(strDate.equals("") ? getCurrentDate() : strDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH), format);
    }

    /** Format a date as a database-formatted string yyyy-MM-dd */
    public static String formatIsoDate(Date date) {
        SimpleDateFormat dbDf;
        dbDf = new SimpleDateFormat("yyyy-MM-dd");
        return dbDf.format(date);
    }

    /** Format a date as a datetime string yyyy-MM-dd HH:mm:ss */
    public static String formatIsoDateTime(Date dateTime) {
        SimpleDateFormat dbDf;
        dbDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dbDf.format(dateTime);
    }

    /** Format a datetime in the display format */
    public static String formatDateTime(Context context, String dateTime) {
        // The date and hour patterns come from the stored preferences, and each getter call may
        // persist a default of 0 first.
        String textDate = DateFormats.getDateFormatLabel(context,
            DateUtils.getDateFormat(context));
        String textHour = HourFormats.getHourFormatLabel(context,
            DateUtils.getHourFormat(context));
        // An empty string means the current moment, and the parsed value is re-rendered with the
        // combined "datePattern hourPattern" layout.
        Date date = parseDateTime(dateTime.equals("") ? getCurrentDateTime() : dateTime);
        SimpleDateFormat format;
        format = new SimpleDateFormat(textDate + " " + textHour, Locale.getDefault());
        return format.format(date);
    }

    /** Get current datetime as YYYY-MM-DD HH:mm:ss */
    public static String getCurrentDateTime() {
        SimpleDateFormat dateFormat;
        Date date = new Date();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }

    /** Calculate age from a date string */
    public static int getAgeFromDate(String strDate) {
        Date fecha = parseDate(strDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        return getAge(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH));
    }

    /** Get the app currency symbol, storing the default one if none is set. */
    public static String getCurrency(Context context) {
        String currency;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string marks a currency that is not set.
        currency = preferences.getString("conf_app_currency", "");
        if (currency.equals("")) {
            // The resource default is saved so that later reads and the settings screen see an
            // explicit value.
            currency = context.getResources().getString(R.string.app_default_currency_symbol);
            SharedPreferences.Editor e = preferences.edit();
            e.putString("conf_app_currency", currency);
            e.apply();
        }
        return currency;
    }

    /** Get the notation format */
    public static int getNotation(Context context) {
        // The notation is stored as a string and parsed here; a missing value gives 0, the first
        // entry of R.array.options_notation.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("conf_app_notation", "0"));
    }

    /** Get the notation label name */
    public static String getNotationName(Context context) {
        int notation = getNotation(context);
        String[] notationOptions = context.getResources().getStringArray(R.array.options_notation);
        return notationOptions[notation];
    }

    /**
     * Set the notation format.
     */
    public static void setNotation(Context ctx, int notation) {
        SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(ctx).edit();
        // Written as a string so that getNotation's getString and parseInt can read it back.
        e.putString("conf_app_notation", String.valueOf(notation));
        e.apply();
    }

    /** Check if first time app run */
    public static boolean isFirstTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to true and is cleared on that first read, so only one call per
        // preferences store ever returns true.
        boolean firstTime = preferences.getBoolean("conf_app_first_time", true);
        if (firstTime) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("conf_app_first_time", false);
            editor.apply();
        }
        return firstTime;
    }

    /** Get date format preference */
    public static int getDateFormat(Context context) {
        SharedPreferences preferences;
        String sformat;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sformat = preferences.getString("conf_app_date_format", "");
        // A missing value is replaced by "0" and persisted; the result indexes
        // R.array.date_formats in DateFormats.getDateFormatLabel.
        if (sformat.equals("")) {
            sformat = "0";
            SharedPreferences.Editor e = preferences.edit();
            e.putString("conf_app_date_format", sformat);
            e.apply();
        }
        return Integer.parseInt(sformat);
    }

    /** Get hour format preference */
    public static int getHourFormat(Context context) {
        SharedPreferences preferences;
        String sformat;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sformat = preferences.getString("conf_app_hour_format", "");
        // Same defaulting as getDateFormat, with the result indexing R.array.hour_formats.
        if (sformat.equals("")) {
            sformat = "0";
            SharedPreferences.Editor e = preferences.edit();
            e.putString("conf_app_hour_format", sformat);
            e.apply();
        }
        return Integer.parseInt(sformat);
    }

    /** Get/set patient order preference */
    public static void setPatientOrder(Context ctx, int order) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        // Stored as an int, unlike the string-valued format settings; getPatientOrder reads it
        // with a default of 1.
        e.putInt("conf_app_patient_order", order);
        e.apply();
    }

    public static int getPatientOrder(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
            .getInt("conf_app_patient_order", 1);
    }

    /** Get/set appointment order preference */
    public static void setAppointmentOrder(Context ctx, int order) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        // Stored as an int and read back by getAppointmentOrder with a default of 1.
        e.putInt("conf_app_appointment_order", order);
        e.apply();
    }

    public static int getAppointmentOrder(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
            .getInt("conf_app_appointment_order", 1);
    }

    /** Capitalize string: first letter uppercase, rest unchanged. */
    public static String capitalize(String s) {
        // Null and empty strings are returned unchanged.
        if (s == null || s.length() == 0) {
            return s;
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes. A one-character string gets an empty remainder.
            return Character.toUpperCase(first) + (s.length() > 1 ? s.substring(1) : "");
        }
    }

    /** To lower case using the default locale */
    public static String toLower(String s) {
        return s.toLowerCase(Locale.getDefault());
    }

    /** To upper case using the default locale */
    public static String toUpper(String s) {
        return s.toUpperCase(Locale.getDefault());
    }

    /**
     * Applies the default language (in config).
     *
     * @return lang ISO code 639-1
     */
    public static String applyLanguage(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String lang = preferences.getString("conf_app_language", "");

        // Only with no stored language is one derived from the system locale.
        if (lang.equals("")) {
            String sysLocale = Locale.getDefault().getLanguage();
            String[] languages = ctx.getResources().getStringArray(R.array.languages_values);
            // The loop does not stop early, so when several entries prefix-match the system
            // language, the last one in the array wins.
            for (String s : languages) {
                if (sysLocale.startsWith(s)) {
                    lang = s;
                }
            }
            if (lang.equals("")) {
                // Falls back to English's two-letter code when no configured language matches.
                lang = Locale.ENGLISH.getLanguage();
            }

            SharedPreferences.Editor e = preferences.edit();
            e.putString("conf_app_language", lang);
            e.apply();
        }

        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Updates the shared resource configuration, so later string lookups through this
        // context's Resources use the chosen language.
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
        return lang;
    }

    public static String getLanguageName(Context context) {
        String autonymLanguageName = null;
        // Calling applyLanguage also re-applies the locale and may persist a derived default.
        String lang = applyLanguage(context);
        String[] languagesValue = context.getResources().getStringArray(R.array.languages_values);
        String[] languagesList = context.getResources().getStringArray(R.array.languages);
        for (int i = 0; i < languagesValue.length; i++) {
            // R.array.languages_values and R.array.languages are read as parallel arrays: the
            // first value the language starts with selects the name at the same index, and null is
            // returned when none matches.
            if (lang.startsWith(languagesValue[i])) {
                autonymLanguageName = languagesList[i];
                break;
            }
        }
        return autonymLanguageName;
    }
}
