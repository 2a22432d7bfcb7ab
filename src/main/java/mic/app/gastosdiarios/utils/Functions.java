/*
 * Wraps one Context and turns it into small services: the private preferences file, short toasts,
 * the screen size class, app and licence-package versions, string-array resources, and conversion
 * of the app's date and time text. Dates travel as "dd/MM/yyyy" strings and times as "hh:mm am" or
 * "hh:mm pm" strings. The day, month and year parsers cut fixed character positions out of these
 * strings. getTimeIdx and getDateIdxRandom build sortable digit strings from them. Nothing is kept
 * but the context.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mic.app.gastosdiarios.BuildConfig;

/**
 * Shared helpers: preferences, dates ("dd/MM/yyyy") and times ("hh:mm am"), resources and
 * installed-package checks.
 */
public class Functions {

    private static final String TAG = "FUNCTIONS";
    /**
     * Preferences file name; getSharedPreferences always opens this one private file, so every
     * caller, including the licence state, shares it.
     */
    private static final String PREFERENCES = "store_values";

    /** Package of the older paid licence app, looked up on the device. */
    public static final String LICENSE_PACKAGE = "mic.app.gastosdiarios.license";

    private final Context context;

    public Functions(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void toast(int resource) {
        Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
    }

    public boolean isTablet() {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered small < normal < large < xlarge, so both large and xlarge
        // screens count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /*
     * Licence package on the device.
     */
    private PackageInfo getLicensePackage() throws PackageManager.NameNotFoundException {
        // Flags 0 asks for no extra package details; an absent package throws
        // NameNotFoundException, which both callers turn into false.
        return context.getPackageManager().getPackageInfo(LICENSE_PACKAGE, 0);
    }

    public boolean existPackageLicence() {
        try {
            getLicensePackage();
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "existPackageLicence(): not installed");
            return false;
        }
    }

    public boolean licenseVersion(String version) {
        try {
            // An exact, case-sensitive match against the installed licence app's versionName;
            // version must not be null, since equals is called on it.
            return version.equals(getLicensePackage().versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * Resources.
     */
    public List<String> getListFromResource(int resource) {
        // Arrays.asList is fixed-size, so the copy into an ArrayList lets callers add or remove
        // entries.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(resource)));
    }

    public String getElementFromResource(int index, int resource) {
        // The array is read again on each call; an index outside it throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(resource)[index];
    }

    /*
     * Dates are "dd/MM/yyyy", times "hh:mm am" or "hh:mm pm".
     */
    public String getDate() {
        // Locale.US keeps ASCII digits whatever the device language, which the fixed-position
        // parsers below depend on.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    public String getTime() {
        // The US am/pm marker is upper case, so lowercasing turns "02:30 PM" into "02:30 pm".
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()).toLowerCase(Locale.US);
    }

    public String doubleDigit(int number) {
        // Pads to at least two digits: 7 becomes "07", 12 stays "12" and 123 is not cut.
        return String.format(Locale.US, "%02d", number);
    }

    public int getDayInteger(String date) {
        // Characters 0-1 of "dd/MM/yyyy"; a shorter string throws StringIndexOutOfBoundsException
        // and non-digits throw NumberFormatException.
        return Integer.parseInt(date.substring(0, 2));
    }

    public int getMonthInteger(String date) {
        // Characters 3-4, the month as 1-12.
        return Integer.parseInt(date.substring(3, 5));
    }

    public int getYearInteger(String date) {
        // Characters 6-9, the four-digit year.
        return Integer.parseInt(date.substring(6, 10));
    }

    public int getWeekInteger(String date) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months run from 0, hence the minus one; the week number follows the default
        // locale's first-day-of-week and minimal-days rules.
        calendar.set(getYearInteger(date), getMonthInteger(date) - 1, getDayInteger(date));
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    // Fortnight of the year: 1 and 2 in January (days 1-15 and 16-31), up to 24 in December.
    public int getBiweekInteger(String date) {
        // Month 3 day 20 gives (3 - 1) * 2 + 2 = 6; day 15 of the same month gives 5.
        return (getMonthInteger(date) - 1) * 2 + (getDayInteger(date) <= 15 ? 1 : 2);
    }

    // "02:30 pm" gives "1430".
    public String getTimeIdx(String time) {
        try {
            // SimpleDateFormat matches the am/pm marker ignoring case, so the lowercase text
            // getTime produces parses here.
            Date date = new SimpleDateFormat("hh:mm a", Locale.US).parse(time);
            return new SimpleDateFormat("HHmm", Locale.US).format(date);
        } catch (ParseException e) {
            Log.e(TAG, "getTimeIdx(): " + e.getMessage());
            // Unparsable text falls back to "0000", which sorts as midnight.
            return "0000";
        }
    }

    // Sortable index yyyyMMddHHmm plus random seconds, so rows of the same minute keep apart.
    public String getDateIdxRandom(String date, String timeIdx) {
        // Day 5 of month 3 with timeIdx "1430" gives the year followed by "0305", "1430" and two
        // random digits from 00 to 59.
        return getYearInteger(date) + doubleDigit(getMonthInteger(date))
                + doubleDigit(getDayInteger(date)) + timeIdx + doubleDigit(new Random().nextInt(60));
    }

    // "dd/MM/yyyy" in the device's medium date style; text that is not a date is returned as is.
    public String getDateToDisplay(String date) {
        try {
            Date parsed = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
            // the next month instead of failing; the output follows the default locale's medium
            // style.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }
}
