/*
 * Uploads one fetal heart rate reading in the background and reconciles the stored reading with
 * what the server returns. doInBackground checks that the reading's session is still open for
 * data, posts reading, session id, time, user id and notes through Api, and logs the HTTP status.
 * onPostExecute then replaces the local row with the server's copy, marked synced, when the reply
 * reports success.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.R;
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.FetalHeartRateResponse;

import java.util.List;

import retrofit2.Response;

public class SendFHR extends AsyncTask<FetalHeartRate, String, FetalHeartRateResponse> {

    Context context;
    private Caller caller;


    public SendFHR(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected FetalHeartRateResponse doInBackground(FetalHeartRate... params) {

        FetalHeartRate fetalHeart = params[0];
        FetalHeartRateResponse fetalHeartRateResponse;

        L.d("FHR REC:: " + fetalHeart.toString());

        Api api = ServiceGenerator.getClient().create(Api.class);

        if (!params[0].getSession().isSessionValidForAddingData()) {
            // Readings outside the session's valid window stay unsent; only a FOREGROUND caller is
            // shown the dialog, and the empty message suppresses the toast.
            if (caller == Caller.FOREGROUND)
                publishProgress("This Partograph is way beyond its normal time");
            fetalHeartRateResponse = new FetalHeartRateResponse(false, "", params[0]);
        } else {
            try {
                Response<FetalHeartRateResponse> response = api.sendFHR(fetalHeart.reading, fetalHeart.session_id, fetalHeart.taken_at,
                        fetalHeart.user_id, fetalHeart.notes).execute();
                // The status code and message are logged before the body is read, because body()
                // is null for a non-2xx reply and that case otherwise shows up only as the
                // "response was null" log.
                L.d("FHR REC:: " + response.code() + " " + response.message());

                fetalHeartRateResponse = response.body();

            } catch (Exception ek) {
                ek.printStackTrace();
                L.d("FHR REC:: " + ek.getMessage());
                // The failure text comes from the not_reach_server string resource, so context
                // must still be usable on the worker thread here.
                fetalHeartRateResponse = new FetalHeartRateResponse(false, context.getResources().getString(R.string.not_reach_server), params[0]);
            }
        }
        return fetalHeartRateResponse;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (caller == Caller.FOREGROUND) {
            new UniversalMethods().showDialog(context, "Invalid Operation", values[0]).show();
        }
    }

    @Override
    protected void onPostExecute(FetalHeartRateResponse fetalHeartRateResponse) {
        super.onPostExecute(fetalHeartRateResponse);

        try {

            if (fetalHeartRateResponse != null) {
                L.d("FHR REC:: " + fetalHeartRateResponse);

                if (caller == Caller.FOREGROUND && !fetalHeartRateResponse.message.isEmpty()) {
                    L.t(context, fetalHeartRateResponse.message);
                }
                if (fetalHeartRateResponse.success && fetalHeartRateResponse.fetalHeartRate.exists()) {

                    // Rows are matched on session id and time taken; the first match is deleted
                    // and the server's reading is saved with synced set, and an empty result ends
                    // in the catch's log.
                    List<FetalHeartRate> heartRateList = FetalHeartRate.find(FetalHeartRate.class, "sessionid = ? and takenat = ?", fetalHeartRateResponse.fetalHeartRate.session_id, fetalHeartRateResponse.fetalHeartRate.taken_at);

                    FetalHeartRate fetalHeartRate = heartRateList.get(0);
                    fetalHeartRate.delete();

                    fetalHeartRate = fetalHeartRateResponse.fetalHeartRate;
                    fetalHeartRate.synced = true;
                    fetalHeartRate.save();
                }

            } else {
                L.d("FHR REC:: response was null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d("SERVER:: server might be busy");
        }
    }
}
