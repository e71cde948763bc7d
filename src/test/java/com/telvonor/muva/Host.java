package com.telvonor.muva;

import android.os.AsyncTask;
import android.widget.EditText;

import com.telvonor.muva.models.Reading;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.services.FcmInstanceIdService;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import labourrecords.LabourRecordsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests and the start: the server replacement on a free port of
 * this machine, the push service's first token, and waiting for the app's background work.
 */
public class Host {

    private static ActivityHome home;

    /** Starts the server replacement once per JVM and points the app at it. */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty(ServiceGenerator.BASE_URL_PROPERTY) == null) {
            LabourRecordsServer server = new LabourRecordsServer(new File("stubs/labourrecords/nurses.json"));
            server.start(0);
            System.setProperty(ServiceGenerator.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/api/v1/");
        }
    }

    /** The app's own Api, on the server replacement. */
    public static Api api() throws Exception {
        startServer();
        return ServiceGenerator.getClient().create(Api.class);
    }

    /** Waits until this many of the session's readings of this kind are synced. */
    public static void waitSynced(Class<? extends Reading> kind, String sessionId, int count) throws Exception {
        waitUntil(() -> Reading.find(kind, "sessionid = ? and synced = 1", sessionId).size() == count);
    }

    /** What the push service does when the app first runs. */
    public static void deliverPushToken() {
        Robolectric.setupService(FcmInstanceIdService.class).onTokenRefresh();
    }

    /**
     * Logs in through the login screen as the nurse with this email or phone, and opens home. Each
     * test is a new device with a new push token, so the nurse's login by an earlier test is ended
     * first.
     */
    public static ActivityHome logIn(String userId, String userName, String password) throws Exception {
        startServer();
        // The previous test's home is never destroyed: its sync loop must not reach this test.
        if (home != null) home.stopBackgroundWork();
        api().signOut(userId).execute();
        deliverPushToken();
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(ActivityHome.class, shadowOf(login).getNextStartedActivity()).setup().get();
        return home;
    }

    /** Runs the main looper until the AsyncTasks started so far have ended and handed on their answers. */
    public static void finishTasks() throws Exception {
        boolean[] ended = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
        waitUntil(() -> ended[0]);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after a minute (CI may be busy). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }
}
