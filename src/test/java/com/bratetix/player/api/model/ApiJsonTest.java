/*
 * Checks how the API models and converters turn JSON into values, using LoganSquare as the parser.
 * Colours are read from their keys and audio gets a computed end time. UTC and offset dates must
 * resolve to the same instant under any default zone, a partial settings response must still save,
 * and an unreadable colour must throw.
 */
package com.bratetix.player.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;

import api.converter.ColorConverter;
import api.converter.DateConverter;
import api.converter.IsoDateConverter;
import api.converter.OffsetDateConverter;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ApiJsonTest {

    @Test
    public void colorsAreReadFromTheirJsonKeys() throws Exception {
        // The unknown other key is skipped, and hex digits are accepted in either case.
        CpmColor color = LoganSquare.parse("{\"primary\":\"#FF0000\",\"secondary\":\"#00ff00\",\"other\":{\"x\":1}}", CpmColor.class);
        assertEquals(Color.RED, color.primaryColor);
        assertEquals(Color.GREEN, color.secondaryColor);
        // Parsing a JSON array as a single CpmColor yields null.
        assertNull(LoganSquare.parse("[]", CpmColor.class));
    }

    @Test
    public void audioEndIsPublishedPlusDuration() throws Exception {
        CpmAudio audio = LoganSquare.parse("{\"duration\":90,\"path\":\"a.mp3\",\"published\":\"2020-01-02T03:04:05Z\"}", CpmAudio.class);
        assertEquals("a.mp3", audio.path);
        // A duration of 90 seconds adds 90000 ms to the published time.
        assertEquals(audio.published + 90000, audio.endMillis);
        assertEquals("2020-01-02T03:04:05Z", new IsoDateConverter().formatMillis(audio.published));
    }

    @Test
    public void utcDatesAreReadAsUtcInAnyZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With Chicago as the default zone, a parser that used the local zone would be several
        // hours off. The finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            // 2020-01-02T03:04:05 in UTC is 1577934245000 ms since the epoch.
            assertEquals(Long.valueOf(1577934245000L), new IsoDateConverter().parseMillis("2020-01-02T03:04:05Z"));
            JsonParser published = LoganSquare.JSON_FACTORY.createParser("\"2020-01-02T03:04:05Z\"");
            // nextToken() moves the parser onto the string value before the converter reads it.
            published.nextToken();
            assertEquals(1577934245000L, new DateConverter().parse(published).getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void settingsMissingFromTheResponseLeaveTheOthersSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The response holds only urlPledgeFreeStream; saving must still store it even though the
        // other settings are absent.
        LoganSquare.parse("{\"urlPledgeFreeStream\":\"http://127.0.0.1/pfs\"}", CpmSettings.class).saveToPreferences(context);

        assertEquals("http://127.0.0.1/pfs", CpmSettings.getStoredValue(context, "urlPledgeFreeStream"));
    }

    @Test
    public void offsetDatesKeepTheirInstant() {
        OffsetDateConverter converter = new OffsetDateConverter();
        Long millis = converter.parseOffsetMillis("2020-01-02T03:04:05-0600");
        // -0600 is six hours behind UTC, so the instant is 09:04:05 UTC: 1577934245000 + 21600000
        // = 1577955845000. Formatting and then parsing returns the same millis, and unreadable
        // text gives null rather than an exception.
        assertEquals(Long.valueOf(1577955845000L), millis);
        assertEquals(millis, converter.parseOffsetMillis(converter.formatOffsetMillis(millis)));
        assertNull(converter.parseOffsetMillis("yesterday"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownColorIsRefused() {
        // Text that is not a colour must throw IllegalArgumentException.
        new ColorConverter().parseColor("not a colour");
    }
}
