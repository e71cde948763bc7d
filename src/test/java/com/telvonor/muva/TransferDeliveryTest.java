/*
 * Covers transfers, the deliveries list and the labour summary form against the server
 * replacement. Each test registers and admits a new client through the app's Api with
 * startSession. It then logs nurse 1 in and runs the app's sync until both facilities are stored
 * locally, before driving the fragment shown in the all_buttons container. Results are checked on
 * three sides: toasts and dialogs, local model rows, and the server's lists read back through the
 * Api, such as pending() for transfers. Rows are located by the client's full name through row(),
 * which binds list positions one at a time.
 */
package com.telvonor.muva;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvonor.muva.fragments.SummaryOfLabourRec;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.Transfer;
import com.telvonor.muva.models.model_data.Facility;
import com.telvonor.muva.network.GateWay;
import com.telvonor.muva.utils.UniversalMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferDeliveryTest {

    @Test
    public void transferIsRequestedFromTheActiveClients() throws Exception {
        // The prefix starts the client's surname; a number follows so names differ between tests.
        Session session = startSession("Tr");
        ActivityHome home = logInAndSync();

        home.findViewById(R.id.patient_transfers).performClick();
        tapClient(home, session.getFullPatientName());
        // The first dialog is only cancelled, to check that cancelling closes it without sending a
        // request.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.btn_cancel_transfer_request).performClick();
        assertFalse(cancelled.isShowing());
        // Tapping the client again must open a fresh request dialog.
        tapClient(home, session.getFullPatientName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner facilities = (Spinner) dialog.findViewById(R.id.facility_id_sp);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < facilities.getCount(); i++) entries.add((String) facilities.getItemAtPosition(i));
        // The spinner lists a prompt, the synced facilities and Other; the empty third entry is
        // expected as it stands.
        assertEquals("[Select Facility, Sample District Hospital, , Other]", entries.toString());
        // The trailing space ties the match to this exact session id, since each pending line is
        // the id, a space and the destination.
        assertFalse(pending("1").contains(session.getSession_id() + " "));

        // Position 1 is the one named facility in the list above.
        facilities.setSelection(1);
        dialog.findViewById(R.id.btn_request_transfer).performClick();
        assertFalse(dialog.isShowing());
        // The request reaches the server in the background, so the server's pending list is
        // polled.
        Host.waitUntil(() -> pending("1").contains(session.getSession_id() + " Transfer to Sample District Hospital"));
    }

    @Test
    public void pendingTransferIsShownAndApproved() throws Exception {
        Session session = startSession("Ap");
        // Sending this summary through the Api is what puts the client in the transfers list, as
        // the row checks below expect.
        Host.api().sendSummary(new LabourSummary(session.getSession_id(), "2", "2", "2")).execute();
        ActivityHome home = logInAndSync();

        home.findViewById(R.id.transfers).performClick();
        View row = row(home, R.id.transfers_list, session.getFullPatientName());
        assertEquals("Transfer to Sample District Hospital", text(row, R.id.facility_to));
        assertEquals("Requested by Baraka Sample", text(row, R.id.requested_by));
        assertTrue(text(row, R.id.requested_at).startsWith("On "));
        row.findViewById(R.id.transfer_notes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) notes.findViewById(R.id.notes_list);
        // The notes dialog's list fills asynchronously; one row is expected.
        Host.waitUntil(() -> list.getChildCount() == 1);

        // Counting starts here so only toasts caused by the approval are considered.
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(R.id.transfer).performClick();
        // Approval is expected to raise at least two toasts, the last reporting the pending
        // transfers count.
        Host.waitUntil(() -> ShadowToast.shownToastCount() >= toasts + 2
                && ShadowToast.getTextOfLatestToast().endsWith(" pending transfers"));
        assertFalse(pending("1").contains(session.getSession_id() + " "));
        // Every row still bound in the refreshed list is checked, and none may show this client.
        RecyclerView transfers = (RecyclerView) shown(home).getView().findViewById(R.id.transfers_list);
        for (int i = 0; i < transfers.getChildCount(); i++) {
            assertFalse(text(transfers.getChildAt(i), R.id.patient_name).equals(session.getFullPatientName()));
        }
    }

    @Test
    public void deliveriesShowAnalysisNotesAndSummary() throws Exception {
        Session delivered = startSession("De");
        // The delivered client gets a full summary whose mode, notes and time are read back by the
        // deliveries row, notes dialog and summary dialog.
        LabourSummary summary = new LabourSummary(delivered.getSession_id(), "1", "1", "0");
        summary.setMode_of_delivery("SVD");
        summary.setNotes("Baby well");
        summary.setTaken_at(UniversalMethods.getCurrentDate());
        Host.api().sendSummary(summary).execute();
        Session transferred = startSession("Dt");
        Host.api().sendSummary(new LabourSummary(transferred.getSession_id(), "1", "2", "2")).execute();
        // The transfer is approved on the server before the app syncs, so the deliveries list
        // shows it as transferred.
        Host.api().approve(transferred.getSession_id()).execute();
        ActivityHome home = logInAndSync();

        home.findViewById(R.id.deliveries).performClick();
        View row = row(home, R.id.deliveries_list, delivered.getFullPatientName());
        assertTrue(text(row, R.id.analysis).startsWith("Delivered by SVD"));
        row.findViewById(R.id.delivery_notes).performClick();
        RecyclerView notes = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.notes_list);
        // Two notes are expected, with the summary's own note second.
        Host.waitUntil(() -> notes.getChildCount() == 2);
        assertEquals("Baby well", text(notes.getChildAt(1), R.id.note_body));
        row.findViewById(R.id.view_summary).performClick();
        String shownSummary = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.summary_of_labour)).getText().toString();
        assertTrue(shownSummary.contains("Mode of delivery: SVD"));
        View transferRow = row(home, R.id.deliveries_list, transferred.getFullPatientName());
        assertTrue(text(transferRow, R.id.analysis).startsWith("Transferred to Sample District Hospital"));
        // The transferred client has no summary to view, so its summary button is hidden.
        assertEquals(View.GONE, transferRow.findViewById(R.id.view_summary).getVisibility());
    }

    @Test
    public void labourSummaryIsSentAndReplacesTheSession() throws Exception {
        Session session = startSession("Su");
        ActivityHome home = logInAndSync();
        // openSummary returns the form only once its view exists, which the field lookups below
        // need.
        Fragment form = openSummary(home, session);

        // Position 1 of every spinner is picked first, then delivery_status is moved to 2.
        for (int spinner : SPINNERS) ((Spinner) form.getView().findViewById(spinner)).setSelection(1);
        ((Spinner) form.getView().findViewById(R.id.delivery_status)).setSelection(2);
        Spinner deliveredBy = (Spinner) form.getView().findViewById(R.id.delivered_by);
        // The delivered-by spinner is searched by label rather than by a fixed position.
        for (int i = 0; i < deliveredBy.getCount(); i++) {
            if ("Baraka".equals(deliveredBy.getItemAtPosition(i))) deliveredBy.setSelection(i);
        }
        // Every text field gets 12, so blood pressure shows as 12/12.
        for (int field : FIELDS) ((EditText) form.getView().findViewById(field)).setText("12");
        pickDateAndTime(form);
        tap(form.getView().findViewById(R.id.done_with_summary_of_labour));

        // The local session is replaced by one with status 0, and the next check makes sure no
        // second copy was added.
        Host.waitUntil(() -> Session.find(Session.class, "sessionid = ? and status = 0", session.getSession_id()).size() == 1);
        assertEquals(1, Session.find(Session.class, "sessionid = ?", session.getSession_id()).size());
        // The summary is fetched back from the server to check what the app sent.
        Session stored = Host.api().getSession(session.getSession_id()).execute().body().session;
        assertEquals(3, stored.summary_status);
        // The summary is HTML text, so each expected fragment is looked up as a substring, and a
        // failure message names the missing one.
        for (String shown : new String[]{"Date of delivery: <b>Fri 18 Dec 2026</b>", "Time of delivery: <b>02:30 PM</b>",
                "Induced labour: <b>Y</b>", "Blood pressure: <b>12/12</b>", "Delivered by: <b>Baraka Sample</b>"}) {
            assertTrue(shown, stored.labour_summary.contains(shown));
        }
    }

    @Test
    public void summaryFormAsksForEachMissingAnswerInTurn() throws Exception {
        Session session = startSession("Ch");
        ActivityHome home = logInAndSync();
        Fragment form = openSummary(home, session);
        View done = form.getView().findViewById(R.id.done_with_summary_of_labour);
        String[] asked = {"Please confirm if the delivery was successful", "Please provide a choice for labour induction",
                "Please provide labourDuration for the labour", "Please provide the number of Evs",
                "Please provide the mode of delivery", "Please provide the labourDuration for delivery",
                "Please provide information on AMTSL", "Please confirm if the placenta was complete",
                "Please provide information on uterotonic", "Please provide information on Placenta weight",
                "Please provide information on Blood lost in ml", "Please provide information on perineal",
                "Please provide information on repair", "Please provide information on Systolic value for Blood Pressure",
                "Please provide information on diastolic value for Blood Pressure", "Please provide information on Pulse",
                "Please provide information on Temperature", "Please provide information on RR",
                "Please provide information on Baby status", "Please provide information on Birth Weight",
                "Please provide information on Baby's gender", "Please provide the Apgar score for the baby at 1 minute",
                "Please provide the Apgar score for the baby at 5 minutes", "Please provide information on resuscitation",
                "Please provide the Vitamin K or Other drugs", "Please provide information on the drugs given",
                "Please choose the person who did the delivery"};
        // answered[i] is the field that satisfies asked[i]; both arrays hold 27 entries in the
        // same order.
        int[] answered = {R.id.delivery_status, R.id.induction_of_labour, R.id.duration_of_labour, R.id.no_of_evs,
                R.id.mode_of_deliver, R.id.delivery_duration, R.id.AMTSL, R.id.placenta, R.id.uteroronic,
                R.id.placentalWt, R.id.bloodLoss, R.id.perineal, R.id.repair, R.id.bp_systole, R.id.bp_diastole,
                R.id.pulse, R.id.temp, R.id.RR, R.id.baby_status, R.id.birth_weight, R.id.sex,
                R.id.apgar_score_1_minute, R.id.apgar_score__5_minutes, R.id.resuscitation_HBB, R.id.vit,
                R.id.drugs_given, R.id.delivered_by};
        // Each round taps done, expects the next missing answer, then fills just that one field,
        // so the form must stop at the first gap in order.
        for (int i = 0; i < asked.length; i++) {
            tap(done);
            assertEquals(asked[i], ShadowToast.getTextOfLatestToast());
            View field = form.getView().findViewById(answered[i]);
            // Spinners take position 1 and text fields take "1"; any filled value is enough to
            // move on.
            if (field instanceof Spinner) ((Spinner) field).setSelection(1);
            else ((EditText) field).setText("1");
        }
        tap(done);
        // With every listed field filled, the date is asked for next.
        assertEquals("Please provide the Date of delivery", ShadowToast.getTextOfLatestToast());
        pickDateAndTime(form);
        ((EditText) form.getView().findViewById(R.id.time_of_delivery)).setText("");
        tap(done);
        assertEquals("Please provide the Time Delivery", ShadowToast.getTextOfLatestToast());
        // Every done tap was refused, so no summary is stored locally and the session is not
        // replaced.
        assertEquals(0, LabourSummary.count(LabourSummary.class));
        assertEquals(0, Session.find(Session.class, "sessionid = ? and status = 0", session.getSession_id()).size());
    }

    @Test
    public void transferDialogWantsAFacilityOrATypedName() throws Exception {
        Session session = startSession("Tc");
        ActivityHome home = logInAndSync();
        home.findViewById(R.id.patient_transfers).performClick();
        tapClient(home, session.getFullPatientName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner facilities = (Spinner) dialog.findViewById(R.id.facility_id_sp);
        EditText name = (EditText) dialog.findViewById(R.id.facility_name);
        View request = dialog.findViewById(R.id.btn_request_transfer);

        // With the prompt still selected, the request is refused.
        request.performClick();
        assertEquals("Please choose a facility first", ShadowToast.getTextOfLatestToast());
        // Position 2 is the empty entry of the list, and it is refused too.
        facilities.setSelection(2);
        request.performClick();
        assertEquals("Please select a hospital or choose other to enter a facility name", ShadowToast.getTextOfLatestToast());
        // Position 3, Other, reveals the name field after the selection handler runs, so
        // visibility is polled.
        facilities.setSelection(3);
        Host.waitUntil(() -> name.getVisibility() == View.VISIBLE);
        request.performClick();
        // Requesting with Other and no name writes the warning string into the dialog instead of
        // raising a toast.
        assertEquals(home.getString(R.string.warning), ((TextView) dialog.findViewById(R.id.explain)).getText().toString());
        name.setText("Mission Hospital");
        // Choosing a named facility again hides the name field and clears what was typed.
        facilities.setSelection(1);
        Host.waitUntil(() -> name.getVisibility() == View.GONE);
        assertEquals("", name.getText().toString());
        assertTrue(dialog.isShowing());
        // None of the refused attempts reached the server.
        assertFalse(pending("1").contains(session.getSession_id() + " "));

        facilities.setSelection(3);
        Host.waitUntil(() -> name.getVisibility() == View.VISIBLE);
        name.setText("Mission Hospital");
        // Other with a typed name is accepted, and the server lists the typed name as the
        // destination.
        request.performClick();
        assertFalse(dialog.isShowing());
        Host.waitUntil(() -> pending("1").contains(session.getSession_id() + " Transfer to Mission Hospital"));
    }

    // ---- helpers ----

    private static final int[] SPINNERS = {R.id.delivery_status, R.id.induction_of_labour, R.id.mode_of_deliver,
            R.id.AMTSL, R.id.placenta, R.id.uteroronic, R.id.perineal, R.id.repair, R.id.baby_status, R.id.sex,
            R.id.resuscitation_HBB};
    /**
     * Together with SPINNERS, these are the answers filled by the summary test; delivered_by and
     * the date and time are set separately.
     */
    private static final int[] FIELDS = {R.id.duration_of_labour, R.id.no_of_evs, R.id.delivery_duration,
            R.id.placentalWt, R.id.bloodLoss, R.id.bp_systole, R.id.bp_diastole, R.id.pulse, R.id.temp, R.id.RR,
            R.id.birth_weight, R.id.apgar_score_1_minute, R.id.apgar_score__5_minutes, R.id.vit, R.id.drugs_given};

    /** Home, the summary tile, then the client. */
    private static Fragment openSummary(ActivityHome home, Session session) throws Exception {
        home.findViewById(R.id.summary).performClick();
        tapClient(home, session.getFullPatientName());
        // The fragment is swapped in by a transaction, so both its type and its view are polled.
        Host.waitUntil(() -> shown(home) instanceof SummaryOfLabourRec && shown(home).getView() != null);
        return shown(home);
    }

    /** The form's clicks are debounced until the main looper runs again, as it does between taps. */
    private static void tap(View view) {
        shadowOf(getMainLooper()).idle();
        view.performClick();
    }

    /** Picks 18 Dec 2026 and 2:30 PM in the form's pickers. */
    private static void pickDateAndTime(Fragment form) {
        // Opening the picker goes through tap, so the debounce does not drop it after the previous
        // click.
        tap(form.getView().findViewById(R.id.date_of_delivery));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 11 is December.
        date.updateDate(2026, 11, 18);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(form.getView().findViewById(R.id.time_of_delivery));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 is expected to show as 02:30 PM in the summary.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }


    /** Registers and admits a client at facility 1 and starts it with a first dilatation. */
    private static Session startSession(String prefix) throws Exception {
        Host.startServer();
        // The remainder keeps the number to at most eight digits; it makes the surname unique and
        // also serves as the id number and the IP value's suffix.
        String surname = prefix + System.nanoTime() % 100000000;
        Patient patient = Host.api().register(surname, "Akinyi", "Mon 01 Jan 1990", "Otieno", 1, surname).execute().body().patient;
        Session session = Host.api().admit(patient.getPatient_id(), "1", "2", "1", Session.SESSION_ON, 0, "0",
                UniversalMethods.getCurrentDate(), "IP" + surname).execute().body().session;
        // The session's start time comes from getCalculatedStartedAt, given the same 6 as the
        // dilatation.
        Host.api().SendCervicalDilatation(null, session.getSession_id(), UniversalMethods.getCurrentDate(), "1", "Dilating",
                "6", "3", UniversalMethods.getCalculatedStartedAt(6)).execute();
        return session;
    }

    /** Logs in nurse 1 and lets the app fetch the facilities and users as its sync does. */
    private static ActivityHome logInAndSync() throws Exception {
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        // Sync is started directly instead of waiting for the app's own loop.
        new GateWay(home).syncLocalData(home);
        // Two facilities stored locally means the facility spinner can be filled.
        Host.waitUntil(() -> Facility.count(Facility.class) == 2);
        return home;
    }

    private static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.all_buttons);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row of this client in the active clients list. */
    private static void tapClient(ActivityHome home, String name) throws Exception {
        // Rows must hold the client's full name exactly, unlike the prefix match in the readings
        // tests.
        row(home, R.id.active_patients_list, name).performClick();
    }

    /** The row of this client in the list shown, once it is there, scrolled into view. */
    private static View row(ActivityHome home, int listId, String name) throws Exception {
        // A single-slot array carries the found row out of the polling lambda.
        View[] row = new View[1];
        Host.waitUntil(() -> {
            RecyclerView list = (RecyclerView) shown(home).getView().findViewById(listId);
            // Positions are tried one by one, stopping as soon as the row is found.
            for (int i = 0; i < list.getAdapter().getItemCount() && row[0] == null; i++) {
                list.scrollToPosition(i);
                // Measuring and laying out at the list's own size binds the holder for the
                // scrolled-to position at once, without waiting for a frame.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                // Holders of positions outside the laid-out window are null and are skipped.
                if (holder != null && text(holder.itemView, R.id.patient_name).equals(name)) row[0] = holder.itemView;
            }
            // False sends waitUntil round again, for example while the list is still empty.
            return row[0] != null;
        });
        return row[0];
    }

    /** The server's pending transfers of a facility, as "session_id destination" lines. */
    private static String pending(String facilityId) throws Exception {
        StringBuilder text = new StringBuilder();
        // Each transfer becomes one line of id, space and destination, which the tests search with
        // contains.
        for (Transfer transfer : Host.api().getTransfers(facilityId).execute().body().transfers) {
            text.append(transfer.getSession_id()).append(' ').append(transfer.getFacility_to()).append('\n');
        }
        return text.toString();
    }
}
