/*
 * Drives the login screen and the home drawer through Robolectric against the local test server
 * that Host starts, covering the account flows other than a plain login. Before acting, each test
 * uses Host.api() to put the server into a known state, for example by signing a nurse out or
 * logging one in from another device. It then uses fillIn, dialogTitled and nextStarted to reach
 * the dialogs and started intents that follow server calls. Server answers arrive asynchronously,
 * so checks on them go through Host.waitUntil instead of reading the screen at once.
 */
package com.telvonor.muva;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.User;
import com.telvonor.muva.models.model_data.Facility;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs besides the plain login (LoginTest): their error paths, reset, sign out, header. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {


    /**
     * Builds a fully set up ActivityLogin and types into both fields without pressing login, so
     * each test chooses when the click happens.
     */
    private static ActivityLogin fillIn(String userName, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /**
     * Waits until the latest dialog is a showing MaterialDialog with exactly this title. This
     * keeps a dialog from an earlier step, or one with another title, from being taken for the
     * awaited one.
     */
    private static MaterialDialog dialogTitled(String title) throws Exception {
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the login screen to start an activity, then consumes that intent, so a later call
     * waits for the next one.
     */
    private static Intent nextStarted(ActivityLogin login) throws Exception {
        Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Host.waitUntil with a longer limit: for the sync loop's first run ten seconds after home
     * opens, and for the server's answers on a busy machine.
     */

    @Test
    public void logInChecksTheFormAndShowsTheServersRefusal() throws Exception {
        // The push token is delivered first, so a valid login would not stop at the RETRY dialog
        // shown in the next test.
        Host.startServer();
        Host.deliverPushToken();

        // An empty user name is refused on the device with a toast, before any server call is
        // made.
        ActivityLogin login = fillIn("", "password1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your username and password to proceed", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.user_name)).setText("amina at example");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter a valid user name", ShadowToast.getTextOfLatestToast());

        // An address on a subdomain is a valid user name: the server is asked.
        ((EditText) login.findViewById(R.id.user_name)).setText("amina@ward.example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("No nurse has the user name amina@ward.example.com", dialogTitled("Login Error").getContentView().getText().toString());
        // The refusal came from the server and showed as the content of a Login Error dialog.
        // Dismissing it means the next dialogTitled call has to wait for a fresh dialog, because
        // dialogTitled requires a showing one.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.findViewById(R.id.user_name)).setText("Amina.Example@example.com ");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // Mixed case and a trailing space still identify the nurse. The server's message names the
        // address lower-cased and trimmed.
        login.findViewById(R.id.btn_login).performClick();
        MaterialDialog error = dialogTitled("Login Error");
        assertEquals("Wrong password for amina.example@example.com", error.getContentView().getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void logInWithoutPushTokenRetriesAndYesSignsOutTheOtherDevice() throws Exception {
        Host.startServer();
        // Signing nurse 1 out on the server first clears any login left by an earlier test, so the
        // only prompt here is the one about the missing token.
        Host.api().signOut("1").execute();

        // No push token yet: RETRY logs in (by phone) once the token has come.
        ActivityLogin login = fillIn("0700000001", "password1");
        login.findViewById(R.id.btn_login).performClick();
        MaterialDialog retry = dialogTitled("Confirm");
        assertEquals("RETRY", retry.getActionButton(DialogAction.POSITIVE).getText().toString());
        Host.deliverPushToken();
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ActivityHome.class.getName(), nextStarted(login).getComponent().getClassName());

        // Another device logs in as the same nurse: this one is asked, and YES ends that login.
        Host.api().signOut("1").execute();
        // A server-side login under another device id leaves nurse 1 logged in elsewhere, which is
        // what makes the app ask before logging in on this device.
        Host.api().login("amina.example@example.com", "password1", 1, UniversalMethods.getCurrentDate(), "other-device").execute();
        login = fillIn("amina.example@example.com", "password1");
        login.findViewById(R.id.btn_login).performClick();
        MaterialDialog other = dialogTitled("Confirm");
        assertEquals("YES", other.getActionButton(DialogAction.POSITIVE).getText().toString());
        other.getActionButton(DialogAction.POSITIVE).performClick();
        // YES only signs the other device out and shows a toast. The login button has to be
        // pressed again to reach home.
        Host.waitUntil(() -> "You have been logged out".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(ActivityHome.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void logInLoadsTheFacilitysSessionsAndTheDrawerHeaderShowsTheNurseAndFacility() throws Exception {
        Host.startServer();
        // Nurse 3 is signed out first. A patient is then registered, admitted and given a cervical
        // dilatation reading, so her facility has a session with a reading to load.
        Host.api().signOut("3").execute();
        String patientId = Host.api().register("Wanjiru", "Header", "Mon 01 Jan 1990", "", 1, "ACC-3").execute().body().patient.getPatient_id();
        String sessionId = Host.api().admit(patientId, "2", "1", "0", 1, 0, "4", UniversalMethods.getCurrentDate(), "IP-3")
                .execute().body().session.getSession_id();
        Host.api().SendCervicalDilatation("5", sessionId, UniversalMethods.getCurrentDate(), "3", "", "5", "3",
                UniversalMethods.getCalculatedStartedAt(5)).execute();
        Host.deliverPushToken();

        // Chebet is user 3 at facility 2: her facility's active session is stored before home opens.
        ActivityLogin login = fillIn("chebet.test@example.com", "password3");
        login.findViewById(R.id.btn_login).performClick();
        Intent toHome = nextStarted(login);
        assertEquals(1, Session.find(Session.class, "sessionid = ?", sessionId).size());

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, toHome).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Chebet Test", ((TextView) header.findViewById(R.id.users_name)).getText().toString());
        // The letter image's drawable keeps its text in a private field named text, which is read
        // by reflection. The expected value is the first letter of the nurse's name.
        Object letter = ((android.widget.ImageView) header.findViewById(R.id.persons_letter)).getDrawable();
        Field text = letter.getClass().getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("C", text.get(letter));
        // The first element must not be "...", which shows the login time was stored in a form
        // getHumanReadableString can read. The header then prints element 1 followed by element 0.
        String[] at = UniversalMethods.getHumanReadableString(new Settings(home).getLoggedInAt());
        assertFalse(at[0].equals("..."));
        assertEquals("Logged in at " + at[1] + " On " + at[0], ((TextView) header.findViewById(R.id.logged_in_at)).getText().toString());
        
        // The sync loop fetches the facilities; the next opening of home names hers.
        Host.waitUntil(() -> Facility.count(Facility.class) == 2);
        // While logged in, a new login screen goes straight to home. Its intent is reused to build
        // a second home, whose header now names the facility the sync loop stored.
        Intent again = nextStarted(Robolectric.buildActivity(ActivityLogin.class).setup().get());
        home = Robolectric.buildActivity(ActivityHome.class, again).setup().get();
        header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sample District Hospital", ((TextView) header.findViewById(R.id.facility_name)).getText().toString());
    }

    @Test
    public void resetPasswordShowsTheServersAnswerAndAnEmptyEmailCancels() throws Exception {
        Host.startServer();
        // Resetting a password needs no login, and its answer is written into the server_message
        // text view.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        TextView serverMessage = (TextView) login.findViewById(R.id.server_message);

        login.findViewById(R.id.forgot_password).performClick();
        MaterialDialog ask = dialogTitled(login.getString(R.string.reset_password));
        // Confirming with the input left empty is caught on the device. A toast is shown and
        // server_message stays empty.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("No email address entered, cancelling request...", ShadowToast.getTextOfLatestToast());
        assertEquals("", serverMessage.getText().toString());

        login.findViewById(R.id.forgot_password).performClick();
        ask = dialogTitled(login.getString(R.string.reset_password));
        ask.getInputEditText().setText("baraka.sample@example.com");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The answer arrives asynchronously, so the test waits for text to appear before comparing
        // it. A success is shown in blue.
        Host.waitUntil(() -> serverMessage.getText().length() > 0);
        assertEquals("A password reset link has been sent to baraka.sample@example.com", serverMessage.getText().toString());
        assertEquals(login.getResources().getColor(R.color.md_material_blue_800), serverMessage.getCurrentTextColor());

        login.findViewById(R.id.forgot_password).performClick();
        ask = dialogTitled(login.getString(R.string.reset_password));
        ask.getInputEditText().setText("nobody@example.com");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // server_message still holds the previous success text, so the wait is for text starting
        // with the new address rather than for any text.
        Host.waitUntil(() -> serverMessage.getText().toString().startsWith("nobody"));
        assertEquals("nobody@example.com does not belong to any nurse", serverMessage.getText().toString());
        // A refusal is shown in the notes color, which is how it is told apart from the blue
        // success text.
        assertEquals(login.getResources().getColor(R.color.notes), serverMessage.getCurrentTextColor());
    }

    @Test
    public void signOutFromTheDrawerEndsTheLoginAndWipesTheDevice() throws Exception {
        ActivityHome home = Host.logIn("2", "baraka.sample@example.com", "password2");

        // A launch while logged in goes straight to home.
        ActivityLogin relaunch = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertTrue(relaunch.isFinishing());
        assertEquals(ActivityHome.class.getName(), nextStarted(relaunch).getComponent().getClassName());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.sign_out, 0);
        // Sign out talks to the server before leaving home, so the test waits for the started
        // activity instead of checking at once.
        Host.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Signing out clears the local login flag, resets the stored user id to "0" and deletes
        // every User row.
        assertFalse(new Settings(home).isLoggedIn());
        assertEquals("0", new Settings(home).getLoggedInUserId());
        assertEquals(0, User.count(User.class));
        // The server ended the login: another device now logs in without being asked.
        assertTrue(Host.api().login("baraka.sample@example.com", "password2", 1, UniversalMethods.getCurrentDate(), "other-device")
                .execute().body().success);

        // A second launch shows the login form again.
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
