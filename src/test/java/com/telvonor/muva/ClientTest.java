/*
 * Drives the client screens end to end under Robolectric: registering, finding, admitting and
 * first dilatation, checking both the local records and the server's copies read through
 * Host.api(). Each test logs in with Host.logIn and opens a page from a home tile with open or
 * admitForm. It fills forms with the fill helpers, then advances the main looper with stepUntil
 * until the expected fragment, toast or record appears. page reads the fragment currently held by
 * a container, and row lays out a RecyclerView to find the child showing a given text. Fresh
 * ten-digit numbers from newIdNumber keep each registration apart from those already on the
 * server.
 */
package com.telvonor.muva;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvonor.muva.adapters.PatientAdapter;
import com.telvonor.muva.adapters.viewHolders.PatientViewHolder;
import com.telvonor.muva.fragments.ActiveClient;
import com.telvonor.muva.fragments.AdmitClient;
import com.telvonor.muva.fragments.AdmittedClients;
import com.telvonor.muva.fragments.HomePage;
import com.telvonor.muva.fragments.RegisterClient;
import com.telvonor.muva.fragments.SearchClient;
import com.telvonor.muva.fragments.data_collectors.CDAndDOTHRec;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.network.GateWay;
import com.telvonor.muva.utils.UniversalMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    /**
     * Shared by every call of newIdNumber; its value modulo 10 becomes the last digit, so calls in
     * the same millisecond still differ (for up to ten calls).
     */
    private static int counter;


    @Test
    public void registerClientSavesItAndOpensItsAdmission() throws Exception {
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        View form = open(home, R.id.register_patient, RegisterClient.class);
        assertEquals("Register Client", home.getTitle().toString());
        // A fresh number makes the server search below return exactly one client.
        String idNumber = newIdNumber();
        fillRegistration(form, "Wanjiru", "Achieng", idNumber, "Otieno");
        // A birth date 25 years, 3 months and 10 days back; the 10 days are less than a month, so
        // the age shown drops them.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -25);
        born.add(Calendar.MONTH, -3);
        born.add(Calendar.DAY_OF_MONTH, -10);
        pickBirthDate(form, born);
        // The same pattern the form writes into its date field, e.g. "Mon 01 Jan 1990" as seeded
        // elsewhere, so the server's dob can be compared as text.
        String dob = new SimpleDateFormat("EEE dd MMM yyyy", Locale.US).format(born.getTime());
        assertEquals(dob, text(form, R.id.dob));
        assertEquals("25 years, 3 months", text(form, R.id.persons_age));

        form.findViewById(R.id.btn_register_patient).performClick();
        // Saving and switching to the admission page happen on later looper tasks, so the test
        // steps until the page changes.
        stepUntil(() -> page(home, R.id.all_buttons) instanceof AdmitClient);
        assertEquals("Admit Client", home.getTitle().toString());
        // get(0) relies on the local database holding only the client just registered.
        Patient saved = Patient.listAll(Patient.class).get(0);
        // The admission page receives the new client's id under the "patient_id" argument.
        assertEquals(saved.getPatient_id(), page(home, R.id.all_buttons).getArguments().getString("patient_id"));
        // The full name puts the surname first, then the other names.
        assertEquals("Wanjiru Achieng", saved.getFullName());
        assertEquals(idNumber, saved.getIdNumber());

        List<Patient> onServer = Host.api().Search(idNumber).execute().body().patients;
        assertEquals(1, onServer.size());
        assertEquals(saved.getPatient_id(), onServer.get(0).getPatient_id());
        assertEquals(dob, onServer.get(0).getDob());
        // The husband's name typed into the form comes back from the server as next of kin.
        assertEquals("Otieno", onServer.get(0).getNextOfKeen());
    }

    @Test
    public void registrationChecksTheFormAndTheServerAnswer() throws Exception {
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        View form = open(home, R.id.register_patient, RegisterClient.class);
        // A 30-year-old birth date passes the date check, and a 9-year-old one is refused as
        // invalid.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -30);
        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -9);
        String taken = newIdNumber();
        // Registers this number on the server beforehand, so the last case below is refused when
        // the form submits it.
        Host.api().register("Chebet", "Nafula", "Mon 01 Jan 1990", "", 1, taken).execute();

        // Each row holds the surname, other names, ID number, which birth date to pick ("" leaves
        // it empty) and the toast expected. Seven- and eleven-digit numbers get different
        // messages, while newIdNumber always gives ten.
        String[][] cases = {
                {"", "Nafula", newIdNumber(), "adult", "Please enter a surname for the patient"},
                {"Chebet", "Nafula", "", "adult", "Please enter an id number for the patient"},
                {"Chebet", "Nafula", "1234567", "adult", "Please enter a valid id or phone number for the patient"},
                {"Chebet", "Nafula", "12345678901", "adult", "Please enter a valid id or phone number"},
                {"Chebet", "Nafula", newIdNumber(), "", "Please enter the date of birth for the patient"},
                {"Chebet", "Nafula", newIdNumber(), "child", "Please enter a valid date of birth"},
                {"Chebet", "Nafula", taken, "adult", "Could not save Client locally"}};
        // The same form is reused for every case, so each field is overwritten first.
        for (String[] each : cases) {
            fillRegistration(form, each[0], each[1], each[2], "Kiprop");
            ((EditText) form.findViewById(R.id.dob)).setText("");
            if (!each[3].isEmpty()) pickBirthDate(form, each[3].equals("adult") ? adult : child);
            // Without the reset, a toast with the same text from an earlier case would end the
            // wait at once.
            ShadowToast.reset();
            form.findViewById(R.id.btn_register_patient).performClick();
            // Some checks wait on the server's answer, so the toast may only appear after further
            // looper tasks.
            stepUntil(() -> each[4].equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(page(home, R.id.all_buttons) instanceof RegisterClient);
        }
        // None of the refused cases left a client in the local database.
        assertTrue(Patient.listAll(Patient.class).isEmpty());

        // no husband's name is allowed: the client is registered without one
        String idNumber = newIdNumber();
        fillRegistration(form, "Chebet", "Nafula", idNumber, "");
        pickBirthDate(form, adult);
        form.findViewById(R.id.btn_register_patient).performClick();
        // The notice is asserted straight after the click, before stepping, so it must appear
        // during the click.
        assertEquals("It has been assumed that this patient has no husband", ShadowToast.getTextOfLatestToast());
        stepUntil(() -> page(home, R.id.all_buttons) instanceof AdmitClient);
        assertEquals(idNumber, Patient.listAll(Patient.class).get(0).getIdNumber());
    }

    @Test
    public void findClientListsFiltersSearchesAndOpensAdmission() throws Exception {
        String first = newIdNumber();
        String second = newIdNumber();
        Host.api().register("Akinyi", "Grace", "Mon 01 Jan 1990", "", 1, first).execute();
        // The second client is admitted straight away; its row shows the status marker, and the
        // first client's row does not.
        Patient admitted = Host.api().register("Muthoni", "Esther", "Mon 01 Jan 1990", "", 1, second).execute().body().patient;
        Host.api().admit(admitted.getPatient_id(), "1", "1", "0+0", 1, 0, "0", UniversalMethods.getCurrentDate(), "IP-" + second).execute();
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        View view = open(home, R.id.admit_patient, SearchClient.class);
        assertEquals("Search Client", home.getTitle().toString());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.patient_list);
        // The list fills once the server answers, so the test waits for both rows.
        stepUntil(() -> row(list, first) != null && row(list, second) != null);
        View row = row(list, first);
        // The row shows the other names before the surname, unlike the full name and the page
        // title.
        assertEquals("Grace Akinyi", text(row, R.id.names));
        // The expected age comes from the model for the same birth date, so the check does not
        // depend on today's date.
        assertEquals(new Patient("", "", "", "Mon 01 Jan 1990").getAge(), text(row, R.id.age_));
        assertEquals(View.GONE, row.findViewById(R.id.client_status).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.info).getVisibility());
        assertEquals(View.VISIBLE, row(list, second).findViewById(R.id.client_status).getVisibility());
        // A row that hid the info icon shows it again when recycled for a client with info.
        Patient withInfo = new Gson().fromJson("{\"sir_name\":\"Kamau\",\"info\":\"Allergic to penicillin\"}", Patient.class);
        // Binding position 0 (no info) and then position 1 (with info) to one holder checks that
        // the icon hidden by the first bind is shown again.
        PatientAdapter adapter = new PatientAdapter(home, java.util.Arrays.asList(new Patient("Akinyi", "Grace", first, "Mon 01 Jan 1990"), withInfo));
        PatientViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.Info.getVisibility());

        SearchClient searchClient = (SearchClient) page(home, R.id.all_buttons);
        SearchView searchView = searchView(home, searchClient);
        // Passing false changes the query without submitting it, so the list narrows to the one
        // matching row.
        searchView.setQuery(second, false);
        stepUntil(() -> list.getAdapter().getItemCount() == 1 && row(list, second) != null);
        // An empty query brings the full list back.
        searchView.setQuery("", false);
        stepUntil(() -> row(list, first) != null);
        // Submitting a query with no match shows the count as a toast and leaves the list empty.
        searchView.setQuery("nobody registered", true);
        stepUntil(() -> "0 clients found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        // Submitting a registered ID number finds exactly that client.
        searchView.setQuery(first, true);
        stepUntil(() -> list.getAdapter().getItemCount() == 1 && row(list, first) != null);

        // From the search page the admission form opens in the admit_client_half container, not in
        // all_buttons.
        row(list, first).performClick();
        stepUntil(() -> page(home, R.id.admit_client_half) instanceof AdmitClient);
        // The title joins the page name and the client's surname-first name, with two spaces
        // before the dash.
        assertEquals("Admit Client  - Akinyi Grace", home.getTitle().toString());
        String patientId = Host.api().Search(first).execute().body().patients.get(0).getPatient_id();
        assertEquals(patientId, page(home, R.id.admit_client_half).getArguments().getString("patient_id"));
    }

    @Test
    public void admitClientOpensASessionAndGoesHome() throws Exception {
        String idNumber = newIdNumber();
        String patientId = Host.api().register("Wambui", "Ruth", "Mon 01 Jan 1990", "", 1, idNumber).execute().body().patient.getPatient_id();
        // Logs in with the second account; the session is still expected under facility "1" below.
        ActivityHome home = Host.logIn("2", "baraka.sample@example.com", "password2");
        View form = admitForm(home, idNumber);
        // Gravida 3, live births 1 and abortions 1; the para is stored as "births+abortions", here
        // "1+1".
        fillAdmission(form, "3", "1", "1", "IP-" + idNumber);
        CheckBox ruptured = (CheckBox) form.findViewById(R.id.ruptured_membranes);
        // The hours field stays hidden until the ruptured-membranes box is ticked.
        assertEquals(View.GONE, form.findViewById(R.id.number_of_hours_text).getVisibility());
        ruptured.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.number_of_hours).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.number_of_hours_text).getVisibility());
        ((EditText) form.findViewById(R.id.number_of_hours_text)).setText("5");

        form.findViewById(R.id.btn_admit).performClick();
        // Waits both for the return home and for the local session, as the two need not land on
        // the same looper task.
        stepUntil(() -> page(home, R.id.all_buttons) instanceof HomePage && !Session.find(Session.class, "patientid = ?", patientId).isEmpty());
        Session saved = Session.find(Session.class, "patientid = ?", patientId).get(0);
        assertEquals("1", saved.getFacility_id());
        assertEquals(1, saved.getStatus());
        assertEquals("1+1", saved.getPara());
        assertEquals("3", saved.getGravida());
        assertEquals("5", saved.getHours());
        assertEquals(1, saved.getRuptured_membrane());
        assertEquals("IP-" + idNumber, saved.ip_no);
        // The local admission time matches the copy in the server's list of admitted sessions.
        assertEquals(saved.getAdmitted_atReal(), findSession(Host.api().getAdmittedPatients("1").execute().body().sessions, saved.getSession_id()).getAdmitted_atReal());
    }

    @Test
    public void admissionChecksTheFormTheServerAnswerAndCancels() throws Exception {
        String idNumber = newIdNumber();
        Patient patient = Host.api().register("Nekesa", "Joy", "Mon 01 Jan 1990", "", 1, idNumber).execute().body().patient;
        // The client is admitted on the server beforehand, so the one valid form below is refused
        // by the server.
        Host.api().admit(patient.getPatient_id(), "1", "1", "0+0", 1, 0, "0", UniversalMethods.getCurrentDate(), "IP-1").execute();
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        View form = admitForm(home, idNumber);
        // Rows hold gravida, live births, abortions, IP number and the toast expected; these
        // checks run during the click, so each toast is asserted without stepping.
        String[][] cases = {
                {"", "1", "1", "IP-2", "Please enter the Gravida"},
                {"3", "", "1", "IP-2", "Please enter the para on live births"},
                {"3", "1", "", "IP-2", "Please enter the para on abortions"},
                {"3", "2", "1", "IP-2", "The para entered does not add up to the gravida provided"},
                {"3", "1", "1", "", "Please enter the IP Number for the client"}};
        for (String[] each : cases) {
            fillAdmission(form, each[0], each[1], each[2], each[3]);
            form.findViewById(R.id.btn_admit).performClick();
            assertEquals(each[4], ShadowToast.getTextOfLatestToast());
        }

        // the server refuses a second admission of a client already admitted
        fillAdmission(form, "3", "1", "1", "IP-2");
        form.findViewById(R.id.btn_admit).performClick();
        // The refusal appears in a material dialog, so the test waits until it is showing with the
        // client's name in its content view.
        stepUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_content) != null
                && ("Nekesa Joy is already admitted").equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.afollestad.materialdialogs.R.id.md_content)));
        // The refusal leaves the admission form open.
        assertTrue(page(home, R.id.admit_client_half) instanceof AdmitClient);

        // Cancel drops the form and returns home.
        form.findViewById(R.id.btn_cancel).performClick();
        stepUntil(() -> page(home, R.id.all_buttons) instanceof HomePage);
    }

    @Test
    public void firstDilatationStartsTheAdmittedClientsPartograph() throws Exception {
        String idNumber = newIdNumber();
        Patient patient = Host.api().register("Atieno", "Beatrice", "Mon 01 Jan 1990", "", 1, idNumber).execute().body().patient;
        // Admitted with no dilatation taken, so the client is listed under Admitted Clients and
        // not yet as active.
        Session admitted = Host.api().admit(patient.getPatient_id(), "1", "2", "1+0", 1, 0, "0", UniversalMethods.getCurrentDate(), "IP-" + idNumber).execute().body().session;
        String sessionId = admitted.getSession_id();
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        // The title's count is checked against the server's number of admitted sessions.
        int count = Host.api().getAdmittedPatients("1").execute().body().sessions.size();
        View view = open(home, R.id.start_partograph, AdmittedClients.class);
        stepUntil(() -> home.getTitle().toString().equals("Admitted Clients (" + count + ")"));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.active_patients_list);
        View row = row(list, "Atieno Beatrice");
        // Before any reading, the row's start time shows the admission time.
        assertEquals(admitted.getAdmittedAt(), text(row, R.id.started_at));
        assertEquals("Gravida : 2", text(row, R.id.gravida_patient));
        assertEquals(View.GONE, row.findViewById(R.id.client_notes).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.client_time_line).getVisibility());

        row.performClick();
        stepUntil(() -> page(home, R.id.all_buttons) instanceof CDAndDOTHRec && page(home, R.id.all_buttons).getView() != null);
        assertEquals("Record Cervical Dilatation And Descent of the Head - Atieno Beatrice", home.getTitle().toString());
        View screen = page(home, R.id.all_buttons).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.take_in_cd).getVisibility());
        // Each row holds dilatation, descent and the toast expected: an empty dilatation, 11 and 3
        // cm are refused, as is 6 cm with a descent of 6.
        String[][] refused = {{"", "2", "Please enter values"}, {"11", "2", "The value entered is not within the allowed bounds"},
                {"3", "2", "The value entered is not within the allowed bounds"}, {"6", "6", "The value entered is not within the allowed bounds"}};
        for (String[] each : refused) {
            ((EditText) screen.findViewById(R.id.cervical_dilation_reading)).setText(each[0]);
            ((EditText) screen.findViewById(R.id.descent_of_the_head_reading)).setText(each[1]);
            screen.findViewById(R.id.take_cervical_dilation).performClick();
            assertEquals(each[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused readings set the session's start.
        assertNull(localSession(sessionId).getStartedAt());

        ((EditText) screen.findViewById(R.id.cervical_dilation_reading)).setText("6");
        ((EditText) screen.findViewById(R.id.descent_of_the_head_reading)).setText("3");
        // The first accepted dilatation sets the start time in the same click; for 6 cm it lies
        // about two hours back, and the 119 to 121 minute window allows for the clock moving.
        screen.findViewById(R.id.take_cervical_dilation).performClick();
        String startedAt = localSession(sessionId).getStartedAt();
        int minutes = UniversalMethods.getTimeDifferenceInMinutes(startedAt, UniversalMethods.getCurrentDate());
        assertTrue(minutes >= 119 && minutes <= 121);
        // The reading is stored first and marked with synced "1" only once the upload succeeds.
        stepUntil(() -> !CervicalDilationAndDescent.find(CervicalDilationAndDescent.class, "sessionid = ? and synced = ?", sessionId, "1").isEmpty());

        Session onServer = Host.api().getSession(sessionId).execute().body().session;
        assertEquals(startedAt, onServer.getStartedAt());
        // Once started, the session leaves the admitted list and appears in the active list with
        // the same start.
        assertNull(findSession(Host.api().getAdmittedPatients("1").execute().body().sessions, sessionId));
        assertEquals(startedAt, findSession(Host.api().getActivePatients("1").execute().body().sessions, sessionId).getStartedAt());

        // the next sync brings the server's copy and keeps the start
        new GateWay(home).confirmUpDates(java.util.Collections.singletonList(onServer));
        assertEquals(onServer.getUpdated_at(), localSession(sessionId).getUpdated_at());
        assertEquals(startedAt, localSession(sessionId).getStartedAt());

        // A session closed long ago stays closed when the active clients are listed.
        Session closed = new Session();
        closed.setSession_id("closed-" + idNumber);
        closed.setFacility_id("1");
        // Started 25 hours back (-25 * 60 minutes) and stored locally with status off.
        closed.setStarted_at(UniversalMethods.getNextReadingTime(UniversalMethods.getCurrentDate(), -25 * 60));
        closed.setStatus(Session.SESSION_OFF);
        closed.save();

        // Goes home through the drawer item, as the active clients tile is opened from the home
        // page.
        home.onNavigationItemSelected(((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.home_on_drawer));
        stepUntil(() -> page(home, R.id.all_buttons) instanceof HomePage);
        View active = open(home, R.id.active_patient, ActiveClient.class);
        stepUntil(() -> row((RecyclerView) active.findViewById(R.id.active_patients_list), "Atieno Beatrice") != null);
        // Listing the active clients leaves the long-closed session's status off.
        assertEquals(Session.SESSION_OFF, localSession(closed.getSession_id()).getStatus());
    }

    // ---- helpers ----


    /** A new ten-digit ID number, unique within this run of the server. */
    private static String newIdNumber() {
        // Gives 7000000000 plus ten times the millisecond clock modulo 10^8, plus a last digit
        // from counter; e.g. a clock remainder of 12345678 with counter 3 gives 7123456783. The
        // result always lies between 7000000000 and 7999999999, so it is always ten digits.
        return String.valueOf(7000000000L + (System.currentTimeMillis() % 100000000L) * 10 + counter++ % 10);
    }

    /**
     * Host.waitUntil one main-looper task at a time: after an admission some view animation runs
     * on without end here, and idle() would never return.
     */
    private static void stepUntil(Callable<Boolean> condition) throws Exception {
        // Fails after ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            // An idle looper gets a short sleep so background work can post its results; otherwise
            // exactly one queued task runs per turn.
            if (shadowOf(getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(getMainLooper()).runOneTask();
        }
    }

    /**
     * Returns the fragment now in that container, or null when it holds none.
     */
    private static Fragment page(ActivityHome home, int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    /** Taps a home tile and waits for the page it opens; returns the page's view. */
    private static View open(ActivityHome home, int tile, Class<? extends Fragment> pageClass) throws Exception {
        // The tile can only be tapped once the home page is shown and its view is built.
        stepUntil(() -> page(home, R.id.all_buttons) instanceof HomePage && home.findViewById(tile) != null);
        home.findViewById(tile).performClick();
        // Waits for the fragment's view as well, since the caller reads fields from it at once.
        stepUntil(() -> pageClass.isInstance(page(home, R.id.all_buttons)) && page(home, R.id.all_buttons).getView() != null);
        return page(home, R.id.all_buttons).getView();
    }

    /** From home through the search page to the admission form of the client with this ID number. */
    private static View admitForm(ActivityHome home, String idNumber) throws Exception {
        View view = open(home, R.id.admit_patient, SearchClient.class);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.patient_list);
        // The search list loads from the server, so the client's row may come later.
        stepUntil(() -> row(list, idNumber) != null);
        row(list, idNumber).performClick();
        stepUntil(() -> page(home, R.id.admit_client_half) instanceof AdmitClient && page(home, R.id.admit_client_half).getView() != null);
        return page(home, R.id.admit_client_half).getView();
    }

    /** The row of a list showing this text, after laying the list out, or null. */
    private static View row(RecyclerView list, String shown) {
        // Measuring and laying out at 480 by 4000 pixels makes the RecyclerView create its child
        // rows; a row laid out beyond that height is not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), shown)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String shown) {
        // Matches the whole text exactly, searching child views depth first.
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(shown);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), shown)) return true;
            }
        }
        return false;
    }

    /** The search page's SearchView, from the toolbar's menu. */
    private static SearchView searchView(ActivityHome home, SearchClient searchClient) {
        // Rebuilding the options menu and running the looper makes the toolbar hold the search
        // page's menu item.
        home.invalidateOptionsMenu();
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search_patient).getActionView();
    }

    private static void fillRegistration(View form, String surname, String otherNames, String idNumber, String husband) {
        ((EditText) form.findViewById(R.id.sur_name)).setText(surname);
        ((EditText) form.findViewById(R.id.other_name)).setText(otherNames);
        ((EditText) form.findViewById(R.id.id_number)).setText(idNumber);
        ((EditText) form.findViewById(R.id.husband_name)).setText(husband);
    }

    private static void pickBirthDate(View form, Calendar date) {
        // Tapping the date field opens a DatePickerDialog on the looper, which idle runs before
        // the dialog is fetched.
        form.findViewById(R.id.dob).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and DatePicker months both start at 0, so the values pass straight
        // through.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Confirming runs the dialog's callback, which writes the date into the field on the
        // looper.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void fillAdmission(View form, String gravida, String births, String abortions, String ipNumber) {
        ((EditText) form.findViewById(R.id.gravida)).setText(gravida);
        ((EditText) form.findViewById(R.id.para_births)).setText(births);
        ((EditText) form.findViewById(R.id.para_abort)).setText(abortions);
        ((EditText) form.findViewById(R.id.ip_number)).setText(ipNumber);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Session localSession(String sessionId) {
        // Throws IndexOutOfBoundsException when no local session has this id.
        return Session.find(Session.class, "sessionid = ?", sessionId).get(0);
    }

    /**
     * Returns null when the id is not in the list; the start test relies on that to show a session
     * has left the admitted list.
     */
    private static Session findSession(List<Session> sessions, String sessionId) {
        for (Session each : sessions) {
            if (each.getSession_id().equals(sessionId)) return each;
        }
        return null;
    }
}
