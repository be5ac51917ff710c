package unnamed;

import java.util.Calendar;

/**
 * Small values sent with requests or kept with cached pages.
 */
public final class Preferences {
    /**
     * Distribution channel of this build, sent with the feedback form.
     */
    private static final String CHANNEL_ID = "0";

    private Preferences() {
    }

    /**
     * Today's date as "yyyyMMdd". A cached online page stamped with another day is fetched again.
     */
    public static String now() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(date);
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }
}
