/*
 * Builds localized words from a map and feeds TimeAgoFormatter elapsed times just below, at and
 * just above each unit boundary, checking which unit and count each gives.
 */
package com.socialize.ui.helper;

import static org.junit.Assert.assertEquals;

import com.socialize.text.LocalizedStrings;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class TimeAgoFormatterTest {

    @Test
    public void eachRangeUsesItsUnitAndTheBoundariesAreInclusive() {
        Map<String, String> words = new HashMap<String, String>();
        // Each unit key maps to its own name, and the plural key to the name plus "s", so the
        // output shows which unit and which form was picked.
        for (String unit : new String[]{"minute", "hour", "day", "month"}) {
            words.put("socialize_date_" + unit, unit);
            words.put("socialize_date_" + unit + "_plural", unit + "s");
        }
        words.put("socialize_date_justnow", "just now");
        words.put("socialize_year_ago", "a year ago");
        TimeAgoFormatter f = new TimeAgoFormatter();
        f.setResources(new LocalizedStrings(words));

        // format takes elapsed milliseconds, so s is one second.
        long s = 1000;
        assertEquals("just now", f.format(59 * s));
        assertEquals("1 minute", f.format(60 * s));
        // 3600 s is still 60 minutes, so the minute range includes its top, and one more second
        // gives 1 hour.
        assertEquals("60 minutes", f.format(3600 * s));
        assertEquals("1 hour", f.format(3601 * s));
        assertEquals("24 hours", f.format(86400 * s));
        assertEquals("1 day", f.format(86401 * s));
        assertEquals("30 days", f.format(2592000 * s));
        assertEquals("1 month", f.format(2592001 * s));
        // One second below 365 days of 86400 s is still 12 months; at exactly 31536000 s the year
        // phrase is used, with no count.
        assertEquals("12 months", f.format((31536000 - 1) * s));
        assertEquals("a year ago", f.format(31536000 * s));
    }
}
