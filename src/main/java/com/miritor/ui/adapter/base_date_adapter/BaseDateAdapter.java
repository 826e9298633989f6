/*
 * Turns a backend timestamp string into a short localized label for list rows. Within 25 hours the
 * label is relative: "just now", then minutes, then hours. A post from the previous calendar day
 * gets a label supplied by the subclass. Within the last week it gets a capitalized weekday name,
 * and anything older gets dd/MM/yyyy. Subclasses must set context before getDate runs, because
 * every string resource is read through it, and the weekday and date formats use the locale from
 * global.userlanguage.
 */
package com.miritor.ui.adapter.base_date_adapter;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.R;
import com.miritor.utility.DateUtils;
import com.miritor.utility.global;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseDateAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;

    public static final int SECONDS_IN_HOUR = 3600;
    public static final int SECONDS_IN_MINUTE = 60;
    public static final int MILLIS_IN_SECOND = 1000;
    /**
     * 60 * 60 * 25 * 1000 = 90,000,000 ms, which fits easily in an int; the relative-time window
     * is 25 hours, not 24.
     */
    public static final int MILLIS_IN_25HOURS = SECONDS_IN_MINUTE /*s in minute*/ * SECONDS_IN_MINUTE /*m in hour*/ * 25 * MILLIS_IN_SECOND;
    public static final int ONE_DAY = 1;
    public static final int WEEK_IN_DAYS = 7;

    /**
     * Null or empty input gives an empty string. The branches are tried in order, so a post 23
     * hours old that fell on the previous calendar day still gets a relative hour count rather
     * than the yesterday label.
     */
    public String getDate(final String dateStr){
        if(dateStr == null || dateStr.isEmpty()) return "";

        SimpleDateFormat backendUTCdateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getLocale());
        backendUTCdateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", getLocale());
        SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", getLocale());

        Calendar postDateCalendar = Calendar.getInstance();
        postDateCalendar.setTime(DateUtils.getDate(dateStr));
        postDateCalendar.setTimeZone(TimeZone.getDefault());

        Calendar today = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -ONE_DAY);

        Calendar scopeWeek = Calendar.getInstance();
        scopeWeek.add(Calendar.DAY_OF_YEAR, -WEEK_IN_DAYS);

        // A post dated in the future gives a negative difference, lands here and then in the "just
        // now" branch.
        if (today.getTimeInMillis() - postDateCalendar.getTimeInMillis() < MILLIS_IN_25HOURS) {
            backendUTCdateFormat.setTimeZone(TimeZone.getDefault());

            final long seconds = (System.currentTimeMillis() - postDateCalendar.getTime().getTime()) / MILLIS_IN_SECOND;
            if (seconds < SECONDS_IN_MINUTE) {
                return context.getResources().getString(R.string.just_now);
            } else if (seconds >= SECONDS_IN_MINUTE && seconds < SECONDS_IN_HOUR) {
                // Whole minutes, truncated: 150 seconds gives 2.
                return getCountedValueDateName(seconds / SECONDS_IN_MINUTE, R.string.minute_name, R.string.minutes_name);
            } else if (seconds >= SECONDS_IN_HOUR) {
                // Hours are truncated too: 5400 seconds gives 1 and takes the singular string, and
                // the 25-hour window caps the count at 24.
                return getCountedValueDateName(seconds / SECONDS_IN_HOUR, R.string.hour_name, R.string.hours_name);
            }
        } else if(yesterday.get(Calendar.YEAR) == postDateCalendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == postDateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return getYesterdayName();
        } else if (scopeWeek.getTimeInMillis() <= postDateCalendar.getTimeInMillis()) {
            return capitalizeFirstLetter(dayOfWeekFormat.format(postDateCalendar.getTime()));
        }
            return dateFormat.format(postDateCalendar.getTime());
    }

    protected String capitalizeFirstLetter(String str) {
        // The input must be non-empty; an empty string makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    private Locale getLocale(){
        // An empty language setting falls back to English; otherwise the stored value is used as
        // the language code.
        if(global.userlanguage.isEmpty())
            return Locale.ENGLISH;
        else
            return new Locale(global.userlanguage);
    }

    /**
     * Only a value of 1 selects the singular resource; every other value, 0 included, selects the
     * plural, and the count is passed as the format argument.
     */
    private String getCountedValueDateName(final long value, final @StringRes int nameSingular, final @StringRes int namePlural){
        if(value == 1){
            return context.getResources().getString(nameSingular, 1);
        }
        return context.getResources().getString(namePlural, value);
    }

    /**
     * Label returned for posts from the previous calendar day.
     */
    protected abstract String getYesterdayName();
}
