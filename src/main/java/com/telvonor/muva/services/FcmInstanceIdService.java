/*
 * Keeps the Firebase messaging token in step with the server. When Firebase refreshes the token,
 * onTokenRefresh stores it in Settings, logs it and hands it to sendToken. sendToken posts it on a
 * background AsyncTask and reports the outcome from onPostExecute on the main thread.
 */
package com.telvonor.muva.services;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.response_types.Response;

public class FcmInstanceIdService extends FirebaseInstanceIdService {


    Settings settings;

    @Override
    public void onTokenRefresh() {
        settings = new Settings(this, "");
        String recentToken = FirebaseInstanceId.getInstance().getToken();
        settings.setFcmToken(recentToken);
        L.d("FCM:: New Token: " + recentToken);
        sendToken(recentToken);
    }

    private void sendToken(String token) {
        final Settings settings = new Settings(this);

        AsyncTask<String, String, Response> asyncTask = new AsyncTask<String, String, Response>() {
            @Override
            protected Response doInBackground(String... params) {
                Api api = ServiceGenerator.getClient().create(Api.class);
                Response serverResponse = null;
                try {
                    // The server is only called for a logged-in user; otherwise a local
                    // unsuccessful Response is returned, so the token stays only in Settings.
                    if (settings.isLoggedIn())
                        serverResponse = api.updateToken(settings.getLoggedInUserId(), params[0]).execute().body();
                    else serverResponse = new Response(false, "Hi Please Login");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or conversion errors become an unsuccessful Response carrying the
                    // exception message, so onPostExecute logs them rather than showing a toast.
                    serverResponse = new Response(false, e.getMessage());
                }
                return serverResponse;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                // A null here comes from an empty Retrofit body, such as a non-2xx reply, and only
                // that case shows the toast.
                if (response != null) {
                    L.d("FCM:: " + response.message);
                } else {
                    L.t(getBaseContext(), "Could not reach the server");
                }
            }
        };
        asyncTask.execute(token);
    }
}
