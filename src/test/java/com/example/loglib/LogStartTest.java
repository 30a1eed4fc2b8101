/*
 * Checks that log entries added to the shared LogStart list come back from getLog as a JSON array
 * and are also written to the log file. The test first fills LogModer's static settings and
 * LogStart's context. It then clears the list, adds one entry of each kind and reads both outputs.
 */
package com.example.loglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.example.loglib.Module.LogModer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogStartTest {

    @Test
    public void entriesAreKeptWrittenToFileAndSentAsJsonArray() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The entries made below are expected to carry these settings, so they must be set before
        // any createEvent, createStatus or createError call.
        LogModer.setSetting(activity);
        LogModer.setApp_name("app");
        LogModer.setVersionName("1.0.0");
        LogStart.setCONTEXT(RuntimeEnvironment.getApplication());
        LogStart logStart = LogStart.getLogStart();
        // Empties the list that getLog reads, so exactly the three entries added next make up the
        // array of length 3.
        logStart.clearLog();

        logStart.logList.add(LogModer.createEvent("start", "opened"));
        logStart.logList.add(LogModer.createStatus("net", "wifi"));
        logStart.logList.add(LogModer.createError("crash", "npe"));

        JSONArray sent = new JSONArray(logStart.getLog());
        assertEquals(3, sent.length());
        JSONObject event = sent.getJSONObject(0);
        assertEquals("app", event.getString("application"));
        assertEquals("1.0.0", event.getString("app_version"));
        assertEquals("start", event.getString("device_event_content"));
        assertEquals("opened", event.getString("device_event_desc"));
        assertEquals("Event", event.getString("status"));
        // Only the length of the device id is fixed here: any 36-character value passes.
        assertEquals(36, event.getString("device_id").length());
        // Only the error entry carries isNetwork, and its value must be the string form of
        // HttpUtil's answer at that moment.
        assertFalse(event.has("isNetwork"));
        assertEquals("Status", sent.getJSONObject(1).getString("type"));
        JSONObject error = sent.getJSONObject(2);
        assertEquals("Error", error.getString("status"));
        assertTrue(error.has("isNetwork"));
        assertEquals(String.valueOf(com.example.loglib.Util.HttpUtil.isNetworkAvailable(RuntimeEnvironment.getApplication())),
                error.getString("isNetwork"));

        // The file sits under external storage at AppStart's folder plus file name. Only the
        // descriptions of the event and of the error are looked for in its text.
        File log = new File(Environment.getExternalStorageDirectory(), AppStart.FILEURl + AppStart.LOGFILENAME);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("event_content='opened'"));
        assertTrue(text.contains("event_content='npe'"));
    }
}
