/*
 * Checks what the home screen's sync does to the local database, against the local test server. It
 * covers pulling sessions on the first login, restarting the loop when the sync time changes,
 * merging server-side changes, and uploading readings kept on the device. Setup comes from
 * HomeExtrasTest's static helpers, and cleanup comes from its tearDown.
 */
package com.telvonor.muva;

import com.telvonor.muva.models.Schedule;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.User;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.Facility;
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import static com.telvonor.muva.HomeExtrasTest.admit;
import static com.telvonor.muva.HomeExtrasTest.logIn;
import static com.telvonor.muva.HomeExtrasTest.start;
import static com.telvonor.muva.HomeExtrasTest.time;
import static com.telvonor.muva.HomeExtrasTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The sync loop runs on a 10-second scheduled executor; these tests call the GateWay methods its
 * runnable calls instead of waiting for it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Runs HomeExtrasTest's tearDown on a fresh instance, so both test classes share one cleanup.
     */
    @After
    public void tearDown() {
        new HomeExtrasTest().tearDown();
    }

    @Test
    public void theFirstLoginPullsEverySessionAndAChangedSyncTimeRestartsTheLoop() throws Exception {
        Host.startServer();
        // Admitted but not started: the login's active clients leave it out, the cold boot not.
        String sessionId = admit("1", unique("Cold"));
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        Settings settings = new Settings(home);
        // Two things are awaited: the session arriving through the first-login pull, and the
        // first-time-login flag being cleared. The stored sync time is then 30.
        Host.waitUntil(() -> Session.exists(sessionId) && !settings.isFirstTimeLogin());
        assertEquals(30, settings.getSyncTime());

        ScheduledExecutorService loop = home.mrBackground;
        // Setting the current value again keeps the same executor. A different value stores the
        // new time, shuts the old executor down and replaces it with a running one.
        home.gateWay.updateSyncTime(30);
        assertSame(loop, home.mrBackground);
        home.gateWay.updateSyncTime(45);
        assertEquals(45, settings.getSyncTime());
        assertTrue(loop.isShutdown());
        assertNotSame(loop, home.mrBackground);
        assertFalse(home.mrBackground.isShutdown());
    }

    @Test
    public void syncMergesServerUpdatesUploadsUnsyncedReadingsAndRefreshesUsers() throws Exception {
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        String sessionId = admit("1", unique("Synced"));
        // The wait needs the session plus exactly one synced blood pressure row, which shows the
        // pulled session's readings are stored as synced.
        start(sessionId, 60 * 60 * 1000);
        home.gateWay.getSessionsUpdates(Caller.BACKGROUND);
        Host.waitUntil(() -> Session.exists(sessionId)
                && BloodPressure.find(BloodPressure.class, "sessionid = ? and synced = ?", sessionId, "1").size() == 1);

        // Another device records a reading: the changed session brings it along.
        String fhrAt = time(30 * 60 * 1000);
        // The reading is sent straight to the server, as another device would send it, so the app
        // sees it through the next updates pull.
        assertTrue(Host.api().sendFHR("140", sessionId, fhrAt, "2", "").execute().body().success);
        home.gateWay.getSessionsUpdates(Caller.BACKGROUND);
        Host.waitUntil(() -> FetalHeartRate.find(FetalHeartRate.class, "sessionid = ? and takenat = ?", sessionId, fhrAt).size() == 1);
        // Saving the changed session replaces its reminder schedule.
        assertEquals(1, Schedule.find(Schedule.class, "sessionid = ?", sessionId).size());

        // A temperature kept on this device while the server could not be reached.
        Temperature temperature = new Temperature();
        temperature.session_id = sessionId;
        temperature.user_id = "1";
        temperature.reading = "37.2";
        temperature.notes = "";
        temperature.reading_id = "0";
        temperature.taken_at = time(0);
        // Reading.save ignores the caller and stores the row with synced set to false, which
        // leaves it for syncLocalData to upload.
        temperature.save(Caller.FOREGROUND);

        // syncLocalData is expected to upload the temperature and also refresh users and
        // facilities, so all three are awaited.
        home.gateWay.syncLocalData(home.getBaseContext());
        Host.waitUntil(() -> Temperature.find(Temperature.class, "sessionid = ? and synced = ?", sessionId, "1").size() == 1);
        Host.waitUntil(() -> User.exists("2"));
        Host.waitUntil(() -> Facility.count(Facility.class) > 0);
        // The server must hold exactly one temperature for the session, at the same taken_at, and
        // no unsynced temperature may remain on the device.
        List<Temperature> onServer = Host.api().getSession(sessionId).execute().body().session.temperatures;
        assertEquals(1, onServer.size());
        assertEquals(temperature.taken_at, onServer.get(0).taken_at);
        assertEquals(0, Temperature.count(Temperature.class, "synced = ?", new String[]{"0"}));
    }
}
