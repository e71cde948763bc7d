/*
 * Uploads one cervical dilation and descent reading on a background thread and reconciles the
 * local copy with the server's reply. doInBackground rejects readings whose session is no longer
 * valid for new data and otherwise posts the reading's fields through Api. onProgressUpdate shows
 * the rejection dialog, and onPostExecute shows the message and swaps the local row for the
 * server's version. Caller decides whether the user sees dialogs and toasts: only FOREGROUND does.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.CervicalDilationAndDescentResponse;

import java.util.List;

public class SendCervicalDilatation extends AsyncTask<CervicalDilationAndDescent, String, CervicalDilationAndDescentResponse> {

    private Context context;
    private Caller caller;


    public SendCervicalDilatation(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected CervicalDilationAndDescentResponse doInBackground(CervicalDilationAndDescent... params) {

        if (params.length < 1) {
            cancel(true);
        }
        CervicalDilationAndDescentResponse response = null;

        CervicalDilationAndDescent cervicalDilationAndDescentReading = params[0];


        // A reading outside its session's valid window is never sent; the local response has
        // success false and an empty message, so onPostExecute neither shows a toast nor touches
        // the database.
        if (!params[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND)
                publishProgress("This Partograph is way beyond its normal time");

            response = new CervicalDilationAndDescentResponse(false, "", cervicalDilationAndDescentReading);
        } else {

            Api api = ServiceGenerator.getClient().create(Api.class);


            try {
                L.d("CD:: " + params[0].toString());
                // The reading is sent as separate fields, including calculatedStartedAt; body() is
                // null for a non-2xx reply, and onPostExecute then does nothing.
                response = api.SendCervicalDilatation(cervicalDilationAndDescentReading.reading, cervicalDilationAndDescentReading.session_id, cervicalDilationAndDescentReading.taken_at,
                        cervicalDilationAndDescentReading.user_id, cervicalDilationAndDescentReading.notes, cervicalDilationAndDescentReading.cervix,
                        cervicalDilationAndDescentReading.descent, cervicalDilationAndDescentReading.calculatedStartedAt).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                response = new CervicalDilationAndDescentResponse(false, "Could not fetch records ", cervicalDilationAndDescentReading);
            }
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (caller == Caller.FOREGROUND) {
            // Runs on the main thread, so the dialog can be shown here; background callers never
            // publish, and this check repeats that rule.
            new UniversalMethods().showDialog(context, "Invalid Operation", values[0]).show();
        }
    }

    @Override
    protected void onPostExecute(CervicalDilationAndDescentResponse cervicalDilationAndDescentResponse) {
        super.onPostExecute(cervicalDilationAndDescentResponse);


        if (cervicalDilationAndDescentResponse != null) {
            try {
                // The unbraced nested if means only foreground callers see the toast, and only for
                // a non-empty message.
                if (caller == Caller.FOREGROUND)
                    if (!cervicalDilationAndDescentResponse.message.isEmpty()) {
                        L.t(context, cervicalDilationAndDescentResponse.message);
                    }
                if (cervicalDilationAndDescentResponse.success && cervicalDilationAndDescentResponse.cervicalDilationAndDescent.exists()) {

                    // The local row is found by session id and time taken; the first match is
                    // deleted and the server's copy is saved in its place, marked as synced. If no
                    // row matches, get(0) throws and the catch below only logs it.
                    List<CervicalDilationAndDescent> cervicalDilationAndDescents = CervicalDilationAndDescent.find(
                            CervicalDilationAndDescent.class, "sessionid = ? and takenat = ?",
                            cervicalDilationAndDescentResponse.cervicalDilationAndDescent.session_id,
                            cervicalDilationAndDescentResponse.cervicalDilationAndDescent.taken_at);

                    CervicalDilationAndDescent cervicalDilationAndDescent = cervicalDilationAndDescents.get(0);
                    cervicalDilationAndDescent.delete();


                    cervicalDilationAndDescent = cervicalDilationAndDescentResponse.cervicalDilationAndDescent;
                    cervicalDilationAndDescent.synced = true;
                    cervicalDilationAndDescent.save();

                }


            } catch (Exception e) {
                e.printStackTrace();
                L.d("SERVER:: server might be busy");
            }
        }
    }
}
