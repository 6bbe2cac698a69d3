/*
 * Formats the current moment as year-month-day and 24-hour time in the US locale, using the
 * device's default time zone.
 */
package allerix.accuratetallyoffline.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    public static String getCurrentDateTime()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(new Date());
    }
}
