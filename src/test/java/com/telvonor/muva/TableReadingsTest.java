/*
 * Drives the app's reading screens end to end inside Robolectric. Each test first creates its own
 * client and started session on the server replacement through the app's Api, then logs in.
 * Readings are entered through the real views, and the test waits until the local store marks them
 * synced. It then reads back the texts the table view drew onto a canvas. A seed reading sent
 * straight to the server lets each table test check that server rows and new rows appear together,
 * while the rule tests cover validation toasts, intervals, demo mode, the twelve-hour limit and
 * the time helpers.
 */
package com.telvonor.muva;

import android.app.Dialog;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.fragments.ActiveClient;
import com.telvonor.muva.fragments.RecordOptions;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.models.Reading;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The table readings (temperature, liquor and moulding, urine, oxytocin and drops, drugs given),
 * the notes, the timeline and back navigation, through the app against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TableReadingsTest {

    /**
     * Formats times in the app's server pattern, so the seeded taken_at values and session times
     * match what the app itself sends.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat(UniversalMethods.serverDateFormatString);
    /**
     * Minutes between a session's start and now for most tests; seed() also counts from it, so a
     * seed lands where intended only in a session made with START.
     */
    private static final int START = 200;

    // ---- the jobs ----

    @Test
    public void temperatureIsTakenUploadedAndTabled() throws Exception {
        // The word starts the client's surname and is what the active clients list is later
        // searched for, so each test passes its own word.
        String sessionId = startedSession("Temp", START);
        // Ten minutes after the start, which with START at 200 is 190 minutes ago, so the seed
        // falls inside the session.
        Temperature seed = seed(new Temperature(), sessionId, 10);
        seed.reading = "36.5";
        // Sent straight to the server and never stored here, so the two synced local rows awaited
        // below can only be the app's pulled copy of the seed plus the new reading.
        Host.api().sendTemperature(seed).execute();
        ActivityHome home = openReading("Temp", "Temperature");

        ((EditText) home.findViewById(R.id.temperature_reading)).setText("38.1");
        ((EditText) home.findViewById(R.id.temperature_notes)).setText("feverish");
        home.findViewById(R.id.btn_take_temperature).performClick();

        // Only once both rows are synced is the table complete enough to check.
        Host.waitSynced(Temperature.class, sessionId, 2);
        // drawn() collects what the table actually paints, so the check sees the rendered values
        // and not just the stored data.
        List<String> texts = drawn(home.findViewById(R.id.temperature_table));
        assertTrue(texts.toString(), texts.contains("36.5") && texts.contains("38.1"));
    }

    @Test
    public void liquorAndMouldingIsTakenUploadedAndTabled() throws Exception {
        String sessionId = startedSession("Liquor", START);
        LiquorAndMolding seed = seed(new LiquorAndMolding(), sessionId, 10);
        seed.liquor = "I";
        seed.moulding = "0";
        Host.api().sendLiquorAndMoulding(seed).execute();
        ActivityHome home = openReading("Liquor", "Liquor And Moulding");

        ((Spinner) home.findViewById(R.id.liquor_spinner)).setSelection(3);
        ((Spinner) home.findViewById(R.id.moulding_spinner)).setSelection(4);
        // Spinner positions 3 and 4 are expected to be drawn as "M" and "+++", beside the seed's
        // "I".
        home.findViewById(R.id.take_moulding_reading).performClick();

        Host.waitSynced(LiquorAndMolding.class, sessionId, 2);
        List<String> texts = drawn(home.findViewById(R.id.liquor_and_moulding_table));
        assertTrue(texts.toString(), texts.contains("I") && texts.contains("M") && texts.contains("+++"));
    }

    @Test
    public void urineIsTakenUploadedAndTabled() throws Exception {
        String sessionId = startedSession("Urine", START);
        Urine seed = seed(new Urine(), sessionId, 10);
        seed.volume = "250";
        seed.protein = "+";
        seed.acetone = false;
        Host.api().sendUrineData(seed).execute();
        ActivityHome home = openReading("Urine", "Urine");

        ((EditText) home.findViewById(R.id.volume_reading)).setText("300");
        ((EditText) home.findViewById(R.id.protein_reading)).setText("++");
        ((Spinner) home.findViewById(R.id.acetone_reading)).setSelection(1);
        // The seed's acetone false is expected to draw as "Absent", and acetone position 1 as
        // "Present".
        home.findViewById(R.id.take_urine_reading).performClick();

        Host.waitSynced(Urine.class, sessionId, 2);
        List<String> texts = drawn(home.findViewById(R.id.urine_table));
        assertTrue(texts.toString(), texts.contains("250") && texts.contains("Absent")
                && texts.contains("300") && texts.contains("++") && texts.contains("Present"));
    }

    @Test
    public void oxytocinAndDropsIsTakenUploadedAndTabled() throws Exception {
        String sessionId = startedSession("Oxy", START);
        OxytocinAndDrops seed = seed(new OxytocinAndDrops(), sessionId, 10);
        seed.oxytocin = "5";
        seed.drops_per_minute = "10";
        Host.api().sendOxyDrops(seed).execute();
        ActivityHome home = openReading("Oxy", "Oxytocin And Drops");

        ((Spinner) home.findViewById(R.id.oxytocin_reading)).setSelection(4);
        ((Spinner) home.findViewById(R.id.drops_reading)).setSelection(5);
        // Oxytocin position 4 and drops position 5 are expected to draw as "15" and "40", beside
        // the seed's "5" and "10".
        home.findViewById(R.id.take_oxytocin).performClick();

        Host.waitSynced(OxytocinAndDrops.class, sessionId, 2);
        List<String> texts = drawn(home.findViewById(R.id.oxy_drops_table));
        assertTrue(texts.toString(), texts.contains("5") && texts.contains("10") && texts.contains("15") && texts.contains("40"));
    }

    @Test
    public void drugsGivenAreChosenUploadedAndTabled() throws Exception {
        String sessionId = startedSession("Drugs", START);
        DrugsGiven seed = seed(new DrugsGiven(), sessionId, 10);
        // Drug names are kept newline-terminated, the same form the chooser produces below.
        seed.drug_name = "Paracetamol\n";
        Host.api().sendDrug(seed).execute();
        ActivityHome home = openReading("Drugs", "Drugs given");

        home.findViewById(R.id.btn_choose_drugs).performClick();
        // Runs the main looper so the chooser dialog opened by the click is the latest dialog
        // before it is fetched.
        shadowOf(getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Indices 0 and 2 become "Oxytocin\nErgometrine\n" in the chosen-drugs view.
        dialog.setSelectedIndices(new Integer[]{0, 2});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Oxytocin\nErgometrine\n", ((TextView) home.findViewById(R.id.drugs_chosen)).getText().toString());
        home.findViewById(R.id.take_drug_name).performClick();

        Host.waitSynced(DrugsGiven.class, sessionId, 2);
        // Row 0 is expected to hold the seed's drug in column 1 and the new choice in column 2.
        TableRow drugRow = (TableRow) ((TableLayout) home.findViewById(R.id.drug_table)).getChildAt(0);
        assertEquals("Paracetamol\n", ((TextView) drugRow.getChildAt(1)).getText().toString());
        assertEquals("Oxytocin\nErgometrine\n", ((TextView) drugRow.getChildAt(2)).getText().toString());
    }

    @Test
    public void notesShowFromTheToolbarAndTheClientRow() throws Exception {
        String sessionId = startedSession("Notes", START);
        // No reading exists yet, so the toolbar's notes button can only report that there are
        // none.
        ActivityHome home = openRecordOptions("Notes");

        home.findViewById(R.id.note_view).performClick();
        assertEquals("No notes taken yet for this client", ShadowToast.getTextOfLatestToast());

        tap(home, R.id.options_list, R.id.option_text, "Temperature", R.id.single_option);
        ((EditText) home.findViewById(R.id.temperature_reading)).setText("37.9");
        ((EditText) home.findViewById(R.id.temperature_notes)).setText("shivering");
        home.findViewById(R.id.btn_take_temperature).performClick();
        // Waiting for one synced row makes sure the reading and its note are stored before the
        // notes are opened.
        Host.waitSynced(Temperature.class, sessionId, 1);
        home.findViewById(R.id.note_view).performClick();
        // The note is shown as its reading type followed by its text.
        assertEquals("Temperature shivering", noteShown());

        // Two backs lead from the temperature screen through record options to the active clients
        // list, where the client row's own notes button is tapped.
        home.onBackPressed();
        home.onBackPressed();
        tap(home, R.id.active_patients_list, R.id.patient_name, "Notes", R.id.client_notes);
        assertEquals("Temperature shivering", noteShown());
    }

    @Test
    public void timelineShowsTheSessionsScheduleWithMarkers() throws Exception {
        String sessionId = startedSession("Timeline", START);
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        // The list is opened only after Settings stops reporting a first-time login; the flag is
        // read afresh on every poll.
        Host.waitUntil(() -> !new Settings(home).isFirstTimeLogin());
        home.findViewById(R.id.active_patient).performClick();
        tap(home, R.id.active_patients_list, R.id.patient_name, "Timeline", R.id.client_time_line);

        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.timeline_list);
        // Advancing the looper 100 ms lets the dialog's list lay out its first rows, so getChildAt
        // returns views.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Expects 1 + 24*3 + 4*3 = 85 rows; the first is the projected start row checked below.
        assertEquals(1 + 24 * 3 + 4 * 3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Projected Partograph Start Time ", ((TextView) first.findViewById(R.id.timeline_reading_type)).getText().toString());
        assertEquals("1\tFetal Heart Rate", ((TextView) second.findViewById(R.id.timeline_reading_type)).getText().toString());
        String startedAt = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();
        // The first scheduled reading is 30 minutes after the stored start, formatted by the app's
        // own helper so both sides use one format.
        assertEquals(UniversalMethods.getFutureFormattedTime(startedAt, 30), ((TextView) second.findViewById(R.id.reading_time)).getText().toString());
        // The first marker has its line below the circle only, the next ones above and below.
        assertEquals(1, lines(first.findViewById(R.id.time_marker)));
        assertEquals(2, lines(second.findViewById(R.id.time_marker)));
    }

    @Test
    public void backGoesUpAsGoToPreviousLaysOut() throws Exception {
        // The session is created only so the client appears in the list; its id is not needed.
        startedSession("Back", START);
        ActivityHome home = openReading("Back", "Urine");
        home.onBackPressed();
        // Each back steps up one level, and assertShown runs the looper first so the fragment swap
        // has been committed.
        assertShown(home, RecordOptions.class);
        home.onBackPressed();
        assertShown(home, ActiveClient.class);

        // From anywhere else home, and from home out; home's own transactions are left pending.
        home.onBackPressed();
        // Arrival back at home is detected by the activity title.
        assertEquals("STC Digital Partograph", home.getTitle().toString());
        home.onBackPressed();
        // A back press at home finishes the activity.
        assertTrue(home.isFinishing());
    }

    // ---- the rules the readings rest on ----

    @Test
    public void eachTableScreenChecksItsFieldsAndIntervalAndDemoModeStampsPastIt() throws Exception {
        String sessionId = startedSession("Rules", START);
        ActivityHome home = openReading("Rules", "Temperature");
        // With the field empty, the take is refused with a toast before any interval check.
        home.findViewById(R.id.btn_take_temperature).performClick();
        assertEquals("Please enter a value ", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.temperature_reading)).setText("37");
        // The second take comes within the 30-minute interval and is refused; the demo-mode take
        // is then stored.
        assertEquals("Wait for 30 minutes to add the next reading for temperature", takeTwiceThenInDemoMode(home, R.id.btn_take_temperature));
        // Temperature's demo-mode reading is expected 31 minutes after the first, one more than
        // its interval.
        assertStampedApart(Temperature.class, sessionId, 31);
        home.onBackPressed();

        // Back from the temperature screen lands on record options, whose tiles are matched by the
        // start of their labels.
        tap(home, R.id.options_list, R.id.option_text, "Liquor", R.id.single_option);
        home.findViewById(R.id.take_moulding_reading).performClick();
        // With no moulding chosen, the screen asks for a reading first.
        assertEquals("Please take a reading first before doing this", ShadowToast.getTextOfLatestToast());
        ((Spinner) home.findViewById(R.id.moulding_spinner)).setSelection(2);
        assertEquals("Please wait for 30 minutes to add the next reading", takeTwiceThenInDemoMode(home, R.id.take_moulding_reading));
        // Liquor and moulding expects exactly 30 minutes between the two stamps.
        assertStampedApart(LiquorAndMolding.class, sessionId, 30);
        home.onBackPressed();

        tap(home, R.id.options_list, R.id.option_text, "Urine", R.id.single_option);
        ((EditText) home.findViewById(R.id.volume_reading)).setText("100");
        // Volume alone is not enough; protein and then the acetone choice are each asked for in
        // turn.
        home.findViewById(R.id.take_urine_reading).performClick();
        assertEquals("Please enter values", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.protein_reading)).setText("+");
        home.findViewById(R.id.take_urine_reading).performClick();
        assertEquals("Please confirm if acetone is present or absent", ShadowToast.getTextOfLatestToast());
        ((Spinner) home.findViewById(R.id.acetone_reading)).setSelection(2);
        assertEquals("Wait for 15 minutes to add the next reading", takeTwiceThenInDemoMode(home, R.id.take_urine_reading));
        // Urine's interval is 15 minutes, and its demo stamp is expected exactly 15 minutes after
        // the first.
        assertStampedApart(Urine.class, sessionId, 15);
        home.onBackPressed();

        tap(home, R.id.options_list, R.id.option_text, "Oxytocin", R.id.single_option);
        ((Spinner) home.findViewById(R.id.oxytocin_reading)).setSelection(2);
        home.findViewById(R.id.take_oxytocin).performClick();
        // Oxytocin alone is refused until a drops value is chosen too.
        assertEquals("Please enter a value for a reading", ShadowToast.getTextOfLatestToast());
        ((Spinner) home.findViewById(R.id.drops_reading)).setSelection(2);
        assertEquals("Wait for 30 minutes to add the next reading for oxytocin and drops", takeTwiceThenInDemoMode(home, R.id.take_oxytocin));
        // Like temperature, oxytocin and drops expects 31 minutes, one past its interval.
        assertStampedApart(OxytocinAndDrops.class, sessionId, 31);
        home.onBackPressed();

        tap(home, R.id.options_list, R.id.option_text, "Drugs", R.id.single_option);
        home.findViewById(R.id.take_drug_name).performClick();
        // The drugs screen refuses a take until a drug has been chosen.
        assertEquals("Please choose a drug first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionPastItsTwelveHoursKeepsItsReadingLocal() throws Exception {
        // 13*60+10 = 790 minutes puts the session's start 13 h 10 min ago, past twelve hours.
        String sessionId = startedSession("Late", 13 * 60 + 10);
        ActivityHome home = openReading("Late", "Temperature");
        ((EditText) home.findViewById(R.id.temperature_reading)).setText("37");
        home.findViewById(R.id.btn_take_temperature).performClick();
        // The refusal may come only after background work, so the dialog's title is polled instead
        // of read at once.
        Host.waitUntil(() -> "Invalid Operation".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        assertEquals("This Partograph is way beyond its normal time", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The refused reading is still kept on the device: one row, with synced false.
        List<Temperature> readings = Temperature.find(Temperature.class, "sessionid = ?", sessionId);
        assertEquals(1, readings.size());
        assertFalse(readings.get(0).synced);
    }

    @Test
    public void intervalsAndTableHours() {
        // A reading may follow the last one once the whole interval has passed.
        assertFalse(UniversalMethods.checkTimeIntervalValidity("2026-01-01 10:00:00", "2026-01-01 10:29:59", 30));
        // 10:29:59 is one second short of 30 minutes and is refused; exactly 10:30:00 is accepted.
        assertTrue(UniversalMethods.checkTimeIntervalValidity("2026-01-01 10:00:00", "2026-01-01 10:30:00", 30));
        // With no earlier reading (null), any time is accepted.
        assertTrue(UniversalMethods.checkTimeIntervalValidity(null, "2026-01-01 10:00:00", 30));
        // 12 min 30 s of the 30 have passed; the 17.5 minutes left are expected back as 18.
        assertEquals(18, UniversalMethods.getRemainingWaitTime("2026-01-01 10:00:00", "2026-01-01 10:12:30", 30));
        assertEquals("2026-01-01 23:59:00", UniversalMethods.getNextReadingTime("2026-01-01 23:28:00", 31));
        // 23:28 + 31 stays on the same day at 23:59, while 23:30 + 31 rolls over to 00:01 on the
        // next day.
        assertEquals("2026-01-02 00:01:00", UniversalMethods.getNextReadingTime("2026-01-01 23:30:00", 31));
        // Table columns count whole hours from the start, from 1.
        assertEquals(1, UniversalMethods.getTimeDifferenceInHours("2026-01-01 10:00:00", "2026-01-01 10:59:59"));
        // 59:59 after the start is still column 1; a full hour moves to column 2.
        assertEquals(2, UniversalMethods.getTimeDifferenceInHours("2026-01-01 10:00:00", "2026-01-01 11:00:00"));
    }

    // ---- helpers ----


    private static String minutesFromNow(int minutes) {
        // The long literal keeps minutes * 60000 in long arithmetic, and negative minutes give
        // times in the past.
        return FORMAT.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * A client of facility 1, registered, admitted and started the given minutes ago through the
     * app's own calls to the server; the client's surname starts with the given word.
     */
    private static String startedSession(String name, int minutesAgo) throws Exception {
        // The server must be up before the Api calls below; startServer starts it only once per
        // JVM.
        Host.startServer();
        // nanoTime gives each call a distinct number, which is used as the id number and also
        // suffixes the surname and the admission's IP value.
        String idNumber = String.valueOf(System.nanoTime());
        Patient patient = Host.api().register(name + idNumber, "Wanjiru", "Mon 01 Jan 1990", "Otieno", 1, idNumber).execute().body().patient;
        // Admission is stamped 30 minutes before the start time passed to the dilatation call.
        Session session = Host.api().admit(patient.getPatient_id(), "1", "2", "1", 1, 0, "0", minutesFromNow(-minutesAgo - 30), "IP" + idNumber)
                .execute().body().session;
        // The last argument, minutesAgo before now, is the start that the seeds, intervals and the
        // twelve-hour check count from.
        Host.api().SendCervicalDilatation("7", session.getSession_id(), minutesFromNow(-5), "1", "", "7", "3", minutesFromNow(-minutesAgo)).execute();
        return session.getSession_id();
    }

    /** A reading taken the given minutes after the session's start. */
    private static <T extends Reading> T seed(T reading, String sessionId, int minutesAfterStart) {
        // user_id 1 matches the nurse the tests log in as.
        reading.session_id = sessionId;
        // Counted from START rather than from the session's own start.
        reading.taken_at = minutesFromNow(-START + minutesAfterStart);
        reading.user_id = "1";
        reading.notes = "";
        return reading;
    }

    /** Logs in, opens the active clients, taps the client and then the reading's tile. */
    private static ActivityHome openReading(String name, String tile) throws Exception {
        ActivityHome home = openRecordOptions(name);
        // Tiles are matched by label prefix, so "Temperature" or "Liquor" is enough.
        tap(home, R.id.options_list, R.id.option_text, tile, R.id.single_option);
        return home;
    }

    private static ActivityHome openRecordOptions(String name) throws Exception {
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        // The clients list is opened only after Settings stops reporting a first-time login.
        Host.waitUntil(() -> !new Settings(home).isFirstTimeLogin());
        home.findViewById(R.id.active_patient).performClick();
        tap(home, R.id.active_patients_list, R.id.patient_name, name, R.id.single_active_patient);
        return home;
    }

    /** Taps the view of the list row whose text view holds the text, scrolling to it. */
    private static void tap(ActivityHome home, int listId, int textId, String text, int viewId) throws Exception {
        // A one-slot array lets the lambda hand the found view out to the enclosing method.
        View[] found = new View[1];
        Host.waitUntil(() -> {
            // Each poll also advances the looper by 20 ms, so the list's pending layout runs.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView list = (RecyclerView) home.findViewById(listId);
            // The list may not be attached yet while a fragment transaction is pending, so a
            // missing list means trying again.
            if (list == null) return false;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = (TextView) list.getChildAt(i).findViewById(textId);
                // startsWith lets the caller pass just the surname word or the start of a tile
                // label.
                if (label.getText().toString().startsWith(text)) {
                    found[0] = list.getChildAt(i).findViewById(viewId);
                    return true;
                }
            }
            // Only laid-out rows are children, so the list scrolls 100 px and is searched again on
            // the next poll.
            list.scrollBy(0, 100);
            return false;
        });
        found[0].performClick();
        // Idles after the click so the screen it opens is in place before the caller continues.
        shadowOf(getMainLooper()).idle();
    }

    /** Takes the reading twice, then once more in demo mode; returns what the second take said. */
    private static String takeTwiceThenInDemoMode(ActivityHome home, int buttonId) {
        // The first click stores a reading; the second comes at once and is refused by the
        // interval rule, and its toast is kept.
        home.findViewById(buttonId).performClick();
        home.findViewById(buttonId).performClick();
        String said = ShadowToast.getTextOfLatestToast();
        // Demo mode lets the third click store a reading despite the interval, and it is switched
        // off again so later screens use the normal rule.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.activate_demo_mode));
        home.findViewById(buttonId).performClick();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.deactivate_demo_mode));
        return said;
    }

    private static <T extends Reading> void assertStampedApart(Class<T> kind, String sessionId, int minutes) throws Exception {
        // Both readings must be synced before their stamps are read, and the absolute difference
        // makes their order in the list irrelevant.
        Host.waitSynced(kind, sessionId, 2);
        List<T> readings = Reading.find(kind, "sessionid = ?", sessionId);
        assertEquals(kind.getSimpleName(), minutes,
                Math.abs(UniversalMethods.getTimeDifferenceInMinutes(readings.get(0).taken_at, readings.get(1).taken_at)));
    }

    /** The reading type and body of the one note the notes dialog lists; closes the dialog. */
    private static String noteShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The 100 ms of looper time lets the notes list bind its rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.notes_list);
        // Exactly one note is expected: the caller's single reading with a note.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        String shown = ((TextView) row.findViewById(R.id.note_reading_type)).getText() + " "
                + ((TextView) row.findViewById(R.id.note_body)).getText();
        // The dialog is closed before returning, so the caller goes on from the screen beneath it.
        dialog.findViewById(R.id.close_notes).performClick();
        return shown;
    }

    private static void assertShown(ActivityHome home, Class page) {
        // Pending fragment transactions run on the main looper, so it is idled before the
        // container is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(page, home.getSupportFragmentManager().findFragmentById(R.id.all_buttons).getClass());
    }

    /** The lines a view draws. */
    private static int lines(View view) {
        // A plain Canvas under Robolectric records draw calls in its shadow, and those records are
        // what is counted.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        // Each drawLine call adds one, so a marker with lines above and below its circle gives 2.
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    /** The texts a view draws. */
    private static List<String> drawn(View view) {
        Canvas canvas = new Canvas();
        // The drawText calls are kept in order, and their texts are gathered into a list for
        // contains checks.
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
