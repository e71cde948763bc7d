/*
 * Seeds clients and readings on the server through Host.api() and then drives the reading screens
 * of the app under Robolectric. admit registers and admits a fresh client and can also send a
 * first dilatation, which puts it among the active clients. openReading, otherReading and tapTile
 * move between the record options list and a reading screen, while set, type, choose and takeBp
 * fill a screen and submit it. Host.waitSynced waits for readings to come back synced. drawn
 * renders a graph and reads its data back by reflection, and ys turns the data into text to
 * compare. The activity kept in home is stopped after each test, and the default locale is reset.
 */
package com.telvonor.muva;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvonor.muva.fragments.Partographs;
import com.telvonor.muva.fragments.RecordOptions;
import com.telvonor.muva.fragments.data_collectors.BpAndPulseRec;
import com.telvonor.muva.fragments.data_collectors.CDAndDOTHRec;
import com.telvonor.muva.fragments.data_collectors.ContractionRec;
import com.telvonor.muva.fragments.data_collectors.FHRRec;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.models.Reading;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.graphs.datastructures.BPEntry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.ContEntry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.ContractionsBarBasket;
import com.telvonor.muva.utils.customviews.graphs.datastructures.Entry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineArrowBasket;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineBasket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The four graph readings (fetal heart rate, cervical dilatation and descent, contractions, pulse
 * and blood pressure) taken through their screens, uploaded and drawn, the read-only partograph,
 * and the bound and interval rules the readings rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphReadingsTest {

    /**
     * The message shared by all four screens for a value outside its range.
     */
    private static final String BOUNDS = "The value entered is not within the allowed bounds";

    @Test
    public void fetalHeartRateIsTakenUploadedAndDrawn() throws Exception {
        // true: the first dilatation is sent as well, so the client is listed under the active
        // clients.
        String surname = admit(true);
        ActivityHome home = logIn();
        Fragment fhr = openReading(home, surname, 0);
        assertTrue(fhr instanceof FHRRec);
        // Set by the app when the client's row is tapped.
        String sessionId = home.currentActiveSessionId;
        // A device that writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);

        // Taken while the locale writes decimals with a comma; it must still plot as 140.0.
        type(fhr, R.id.fetal_heart_rate_reading, "140", R.id.notes, "Steady", R.id.take_button);
        Host.waitSynced(FetalHeartRate.class, sessionId, 1);
        // Switched on after the first reading, so the second is stamped one interval later instead
        // of being refused as too soon.
        home.settings.setDemoMode(true);
        type(fhr, R.id.fetal_heart_rate_reading, "150", R.id.notes, "", R.id.take_button);
        Host.waitSynced(FetalHeartRate.class, sessionId, 2);

        List<FetalHeartRate> taken = FetalHeartRate.find(FetalHeartRate.class, "sessionid = ?", sessionId);
        assertEquals("Steady", taken.get(0).notes);
        // After two readings, the previous time is the first reading's time.
        assertEquals(taken.get(0).taken_at, FetalHeartRate.getPreviousTimeTaken(sessionId));
        List<Entry> points = ((EntryLineBasket) drawn(fhr, R.id.fetal_heart_rate)).getBaseDataFHR();
        assertEquals("[140.0, 150.0]", ys(points));
        // The 15-minute fetal heart rate interval is a quarter of an hour on the x axis.
        assertEquals(0.25, points.get(1).getX() - points.get(0).getX(), 0.001);
    }

    @Test
    public void cervicalDilatationStartsThePartographAndIsDrawn() throws Exception {
        String surname = admit(false);
        ActivityHome home = logIn();
        // A client without a first dilatation is found under the start tile, and tapping it opens
        // the dilatation screen directly.
        home.findViewById(R.id.start_partograph).performClick();
        tapClient(home, surname);
        Host.waitUntil(() -> shown(home) instanceof CDAndDOTHRec && shown(home).getView() != null);
        Fragment cd = shown(home);
        String sessionId = home.currentActiveSessionId;

        set(cd, R.id.descent_of_the_head_reading, "4");
        type(cd, R.id.cervical_dilation_reading, "6", R.id.notes_cervical, "Started", R.id.take_cervical_dilation);
        Host.waitSynced(CervicalDilationAndDescent.class, sessionId, 1);
        String startedAt = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();
        assertNotNull(startedAt);
        // A 6 cm first dilatation places the start 120 minutes before it, within a minute either
        // way.
        assertEquals(120, UniversalMethods.getTimeDifferenceInMinutes(startedAt,
                CervicalDilationAndDescent.getLastTakenAt(sessionId)), 1);
        Api api = Host.api();
        assertEquals(startedAt, api.getSession(sessionId).execute().body().session.getStartedAt());

        // In demo mode the second dilatation is stamped 60 minutes after the first, one unit on
        // the x axis.
        home.settings.setDemoMode(true);
        set(cd, R.id.descent_of_the_head_reading, "3");
        type(cd, R.id.cervical_dilation_reading, "7", R.id.notes_cervical, "", R.id.take_cervical_dilation);
        Host.waitSynced(CervicalDilationAndDescent.class, sessionId, 2);

        EntryLineBasket basket = (EntryLineBasket) drawn(cd, R.id.cd_colored_graph);
        assertEquals("[6.0, 7.0]", ys(basket.getBaseDataCD()));
        // The descent values are kept in their own list within the same basket.
        assertEquals("[4.0, 3.0]", ys(basket.getBaseDataDOTH()));
        assertEquals(1.0, basket.getBaseDataCD().get(1).getX() - basket.getBaseDataCD().get(0).getX(), 0.001);
    }

    @Test
    public void contractionsAreTakenUploadedAndDrawnWithTheirFills() throws Exception {
        String surname = admit(true);
        ActivityHome home = logIn();
        Fragment contractions = openReading(home, surname, 2);
        assertTrue(contractions instanceof ContractionRec);
        String sessionId = home.currentActiveSessionId;

        // Switched on before the first contraction, so all three readings are stamped.
        home.settings.setDemoMode(true);
        for (int duration = 1; duration <= 3; duration++) {
            // Spinner positions 2, 3 and 4 for the count and 1, 2 and 3 for the duration; position
            // 0 is the empty choice.
            choose(contractions, duration + 1, duration);
            Host.waitSynced(Contraction.class, sessionId, duration);
        }

        List<ContEntry> bars = ((ContractionsBarBasket) drawn(contractions, R.id.cont_graph)).getBaseData();
        assertEquals("[2.0, 3.0, 4.0]", ys(bars));
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, bars.get(i).getRange());
            // Contractions are 30 minutes apart, so the bars step by half an hour.
            assertEquals(0.5 * i, bars.get(i).getX() - bars.get(0).getX(), 0.001);
        }
    }

    @Test
    public void pulseAndBloodPressureAreTakenUploadedAndDrawn() throws Exception {
        String surname = admit(true);
        ActivityHome home = logIn();
        Fragment bp = openReading(home, surname, 3);
        assertTrue(bp instanceof BpAndPulseRec);
        String sessionId = home.currentActiveSessionId;

        takeBp(bp, "120", "80", "90");
        Host.waitSynced(BloodPressure.class, sessionId, 1);
        home.settings.setDemoMode(true);
        takeBp(bp, "130", "85", "100");
        Host.waitSynced(BloodPressure.class, sessionId, 2);

        EntryLineArrowBasket basket = (EntryLineArrowBasket) drawn(bp, R.id.pulse_and_bp);
        assertEquals("[90.0, 100.0]", ys(basket.getBaseDataPulse()));
        List<BPEntry> pressures = basket.getBaseDataBp();
        assertEquals(2, pressures.size());
        // The top of the arrow is the systolic value and the bottom the diastolic one.
        assertEquals(130, pressures.get(1).getyTop(), 0);
        assertEquals(85, pressures.get(1).getyBottom(), 0);
    }

    @Test
    public void partographShowsTheStoredReadingsReadOnly() throws Exception {
        String surname = admit(true);
        // Set by admit just above, and used to send the readings straight to the server.
        String sessionId = lastSessionId;
        Api api = Host.api();
        String now = UniversalMethods.getCurrentDate();
        String later = UniversalMethods.getNextReadingTime(now, 60);
        // Added to the 6 cm dilatation from admit, so the partograph shows [6.0, 8.0].
        api.SendCervicalDilatation(null, sessionId, later, "1", "", "8", "2", null).execute();
        // Each kind gets one reading now and one an hour later, with the first value at now and
        // the second at later.
        for (String at : new String[]{now, later}) {
            boolean first = at.equals(now);
            api.sendFHR(first ? "130" : "160", sessionId, at, "1", "").execute();
            Contraction contraction = new Contraction(sessionId);
            contraction.taken_at = at;
            contraction.no_of_contractions = first ? "2" : "4";
            contraction.duration_per_contraction = first ? "1" : "3";
            api.sendContractions(contraction).execute();
            BloodPressure bloodPressure = new BloodPressure();
            bloodPressure.session_id = sessionId;
            bloodPressure.taken_at = at;
            bloodPressure.systole_reading = first ? "120" : "140";
            bloodPressure.diastole_reading = "80";
            bloodPressure.pulse = first ? "80" : "110";
            api.SendPulseAndBp(bloodPressure).execute();
        }
        ActivityHome home = logIn();
        home.findViewById(R.id.partographs).performClick();
        tapClient(home, surname);
        // Waits for the Urine section's view as well as the page, as the sections are placed on
        // the page after it.
        Host.waitUntil(() -> shown(home) instanceof Partographs && section(home, R.id.Urine) != null
                && section(home, R.id.Urine).getView() != null);

        String summary = ((TextView) shown(home).getView().findViewById(R.id.client_summary)).getText().toString();
        // The failure message shows the summary that was actually found.
        assertTrue(summary, summary.startsWith("Name: " + surname + " Wanjiru"));
        // Every section hides its input panel on the read-only partograph.
        assertEquals(View.GONE, section(home, R.id.FHR).getView().findViewById(R.id.take_fhr).getVisibility());
        assertEquals(View.GONE, section(home, R.id.CD_and_DOTH).getView().findViewById(R.id.take_in_cd).getVisibility());
        assertEquals(View.GONE, section(home, R.id.Contractions).getView().findViewById(R.id.take_in_cont).getVisibility());
        assertEquals(View.GONE, section(home, R.id.Pulse_and_BP).getView().findViewById(R.id.take_in_bp).getVisibility());
        assertEquals("[130.0, 160.0]", ys(((EntryLineBasket) drawn(section(home, R.id.FHR), R.id.fetal_heart_rate)).getBaseDataFHR()));
        assertEquals("[6.0, 8.0]", ys(((EntryLineBasket) drawn(section(home, R.id.CD_and_DOTH), R.id.cd_colored_graph)).getBaseDataCD()));
        assertEquals("[2.0, 4.0]", ys(((ContractionsBarBasket) drawn(section(home, R.id.Contractions), R.id.cont_graph)).getBaseData()));
        assertEquals("[80.0, 110.0]", ys(((EntryLineArrowBasket) drawn(section(home, R.id.Pulse_and_BP), R.id.pulse_and_bp)).getBaseDataPulse()));
        assertEquals("Partograph", home.getTitle().toString());
    }

    @Test
    public void readingScreensRefuseValuesOutsideTheirBounds() throws Exception {
        String surname = admit(true);
        ActivityHome home = logIn();
        Fragment fhr = openReading(home, surname, 0);
        String sessionId = home.currentActiveSessionId;
        // On the fetal heart rate screen an empty field and 79 and 201 are refused.
        assertToast("Please enter a value", fhr, R.id.fetal_heart_rate_reading, "", R.id.take_button);
        assertToast(BOUNDS, fhr, R.id.fetal_heart_rate_reading, "79", R.id.take_button);
        assertToast(BOUNDS, fhr, R.id.fetal_heart_rate_reading, "201", R.id.take_button);

        Fragment cd = otherReading(home, 1);
        // A dilatation with no descent gets its own message; a descent of 6 with 6 cm is refused,
        // as are 3 and 11 cm with a descent of 2.
        assertToast("Please enter values", cd, R.id.cervical_dilation_reading, "6", R.id.take_cervical_dilation);
        set(cd, R.id.descent_of_the_head_reading, "6");
        assertToast(BOUNDS, cd, R.id.cervical_dilation_reading, "6", R.id.take_cervical_dilation);
        set(cd, R.id.descent_of_the_head_reading, "2");
        assertToast(BOUNDS, cd, R.id.cervical_dilation_reading, "3", R.id.take_cervical_dilation);
        assertToast(BOUNDS, cd, R.id.cervical_dilation_reading, "11", R.id.take_cervical_dilation);

        Fragment contractions = otherReading(home, 2);
        // A count with the empty duration choice is refused.
        choose(contractions, 3, 0);
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());

        Fragment bp = otherReading(home, 3);
        // Pulse and blood pressure are checked in this order: both empty, systolic without
        // diastolic, systolic equal to diastolic, a pulse of 59 alone, then a systolic of 181.
        takeBp(bp, "", "", "");
        assertEquals("Please provide values either for the pulse or Blood pressure", ShadowToast.getTextOfLatestToast());
        takeBp(bp, "120", "", "90");
        assertEquals("Please enter valid combination of values", ShadowToast.getTextOfLatestToast());
        takeBp(bp, "120", "120", "");
        assertEquals("Please enter valid values for Blood Pressure", ShadowToast.getTextOfLatestToast());
        takeBp(bp, "", "", "59");
        assertEquals("Please enter a valid value for Pulse", ShadowToast.getTextOfLatestToast());
        takeBp(bp, "181", "80", "90");
        assertEquals("Please enter valid values", ShadowToast.getTextOfLatestToast());

        assertEquals(0, FetalHeartRate.find(FetalHeartRate.class, "sessionid = ?", sessionId).size());
        // The one dilatation counted is the one admit sent; no refused attempt added a reading.
        assertEquals(1, CervicalDilationAndDescent.find(CervicalDilationAndDescent.class, "sessionid = ?", sessionId).size());
        assertEquals(0, Contraction.find(Contraction.class, "sessionid = ?", sessionId).size());
        assertEquals(0, BloodPressure.find(BloodPressure.class, "sessionid = ?", sessionId).size());
    }

    @Test
    public void readingsWaitTheirIntervalUnlessDemoModeStampsThem() throws Exception {
        String surname = admit(true);
        ActivityHome home = logIn();
        Fragment fhr = openReading(home, surname, 0);
        String sessionId = home.currentActiveSessionId;
        // The first reading is stored and synced, so the wait below counts from its time.
        type(fhr, R.id.fetal_heart_rate_reading, "0", R.id.notes, "", R.id.take_button);
        Host.waitSynced(FetalHeartRate.class, sessionId, 1);
        set(fhr, R.id.fetal_heart_rate_reading, "140");
        // Only the fetal heart rate message ends with a tail; the others end at "reading".
        assertWait(FetalHeartRate.getLastTakenAt(sessionId), 15, " for fetal heart rate", fhr, R.id.take_button);

        Fragment cd = otherReading(home, 1);
        set(cd, R.id.descent_of_the_head_reading, "2");
        set(cd, R.id.cervical_dilation_reading, "7");
        // Dilatation waits 60 minutes after the reading admit sent.
        assertWait(CervicalDilationAndDescent.getLastTakenAt(sessionId), 60, "", cd, R.id.take_cervical_dilation);

        Fragment contractions = otherReading(home, 2);
        choose(contractions, 3, 2);
        Host.waitSynced(Contraction.class, sessionId, 1);
        assertWait(Contraction.getLastTakenAt(sessionId), 30, "", contractions, R.id.btn_take_contractions);

        Fragment bp = otherReading(home, 3);
        // A pulse alone is accepted; blood pressure alone then waits 15 minutes from it.
        takeBp(bp, "", "", "90");
        Host.waitSynced(BloodPressure.class, sessionId, 1);
        set(bp, R.id.pulse_reading, "");
        set(bp, R.id.systole_reading, "120");
        set(bp, R.id.diastole_reading, "80");
        assertWait(BloodPressure.getLastTakenAt(sessionId), 15, "", bp, R.id.takePulseAndBpReading);

        // Demo mode stamps each reading its interval after the last (16 minutes for blood pressure).
        home.settings.setDemoMode(true);
        takeBp(bp, "120", "80", "");
        Host.waitSynced(BloodPressure.class, sessionId, 2);
        choose(otherReading(home, 2), 3, 2);
        Host.waitSynced(Contraction.class, sessionId, 2);
        cd = otherReading(home, 1);
        set(cd, R.id.descent_of_the_head_reading, "2");
        type(cd, R.id.cervical_dilation_reading, "7", R.id.notes_cervical, "", R.id.take_cervical_dilation);
        Host.waitSynced(CervicalDilationAndDescent.class, sessionId, 2);
        type(otherReading(home, 0), R.id.fetal_heart_rate_reading, "140", R.id.notes, "", R.id.take_button);
        Host.waitSynced(FetalHeartRate.class, sessionId, 2);

        // Each list holds two readings, so first to last gives the demo-mode gap.
        assertEquals(16, minutesApart(BloodPressure.find(BloodPressure.class, "sessionid = ?", sessionId)));
        assertEquals(30, minutesApart(Contraction.find(Contraction.class, "sessionid = ?", sessionId)));
        assertEquals(60, minutesApart(CervicalDilationAndDescent.find(CervicalDilationAndDescent.class, "sessionid = ?", sessionId)));
        assertEquals(15, minutesApart(FetalHeartRate.find(FetalHeartRate.class, "sessionid = ?", sessionId)));
    }

    // ---- helpers ----

    private static int clients;
    private ActivityHome home;

    private ActivityHome logIn() throws Exception {
        home = Host.logIn("1", "amina.example@example.com", "password1");
        return home;
    }

    /** Ends this test's sync loop, so it does not run on into the next test's database. */
    @After
    public void stopSync() {
        if (home != null) home.stopBackgroundWork();
        // Undoes the comma locale set by the fetal heart rate test.
        Locale.setDefault(Locale.US);
    }
    /**
     * The session of the client admitted last, read by the partograph test to seed readings.
     */
    private static String lastSessionId;

    /**
     * Registers and admits a new client through the app's Api before the nurse logs in; started:
     * with a first dilatation of 6 cm taken now, so the partograph started two hours ago.
     */
    private static String admit(boolean started) throws Exception {
        // The surname also serves as the ID number and, with the "IP" prefix, as the IP number, so
        // it has to be unique.
        String surname = "Graph" + System.nanoTime() % 100000000 + (clients++);
        Api api = Host.api();
        Patient patient = api.register(surname, "Wanjiru", "Mon 01 Jan 1990", "Otieno", 1, surname).execute().body().patient;
        Session session = api.admit(patient.getPatient_id(), "1", "2", "1", Session.SESSION_ON, 0, "0",
                UniversalMethods.getCurrentDate(), "IP" + surname).execute().body().session;
        lastSessionId = session.getSession_id();
        if (started) {
            api.SendCervicalDilatation(null, lastSessionId, UniversalMethods.getCurrentDate(), "1", "",
                    "6", "3", UniversalMethods.getCalculatedStartedAt(6)).execute();
        }
        return surname;
    }

    private static Fragment shown(ActivityHome home) {
        // The page in the main container, where lists and reading screens appear.
        return home.getSupportFragmentManager().findFragmentById(R.id.all_buttons);
    }

    private static Fragment section(ActivityHome home, int container) {
        // A fragment in another container, such as one partograph section.
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    /** Taps the row of this client in the list shown. */
    private static void tapClient(ActivityHome home, String surname) throws Exception {
        // A one-element array lets the lambda hand the row out.
        View[] row = new View[1];
        Host.waitUntil(() -> {
            RecyclerView list = (RecyclerView) shown(home).getView().findViewById(R.id.active_patients_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.patient_name);
                // The name shown begins with the surname; if several rows match, the last one
                // wins.
                if (name.getText().toString().startsWith(surname)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** From home: the active clients tile, the client, then the reading tile at this position. */
    private static Fragment openReading(ActivityHome home, String surname, int tile) throws Exception {
        // Opens the active clients list, which tapClient then searches.
        home.findViewById(R.id.active_patient).performClick();
        tapClient(home, surname);
        return tapTile(home, tile);
    }

    /** From a reading screen: back to the record options, then the reading tile at this position. */
    private static Fragment otherReading(ActivityHome home, int tile) throws Exception {
        // Back returns from a reading screen to the record options list.
        home.onBackPressed();
        return tapTile(home, tile);
    }

    private static Fragment tapTile(ActivityHome home, int tile) throws Exception {
        // Options positions: 0 fetal heart rate, 1 dilatation, 2 contractions, 3 pulse and blood
        // pressure.
        Host.waitUntil(() -> shown(home) instanceof RecordOptions && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.options_list)).findViewHolderForAdapterPosition(tile) != null);
        Fragment options = shown(home);
        ((RecyclerView) options.getView().findViewById(R.id.options_list)).findViewHolderForAdapterPosition(tile).itemView.performClick();
        // Comparing against the options fragment held here shows that the screen has been
        // replaced.
        Host.waitUntil(() -> shown(home) != options && shown(home).getView() != null);
        return shown(home);
    }

    private static void set(Fragment screen, int field, String value) {
        ((EditText) screen.getView().findViewById(field)).setText(value);
    }

    private static void type(Fragment screen, int field, String value, int notes, String note, int button) {
        set(screen, field, value);
        set(screen, notes, note);
        screen.getView().findViewById(button).performClick();
    }

    /**
     * Positions are spinner indices, and index 0 is the empty choice.
     */
    private static void choose(Fragment contractions, int count, int duration) {
        ((Spinner) contractions.getView().findViewById(R.id.contractionReading)).setSelection(count);
        ((Spinner) contractions.getView().findViewById(R.id.duration_options)).setSelection(duration);
        contractions.getView().findViewById(R.id.btn_take_contractions).performClick();
    }

    private static void takeBp(Fragment screen, String systole, String diastole, String pulse) {
        ((EditText) screen.getView().findViewById(R.id.systole_reading)).setText(systole);
        ((EditText) screen.getView().findViewById(R.id.diastole_reading)).setText(diastole);
        ((EditText) screen.getView().findViewById(R.id.pulse_reading)).setText(pulse);
        screen.getView().findViewById(R.id.takePulseAndBpReading).performClick();
    }

    /** Types the value, taps the button and expects this message (the notes field is left as is). */
    private static void assertToast(String message, Fragment screen, int field, String value, int button) {
        ((EditText) screen.getView().findViewById(field)).setText(value);
        screen.getView().findViewById(button).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the button too soon after the last reading and expects the wait message, with the
     * minutes left at the time of the tap (the minute may turn during it).
     */
    private static void assertWait(String lastTakenAt, int interval, String tail, Fragment screen, int button) {
        // %d is filled with the minutes still left before the interval ends, computed once before
        // and once after the tap.
        String message = "Wait for %d minutes to add the next reading" + tail;
        String before = String.format(message, UniversalMethods.getRemainingWaitTime(lastTakenAt, UniversalMethods.getCurrentDate(), interval));
        screen.getView().findViewById(button).performClick();
        String after = String.format(message, UniversalMethods.getRemainingWaitTime(lastTakenAt, UniversalMethods.getCurrentDate(), interval));
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
    }

    /** Waits until the server's echo has replaced this many local readings, marked synced. */
    /** Draws the graph (it throws there when an attribute is missing) and returns its data. */
    private static Object drawn(Fragment screen, int graphId) throws Exception {
        // The graph is drawn onto a bitmap of its laid-out size.
        View graph = screen.getView().findViewById(graphId);
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // entryBasket is private, so reflection reads it; callers cast it to the basket type of
        // each graph.
        Field basket = graph.getClass().getDeclaredField("entryBasket");
        basket.setAccessible(true);
        return basket.get(graph);
    }

    /**
     * Builds text such as "[140.0, 150.0]" from the y values, in list order.
     */
    private static String ys(List<? extends Entry> entries) {
        List<Float> ys = new ArrayList<>();
        for (Entry entry : entries) ys.add(entry.getY());
        return ys.toString();
    }

    private static int minutesApart(List<? extends Reading> readings) {
        // Minutes from the first reading to the last; with two readings this is their gap.
        return UniversalMethods.getTimeDifferenceInMinutes(readings.get(0).taken_at, readings.get(readings.size() - 1).taken_at);
    }
}
