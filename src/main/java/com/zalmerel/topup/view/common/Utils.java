package com.zalmerel.topup.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zalmerel.topup.persistence.domain.Nauta;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Constants and static helpers shared by the screens and the controllers: top-up and user
 * statuses, the session id and the Nauta account kept in the settings, dates and texts.
 */
public class Utils {

    /** DEFAULT_RECHARGE value for the phone-number form (1 is the Nauta-account form). */
    public static final int PHONE_RECHARGE = 0;

    /** Top-up statuses as the server and the robot report them. */
    public static final long TOPUPS_STATUS_0 = 0;       // successful
    public static final long TOPUPS_STATUS_1 = 1;       // successful
    public static final long TOPUPS_STATUS_4 = 4;       // invalid destination
    public static final long TOPUPS_STATUS_204 = 204;   // invalid destination
    public static final long TOPUPS_STATUS_214 = 214;   // failed
    public static final long TOPUPS_STATUS_600 = 600;   // processing
    public static final long TOPUPS_STATUS_666 = 666;   // communication error
    public static final long TOPUPS_STATUS_667 = 667;   // number repeated in the last 24 hours
    public static final long TOPUPS_STATUS_888 = 888;   // failed
    public static final long TOPUPS_STATUS_99999 = 99999; // test transaction

    /** User statuses: 0 disabled, 1 enabled (2 deleted and 3 pending come from the server). */
    public static final long USER_STATUS_DISABLE = 0L;
    public static final long USER_STATUS_ENABLE = 1L;

    private static final String SESSION_ID = "SESSION_ID";
    private static final String NAUTA = "NAUTA";

    //<editor-fold desc="SESSION AND NAUTA ACCOUNT">

    /** The Authorization header value: "<token_type> <access_token>". */
    public static String createToken(String token, String tokenType) {
        return tokenType + " " + token;
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public static String getSessionId(Context context) {
        return Preferences.getStringPreference(context, SESSION_ID, "");
    }

    public static void setSessionId(String id, Context context) {
        Preferences.saveStringPreference(context, SESSION_ID, id);
    }

    /** The saved Nauta account; never null, its texts are "" until the account is saved. */
    public static Nauta getNauta(Context context) {
        Nauta nauta = new Gson().fromJson(Preferences.getStringPreference(context, NAUTA, "{}"), Nauta.class);
        if (nauta.email == null) nauta.email = "";
        if (nauta.password == null) nauta.password = "";
        if (nauta.cloudmailing == null) nauta.cloudmailing = "";
        if (nauta.emailtoken == null) nauta.emailtoken = "";
        if (nauta.credit == null) nauta.credit = 0L;
        if (nauta.retrieveAndDelete == null) nauta.retrieveAndDelete = false;
        return nauta;
    }

    public static void setNauta(Context context, String email, String password, String cloudmailing, String emailtoken, boolean retrieveAndDelete) {
        Nauta nauta = getNauta(context);
        nauta.email = email;
        nauta.password = password;
        nauta.cloudmailing = cloudmailing;
        nauta.emailtoken = emailtoken;
        nauta.retrieveAndDelete = retrieveAndDelete;
        Preferences.saveStringPreference(context, NAUTA, new Gson().toJson(nauta));
    }

    /** Keeps the credit the robot's mails report in the Nauta account. */
    public static void setCredit(Context context, Long credit) {
        Nauta nauta = getNauta(context);
        nauta.credit = credit;
        Preferences.saveStringPreference(context, NAUTA, new Gson().toJson(nauta));
    }

    /** HMAC-SHA256 of the message keyed with the account's mail token, in lower-case hex. */
    public static String getKeyedDigest(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="DATES">

    /** The same day at 00:00:00.000. */
    public static Date startDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The same day at 23:59:59.999. */
    public static Date endDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /** The first day of the current week, at its start. */
    public static Date firstDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return startDate(calendar.getTime());
    }

    /** The last day of the current week, at its end. */
    public static Date lastDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstDayOfWeek());
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return endDate(calendar.getTime());
    }

    /** Parses the text with the pattern, or gives null when it doesn't fit. */
    public static Date convertStringToDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads the text as UTC time with inPattern and gives the same instant in local wall-clock
     * time, through outPattern. Null when the text doesn't fit inPattern.
     */
    public static Date utcToLocal(String inPattern, String outPattern, String value) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat local = new SimpleDateFormat(outPattern, Locale.ENGLISH);
            return local.parse(local.format(utc.parse(value)));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Takes the date's wall-clock time as UTC and gives that instant. */
    public static Date convertUtcToLocalDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        String wallClock = format.format(date);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(wallClock);
        } catch (ParseException e) {
            return date;
        }
    }

    /** The date moved by the given hours (negative goes back). */
    public static Date addHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    public static int compareToDate(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    public static String getDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, new Locale("es")).format(date);
    }

    /** The weekday's name, e.g. "lunes". */
    public static String dayOfWeek(Date date) {
        return new SimpleDateFormat("EEEE", new Locale("es")).format(date);
    }
    //</editor-fold>

    //<editor-fold desc="TEXTS AND VIEWS">

    public static Spanned getHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** The delimiter made safe for String.split, where "." and "|" are regex operators. */
    public static String getEscapeDelimiter(String delimiter) {
        if (delimiter.equals(".") || delimiter.equals("|")) {
            return "\\" + delimiter;
        }
        return delimiter;
    }

    /**
     * Compares two dotted versions part by part, each part by its leading digits, a missing part
     * as 0: "2.1" is above "2.0.33", "2.0.34-beta" above "2.0.33". Negative, 0 or positive.
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt("0" + parts1[i].replaceAll("\\D.*", "")) : 0;
            int part2 = i < parts2.length ? Integer.parseInt("0" + parts2[i].replaceAll("\\D.*", "")) : 0;
            if (part1 != part2) return Integer.compare(part1, part2);
        }
        return 0;
    }

    /** Money with two decimals, e.g. 1234.5 gives "1,234.50". */
    public static String getFormatDouble(Double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }

    /** A random colour of the given shade of the material palette (array mdcolor_<shade>). */
    public static int getRandomMaterialColor(Context context, String shade) {
        int arrayId = context.getResources().getIdentifier("mdcolor_" + shade, "array", context.getPackageName());
        TypedArray colors = context.getResources().obtainTypedArray(arrayId);
        int color = colors.getColor(new Random().nextInt(colors.length()), 0xFF9E9E9E);
        colors.recycle();
        return color;
    }

    /** True when the field is empty; the message is then shown as the layout's error. */
    public static boolean isEmpty(EditText editText, TextInputLayout layout, String message) {
        if (editText.getText().toString().trim().isEmpty()) {
            layout.setError(message);
            return true;
        }
        layout.setError(null);
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** One line of the app log for a top-up sent: who, what, to whom, when and how. */
    public static String createRowLog(String destination, String offer, String uuid, String user, Date date, String channel) {
        return "Recarga " + uuid + ": " + offer + " a " + destination + " por " + user + " ("
                + channel + ") " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }
    //</editor-fold>
}
