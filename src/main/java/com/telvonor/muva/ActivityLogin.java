/*
 * Signs a user in with an email address or phone number plus a password, and lets them request a
 * password reset by email. The login button checks the fields and works out the username type. It
 * then runs a background request with the current time and the stored FCM token. The result goes
 * to onSuccessfulLogin, to a confirmation or retry dialog, or to onFailedLogin. On success the
 * facility id, user id and login time are written to Settings, the user is saved, and moveOn loads
 * the active sessions before opening home. One progress dialog field is reused by the login and
 * reset tasks, and a stored login at creation sends the user straight to home.
 */
package com.telvonor.muva;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.models.User;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.GateWay;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.interfaces.LoginListener;
import com.telvonor.muva.utils.response_types.ActivePatientsResponse;
import com.telvonor.muva.utils.response_types.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own LoginListener: the login task calls onSuccessfulLogin or onFailedLogin on this
 * instance from onPostExecute, which runs on the UI thread.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener, LoginListener {

    Button login;
    EditText userName;
    EditText password;

    TextView resetPassword;
    TextView serverMessage;

    /**
     * Created in onCreate. onSuccessfulLogin writes the facility id, user id and login time
     * through it, while the login task keeps a separate Settings of its own.
     */
    Settings settings;
    /**
     * Built once in onCreate with an indeterminate bar. It is dismissed in each task's
     * onPostExecute and again in onDestroy.
     */
    MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        settings = new Settings(getBaseContext());

        // When a login is already stored, the user is greeted, this activity is finished and home
        // is started. The view setup below still runs afterwards.
        if (settings.isLoggedIn()) {
            // A failure while building the greeting is only printed, so it cannot stop the
            // redirect.
            try {
                L.t(getBaseContext(), "Welcome back " + settings.getLoggedInUsername());
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
            startActivity(new Intent(this, ActivityHome.class));
        }

        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.btn_login);
        resetPassword = (TextView) findViewById(R.id.forgot_password);
        serverMessage = (TextView) findViewById(R.id.server_message);

        // Only the login button uses this activity as its click listener; the reset link gets its
        // own listener below.
        login.setOnClickListener(this);

        // One progress dialog is shared by the login and reset tasks; each sets its own title,
        // content and cancelability before showing it.
        progressDialog = new MaterialDialog.Builder(this)
                .title("Log in")
                .content(R.string.log_in)
                .progress(true, 0)
                .build();

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for an email address in an input dialog. Confirming passes the text to
                // resetPassword, while cancelling the dialog only shows a toast.
                new MaterialDialog.Builder(ActivityLogin.this)
                        .title(R.string.reset_password)
                        .content(R.string.email_address)
                        .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .input(R.string.email_hint, R.string.input_prefill, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Only a completely empty string is rejected; input made only of
                                // spaces is still sent as the address.
                                if (!input.toString().isEmpty()) {
                                    resetPassword(input.toString());
                                } else {
                                    L.T(getBaseContext(), "No email address entered, cancelling request...");
                                }
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                L.t(getBaseContext(), "Request cancelled");
                            }
                        })
                        .show();
            }
        });

    }


    /**
     * Sends a password-reset request for the given address on a background thread. The server's
     * message is shown in serverMessage, in blue on success and in the notes colour on failure.
     */
    private void resetPassword(final String emailAddress) {
        AsyncTask<String, String, Response> task = new AsyncTask<String, String, Response>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled during a reset, unlike during login, so the user
                // waits for the reply.
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Working");
                progressDialog.setContent("Please wait while a reset link is sent to your email Address");
                progressDialog.show();
            }

            @Override
            protected Response doInBackground(String... strings) {

                // Builds the Api from the shared Retrofit client and runs the call synchronously,
                // which is allowed because doInBackground runs off the main thread.
                Api api = ServiceGenerator.getClient().create(Api.class);
                retrofit2.Response<Response> resp;
                try {
                    resp = api.resetPassword(emailAddress).execute();
                    // Retrofit returns a null body for a non-2xx status, and onPostExecute reports
                    // that as a server error. A thrown exception instead becomes a failed Response
                    // with a generic message.
                    return resp.body();
                } catch (Exception e) {
                    return new Response(false, "Something went wrong");
                }

            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                progressDialog.dismiss();

                if (response != null) {
                    // Errors while setting the text or colour are caught and shown as a toast, so
                    // they do not crash the activity.
                    try {
                        serverMessage.setText(response.message);
                        if (response.success) {
                            serverMessage.setTextColor(getResources().getColor(R.color.md_material_blue_800));
                        } else {
                            serverMessage.setTextColor(getResources().getColor(R.color.notes));
                        }

                    } catch (Exception e) {
                        L.t(getBaseContext(), "Something went wrong Please contact Admin");
                        e.printStackTrace();
                    }
                } else {
                    L.t(getBaseContext(), "Something went wrong on the server");
                }
            }
        };

        task.execute();

    }

    /**
     * Checks the two fields, works out the username type, then runs the login request in the
     * background and routes its result in onPostExecute. It is called from the login button and
     * again from the retry dialog.
     */
    private void login() {

        // If either field is empty, this stops with a toast before any dialog or request.
        if (userName.getText().toString().isEmpty() ||
                password.getText().toString().isEmpty()) {

            L.t(getBaseContext(), "Please enter your username and password to proceed");
            return;
        }

        final User newUser = new User(userName.getText().toString().trim().toLowerCase(), password.getText().toString());

        // 1 = email address, 2 = phone number
        if (UniversalMethods.isEmailAddressValid(userName.getText().toString().trim().toLowerCase())) {
            newUser.user_name_type = User.EMAIL_ADDRESS;
        } else if (UniversalMethods.isValidPhoneNumber(userName.getText().toString())) {
            newUser.user_name_type = User.PHONE_NUMBER;
        } else {
            L.t(getBaseContext(), "Please enter a valid user name");
            return;
        }

        AsyncTask<User, String, LoginResponse> task = new AsyncTask<User, String, LoginResponse>() {
            // Shadows the activity's settings field. It is created in onPreExecute on the UI
            // thread and only read in doInBackground.
            private Settings settings;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Login can be dismissed by the user, but nothing here cancels the task, which
                // keeps running.
                progressDialog.setCancelable(true);
                progressDialog.setTitle("Log in");
                progressDialog.setContent(R.string.log_in);
                progressDialog.show();

                settings = new Settings(getBaseContext(), "");

            }

            @Override
            protected LoginResponse doInBackground(User... params) {
                Api api = ServiceGenerator.getClient().create(Api.class);
                retrofit2.Response<LoginResponse> resp;

                try {
                    // A stored token equal to "0" skips the request and returns code 102.
                    // onPostExecute turns that code into a RETRY dialog that calls login again.
                    if (settings.getFcmToken().equals(String.valueOf(0))) {
                        //the token was not yet generated, cannot login
                        return new LoginResponse(false, "Please ensure that you an active internet connection and the try again", 102);
                    }

                    // The login time comes from the device clock at the moment of sending,
                    // formatted with the server date pattern.
                    resp = api.login(params[0].getUser_name(),
                            params[0].getPassword(),
                                    params[0].user_name_type,
                            new SimpleDateFormat(UniversalMethods.serverDateFormatString).format(new Date()),
                            settings.getFcmToken())
                            .execute();
                    L.d("LOGIN:: " + resp.code() + ": " + resp.message() + " " + resp.errorBody());


                    // A non-2xx reply gives a null body here, which reaches the null branch of
                    // onPostExecute.
                    return resp.body();


                } catch (Exception e) {
                    e.printStackTrace();

                    L.d("LOGIN:: " + e.getMessage());
                    // Any exception becomes code -1, which falls through to onFailedLogin with
                    // this message.
                    return new LoginResponse(false, "Check your internet connection", -1);
                }
            }

            @Override
            protected void onPostExecute(final LoginResponse loginResponse) {
                super.onPostExecute(loginResponse);
                progressDialog.dismiss();
                // The dialog is dismissed before branching, so it does not stay up behind a
                // follow-up dialog.
                if (loginResponse != null) {

                    // Routes by outcome. Success goes to onSuccessfulLogin, code 1 asks to log out
                    // the other device, code 102 offers a retry, and any other failure code, such
                    // as -1, goes to onFailedLogin.
                    if (loginResponse.success) {
                        L.t(getBaseContext(), loginResponse.message);
                        onSuccessfulLogin(loginResponse.user);
                    } else {
                        if (loginResponse.code == 1) {

                            //user logged in on another device
                            //send a logout request


                            new MaterialDialog.Builder(ActivityLogin.this)
                                    .title("Confirm")
                                    .content(loginResponse.message)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            L.t(getBaseContext(), "Please log out from other devices first");
                                        }
                                    })
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Confirming calls logOut with the user id from the
                                            // failed reply, so a code-1 reply must carry a user.
                                            // The user is not signed in here and has to press
                                            // login again.
                                            UniversalMethods universalMethods = new UniversalMethods();
                                            universalMethods.logOut(getBaseContext(),loginResponse.user.getUserId());
                                        }
                                    })
                                    .positiveColor(getResources().getColor(R.color.md_material_blue_800))
                                    .negativeColor(getResources().getColor(R.color.notes))
                                    .positiveText("YES")
                                    .negativeText("NO")
                                    .build()
                                    .show();
                        }else if(loginResponse.code == 102){

                            new MaterialDialog.Builder(ActivityLogin.this)
                                    .title("Confirm")
                                    .content(loginResponse.message)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                           // Re-runs the whole login, which reads the fields and
                                           // the stored token again.
                                           login();
                                        }
                                    })
                                    .positiveColor(getResources().getColor(R.color.md_material_blue_800))
                                    .negativeColor(getResources().getColor(R.color.notes))
                                    .positiveText("RETRY")
                                    .build()
                                    .show();
                        }
                        else {
                            onFailedLogin(loginResponse.message);
                        }
                    }

                } else {
                    L.T(getApplicationContext(), "Something went wrong, Please contact the administrator");
                    L.d("LOGIN:: Returned null from login response");
                }
            }
        };

        task.execute(newUser);

    }

    @Override
    public void onClick(View v) {

        // Only btn_login is registered with this listener, so any other id falls to the empty
        // default.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            default:
                break;
        }

    }

    /**
     * The facility id must be written before moveOn, because its task reads the id back through a
     * fresh Settings. The user is saved only if it is not already stored.
     */
    @Override
    public void onSuccessfulLogin(User user) {
        settings.setFacilityId(String.valueOf(user.getFacility_id()));
        settings.setLoggedInUserId(String.valueOf(user.getUser_id()));
        settings.setLoggedInAt(new SimpleDateFormat(UniversalMethods.serverDateFormatString).format(new Date()));

        if (!user.exists())
            user.save();

        // moveOn runs only when Settings do not report a logged-in user at this point; otherwise
        // this screen stays open.
        if (!settings.isLoggedIn()) {
            moveOn();
        }
    }

    /**
     * Loads the facility's active patient sessions, passes them to GateWay.confirmUpDates, and
     * only on success replaces this screen with home.
     */
    private void moveOn() {
        AsyncTask<String, String, ActivePatientsResponse> task = new AsyncTask<String, String, ActivePatientsResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                L.T(getBaseContext(), "Setting things up, please wait...");
            }

            @Override
            protected ActivePatientsResponse doInBackground(String... params) {
                Api api = ServiceGenerator.getClient().create(Api.class);
                retrofit2.Response<ActivePatientsResponse> resp;

                try {
                    // Uses a fresh Settings to read the facility id written in onSuccessfulLogin,
                    // so that write must happen before this task starts.
                    resp = api.getActivePatients(new Settings(getBaseContext()).getFacilityId()).execute();

                    L.d("SESS:: " + resp.code() + " " + resp.message() + " " + resp.errorBody());

                    return resp.body();
                } catch (IOException e) {
                    // Only an IOException is turned into a failed response, with the exception
                    // message as its text.
                    return new ActivePatientsResponse(false, e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(ActivePatientsResponse activePatientsResponse) {
                super.onPostExecute(activePatientsResponse);

                // A null body from a non-2xx reply only shows a toast. On a failed response the
                // message is shown and the user stays on this screen.
                if (activePatientsResponse != null) {
                    L.t(getBaseContext(), activePatientsResponse.message);
                    if (activePatientsResponse.success) {
                        GateWay gateWay = new GateWay(getBaseContext());
                        gateWay.confirmUpDates(activePatientsResponse.sessions);
                        // Finishing before starting home keeps this screen off the back stack.
                        finish();
                        startActivity(new Intent(ActivityLogin.this, ActivityHome.class));
                    }

                } else {
                    L.t(getBaseContext(), "Something went south");
                }
            }
        };

        task.execute();
    }

    @Override
    public void onFailedLogin(String message) {
        //shows the failure
        try {
            // Errors while building or showing the dialog are only logged.
            new MaterialDialog.Builder(this)
                    .content(message)
                    .title("Login Error")
                    .positiveText("OK")
                    .show();
        } catch (Exception e) {
            L.d("ERROR:: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared dialog so it is not left showing after the activity is destroyed
        // while a task may still be running.
        progressDialog.dismiss();
    }


    /**
     * A login reply: Response's success flag and message, plus a status code and the signed-in
     * user. It is an inner class, so each instance holds a reference to the activity.
     */
    public class LoginResponse extends Response {
        int code;
        User user;

        /**
         * Leaves user null. It is used for the locally built 102 and -1 results, and neither of
         * their branches reads user.
         */
        public LoginResponse(boolean success, String message, int code) {
            super(success, message);
            this.code = code;
        }
    }
}
