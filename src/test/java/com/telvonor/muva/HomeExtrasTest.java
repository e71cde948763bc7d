/*
 * Robolectric tests that drive ActivityHome against a server that Host starts before each test.
 * They cover the stored and pushed notifications, the repeating reminder alarm, push messages,
 * screens left while loading, push token refresh, demo mode and the drawer. Static helpers play a
 * second device through Host.api(): they register and admit a client, start the session with a
 * blood pressure reading, and request a transfer. The app's reaction is then read from local
 * records, fragments, toasts, started intents and the notifications posted to the shadow
 * NotificationManager. Every activity opened through logIn is kept in a shared static list so that
 * tearDown can stop its background work.
 */
package com.telvonor.muva;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvonor.muva.fragments.HomePage;
import com.telvonor.muva.fragments.Notifications;
import com.telvonor.muva.fragments.OurPartners;
import com.telvonor.muva.fragments.Partographs;
import com.telvonor.muva.fragments.SearchClient;
import com.telvonor.muva.fragments.data_collectors.FHRRec;
import com.telvonor.muva.fragments.data_collectors.TemperatureRec;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Notification;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.models.Schedule;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.services.FcmInstanceIdService;
import com.telvonor.muva.services.FcmMessagingService;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    /**
     * Bumped by unique on every call so two names made in the same millisecond still differ; being
     * static, it keeps counting across every test in the run.
     */
    private static int clients;
    /**
     * Filled only by logIn; tearDown stops each activity's background work and then empties the
     * list, so work started in one test does not carry into the next.
     */
    static final List<ActivityHome> homes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test logs in against a server that Host.startServer has
        // just been asked to start.
        Host.startServer();
        // The alert sound: Robolectric's media player plays any source it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // Every activity opened in the test is stopped here, including ones whose assertions
        // failed.
        for (ActivityHome home : homes) home.stopBackgroundWork();
        homes.clear();
    }

    /**
     * Tests log in through this method rather than Host.logIn so the activity lands in homes and
     * is stopped at teardown.
     */
    static ActivityHome logIn(String userId, String userName, String password) throws Exception {
        ActivityHome home = Host.logIn(userId, userName, password);
        homes.add(home);
        return home;
    }

    /**
     * Builds surname, then current millis mod 100000, then the counter; for example "Due" at
     * millis ending 1234567 with counter 3 gives "Due" + "34567" + "3" = "Due345673". Tests filter
     * notifications by this word, so it must not occur in other clients' names.
     */
    static String unique(String surname) {
        return surname + System.currentTimeMillis() % 100000 + (clients++);
    }

    /**
     * Formats now minus millisAgo in the server's date format; time(0) is the current moment, and
     * larger values lie further in the past.
     */
    static String time(long millisAgo) {
        return new SimpleDateFormat(UniversalMethods.serverDateFormatString).format(new Date(System.currentTimeMillis() - millisAgo));
    }

    /** Another device registers and admits a client at the facility; returns the session id. */
    static String admit(String facilityId, String surname) throws Exception {
        // The new patient's id feeds the admit call, whose response yields the session id the
        // tests key everything on.
        Patient patient = Host.api().register(surname, "Wanjiru", "Mon 01 Jan 1990", "Otieno", 1, "").execute().body().patient;
        return Host.api().admit(patient.getPatient_id(), facilityId, "2", "1", 1, 0, "", time(0), "IP" + surname)
                .execute().body().session.getSession_id();
    }

    /** Another device starts the session with a blood pressure reading taken that long ago. */
    static void start(String sessionId, long millisAgo) throws Exception {
        // Every field is filled with fixed values except the session and the taken_at time; the
        // call must report success, or the test stops here.
        BloodPressure bp = new BloodPressure();
        bp.session_id = sessionId;
        bp.user_id = "2";
        bp.taken_at = time(millisAgo);
        bp.systole_reading = "120";
        bp.diastole_reading = "80";
        bp.pulse = "80";
        assertTrue(Host.api().SendPulseAndBp(bp).execute().body().success);
    }

    /** Another device asks for the session's transfer to that facility. */
    static void requestTransfer(String sessionId, String toFacility) throws Exception {
        // The server must accept the summary; the tests then expect a "Transfer requested"
        // notification for the session.
        assertTrue(Host.api().sendSummary(new LabourSummary(sessionId, "2", "2", toFacility)).execute().body().success);
    }

    /**
     * Returns "title | text" for each posted notification whose joined string contains word, so a
     * match in either part counts; an empty list means none matched, and a missing title or text
     * is joined as "null".
     */
    static List<String> shownNotifications(Context context, String word) {
        List<String> shown = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            String text = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (text.contains(word)) shown.add(text);
        }
        return shown;
    }

    @Test
    public void homeListsStoredNotificationsAndATapOpensThePartograph() throws Exception {
        ActivityHome home = logIn("3", "chebet.test@example.com", "password3");
        String surname = unique("Listed");
        String sessionId = admit("1", surname);
        requestTransfer(sessionId, "2");
        new UniversalMethods().getNotifications(home);
        // The fetch runs in the background, so the test goes on only once a Notification row for
        // this session exists locally.
        Host.waitUntil(() -> !Notification.find(Notification.class, "sessionid = ?", sessionId).isEmpty());

        // The drawer's notifications item reloads home, whose notifications area lists them.
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.notifications, 0);
        // The drawer action replaces fragments asynchronously; the list below exists only once the
        // Notifications fragment sits in the notifications area.
        Host.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.notifications_area) instanceof Notifications);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.notifications_list);
        // One-element array because the lambda cannot assign a local variable; the last visible
        // row naming the surname wins.
        View[] row = new View[1];
        Host.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.patient_name_notif);
                if (name.getText().toString().contains(surname)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // Checks that the matched row shows the transfer alert rather than some other notification
        // for the client.
        assertTrue(((TextView) row[0].findViewById(R.id.alert_message_notif)).getText().toString().startsWith("Transfer requested"));

        // The client belongs to another facility: the partograph fetches the session first.
        row[0].performClick();
        // Clicking the row for a client of facility 1 makes the app fetch the session, so the test
        // waits until Session.exists is true before checking the page.
        Host.waitUntil(() -> Session.exists(sessionId));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.all_buttons) instanceof Partographs);
        assertEquals("Partograph", home.getTitle().toString());
    }

    @Test
    public void serverNotificationsAreShownSavedAndMarkedSeen() throws Exception {
        ActivityHome home = logIn("3", "chebet.test@example.com", "password3");
        String surname = unique("Notified");
        String sessionId = admit("1", surname);
        requestTransfer(sessionId, "2");

        new UniversalMethods().getNotifications(home);
        Host.waitUntil(() -> !Notification.find(Notification.class, "sessionid = ?", sessionId).isEmpty());
        // The same lookup as the wait above, now known to return at least one row.
        Notification saved = Notification.find(Notification.class, "sessionid = ?", sessionId).get(0);
        assertTrue(saved.getPatientName().contains(surname));
        assertTrue(saved.message.contains(surname));
        // Exactly one notification mentions the surname, so the fetch above did not post it twice.
        assertEquals(1, shownNotifications(home, surname).size());
        assertTrue(shownNotifications(home, surname).get(0).startsWith("Alert at "));

        // The app told the server the last one seen, so the next fetch leaves it out.
        Host.waitUntil(() -> {
            // Polls the server's new-notifications list with the same ids used above until it no
            // longer includes this session, which the test takes as the app having reported it
            // seen.
            for (Notification n : Host.api().getNewNotifications("2", "3").execute().body().notifications) {
                if (sessionId.equals(n.getSession_id())) return false;
            }
            return true;
        });
    }

    @Test
    public void theRepeatingAlarmRemindsOncePerSlotWithinTheLeadTime() throws Exception {
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // Login has scheduled at least one alarm; the first one is taken as the reminder,
        // repeating every 2 * 60 * 1000 = 120000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(2 * 60 * 1000, alarm.getIntervalMs());
        assertEquals("com.telvonor.muva.receivers.AlertReceiver",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Slot 1 is due 30 minutes in, with a 2 minute lead; 40 minutes in is past it.
        String due = unique("Due");
        String dueId = admit("1", due);
        // Started 30 min 10 s ago: per the comment above, inside slot 1's window. The late client
        // at 40 min is past it and must get nothing.
        start(dueId, 30 * 60 * 1000 + 10000);
        String late = unique("Late");
        String lateId = admit("1", late);
        start(lateId, 40 * 60 * 1000);
        // Slot 5 is due at 150 minutes and lists the readings due three hours in: all of them.
        String full = unique("Full");
        String fullId = admit("1", full);
        // Started 150 min 10 s ago, inside slot 5; its reminder lists every reading type, as
        // asserted below.
        start(fullId, 150 * 60 * 1000 + 10000);
        // Pulls the new sessions the way the background work does, so local Session and Schedule
        // rows exist before the alarm fires.
        home.gateWay.getSessionsUpdates(com.telvonor.muva.utils.Caller.BACKGROUND);
        Host.waitUntil(() -> Session.exists(dueId) && Session.exists(lateId) && Session.exists(fullId)
                && Schedule.find(Schedule.class, "sessionid = ?", dueId).size() == 1);

        // Firing the alarm sends its saved intent to AlertReceiver, which posts the reminders
        // checked below.
        alarms.fireAlarm(alarm);
        Host.waitUntil(() -> !shownNotifications(home, due).isEmpty());
        assertTrue(shownNotifications(home, due).get(0).contains("Readings \nFetal Heart Rate\nContractions\nTemperature"));
        assertTrue(shownNotifications(home, late).isEmpty());
        Host.waitUntil(() -> !shownNotifications(home, full).isEmpty());
        assertTrue(shownNotifications(home, full).get(0).endsWith("Readings \nFetal Heart Rate\nLiquor And Moulding\n"
                + "Cervical Dilatation And Descent of the Head\nContractions\nBlood Pressure And Pulse\nTemperature"));
        Schedule schedule = Schedule.find(Schedule.class, "sessionid = ?", dueId).get(0);
        // After the reminder, slot 1 no longer heads the remaining list and appears in the done
        // list; this is what keeps the next tick from repeating it.
        assertFalse(schedule.getRemaining().startsWith("1,"));
        assertTrue(schedule.getDone().contains("1"));

        // The next tick inside the same window does not remind again.
        ((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the work queued on the main looper now, so the empty result below is checked after
        // the tick's work has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownNotifications(home, due).isEmpty());
    }

    @Test
    public void aPushAnnouncesNewDataAndPullsUpdatesAndNotifications() throws Exception {
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        String sessionId = admit("1", unique("Pushed"));
        String incomingId = admit("2", unique("Incoming"));
        requestTransfer(incomingId, "1");

        // A push with a notification part must show the toast and pull both the facility's new
        // session and the incoming transfer's notification.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage("Muva", "New data"));
        Host.waitUntil(() -> ShadowToast.showedToast("New Data available")
                && Session.exists(sessionId)
                && !Notification.find(Notification.class, "sessionid = ?", incomingId).isEmpty());

        // A data-only push has no notification part and pulls the updates all the same.
        String laterId = admit("1", unique("DataOnly"));
        // A message built with no arguments, per the comment above, still leads to the later
        // session being stored.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage());
        Host.waitUntil(() -> Session.exists(laterId));
    }

    @Test
    public void screensLeftWhileTheyLoadDropTheirAnswers() throws Exception {
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        FragmentManager pages = home.getSupportFragmentManager();
        // Each tile opens a page that loads data; SearchClient gets a query for the first name
        // every registered test client shares.
        for (int tile : new int[]{R.id.start_partograph, R.id.transfers, R.id.admit_patient}) {
            Host.waitUntil(() -> home.findViewById(tile) != null);
            home.findViewById(tile).performClick();
            // Applies the click's pending transaction at once so the loading page is attached
            // before it is replaced.
            pages.executePendingTransactions();
            if (pages.findFragmentById(R.id.all_buttons) instanceof SearchClient) {
                ((SearchClient) pages.findFragmentById(R.id.all_buttons)).onQueryTextSubmit("Wanjiru");
            }
            // The nurse goes back home at once: the answer must not reach the detached page.
            pages.beginTransaction().replace(R.id.all_buttons, HomePage.newInstance()).commitNow();
            // Host.finishTasks is called only after the page is detached, so the loads complete
            // against a page that is gone; the loop passes only if that causes no failure.
            Host.finishTasks();
        }

        // The session of a reading page is still being fetched when the screen is left.
        String sessionId = admit("2", unique("Elsewhere"));
        // The session belongs to facility 2, so it is not stored locally and the reading page must
        // fetch it.
        home.gotoTakeReading(FHRRec.class, FHRRec.newInstance(sessionId), sessionId, home.normalRes, "Fetal Heart Rate");
        // Saves the activity's state while the fetch is pending; the page must still be showing
        // once the remaining tasks finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        Host.finishTasks();
        assertTrue(pages.findFragmentById(R.id.all_buttons) instanceof FHRRec);
    }

    @Test
    public void aRefreshedPushTokenIsStoredAndSentToTheServer() throws Exception {
        ActivityHome home = logIn("2", "baraka.sample@example.com", "password2");
        // Token saved at login, compared after the refresh.
        String oldToken = new Settings(home, "").getFcmToken();
        // The push service hands this device a new token.
        home.getSharedPreferences("firebase_instance_id", 0).edit().clear().commit();
        Robolectric.setupService(FcmInstanceIdService.class).onTokenRefresh();
        String newToken = new Settings(home, "").getFcmToken();
        assertNotEquals(oldToken, newToken);
        // The server now knows the nurse's device by the new token.
        Host.waitUntil(() -> Host.api().login("baraka.sample@example.com", "password2", 1, time(0), newToken).execute().body().success);
    }

    @Test
    public void theOptionsMenuSwitchesDemoModeWhichStampsReadingsAhead() throws Exception {
        String sessionId = admit("1", unique("Demo"));
        // Started an hour before login, so the session exists and has a first reading before any
        // temperature is taken.
        start(sessionId, 60 * 60 * 1000);
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The toolbar menu appears after login, so the test waits for the exit item before using
        // it.
        Host.waitUntil(() -> toolbar.getMenu().findItem(R.id.exit) != null);
        assertTrue(toolbar.getMenu().findItem(R.id.action_settings) != null);

        toolbar.getMenu().performIdentifierAction(R.id.activate_demo_mode, 0);
        assertTrue(new Settings(home).isDemoModeActivated());
        assertEquals("Demo Mode activated", ShadowToast.getTextOfLatestToast());

        home.gotoTakeReading(TemperatureRec.class, TemperatureRec.newInstance(sessionId), sessionId, home.normalRes, "Temperature");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        takeTemperature(home, sessionId, "37.1", 1);
        takeTemperature(home, sessionId, "37.4", 2);
        List<Temperature> rows = Temperature.find(Temperature.class, "sessionid = ?", sessionId);
        // In demo mode the two readings, taken back to back, are stamped 31 minutes apart.
        assertEquals(31, UniversalMethods.getTimeDifferenceInMinutes(rows.get(0).taken_at, rows.get(1).taken_at));

        // Out of demo mode a reading is stamped now, which is before the last one: refused.
        toolbar.getMenu().performIdentifierAction(R.id.deactivate_demo_mode, 0);
        assertFalse(new Settings(home).isDemoModeActivated());
        ((EditText) home.findViewById(R.id.temperature_reading)).setText("37.0");
        home.findViewById(R.id.btn_take_temperature).performClick();
        // Now stamped at the real time, before the last stamp, the reading is refused with a "Wait
        // for" toast and no third row is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wait for "));
        assertEquals(2, Temperature.count(Temperature.class, "sessionid = ?", new String[]{sessionId}));

        toolbar.getMenu().performIdentifierAction(R.id.exit, 0);
        assertTrue(home.isFinishing());
    }

    /**
     * Types the reading, taps the button and waits until the count of synced rows for the session
     * reaches rows; the count is cumulative, so the second call passes 2.
     */
    private void takeTemperature(ActivityHome home, String sessionId, String reading, int rows) throws Exception {
        ((EditText) home.findViewById(R.id.temperature_reading)).setText(reading);
        home.findViewById(R.id.btn_take_temperature).performClick();
        Host.waitUntil(() -> Temperature.find(Temperature.class, "sessionid = ? and synced = ?", sessionId, "1").size() == rows);
    }

    @Test
    public void theDrawerReloadsHomeShowsPartnersAndOpensThePortal() throws Exception {
        ActivityHome home = logIn("1", "amina.example@example.com", "password1");
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.home_on_drawer, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The home drawer item puts HomePage in the main area and Notifications in the
        // notifications area.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.all_buttons) instanceof HomePage);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.notifications_area) instanceof Notifications);

        drawer.getMenu().performIdentifierAction(R.id.partners, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.all_buttons) instanceof OurPartners);
        assertEquals("Our Partners", home.getTitle().toString());
        String[] pages = {"https://www.gov.uk/", "http://www.charity-partner.example/", "https://www.health-partner.example"};
        int[] logos = {R.id.ukaid, R.id.savethechildren, R.id.muva};
        // Each logo click must start an ACTION_VIEW intent for the page at the same index in
        // pages.
        for (int i = 0; i < logos.length; i++) {
            home.findViewById(logos[i]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }

        drawer.getMenu().performIdentifierAction(R.id.webportal, 0);
        Intent portal = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // The web portal item opens the portal address in a viewer, as each partner logo does.
        assertEquals("http://www.partograph-portal.example:83", portal.getDataString());
    }
}
