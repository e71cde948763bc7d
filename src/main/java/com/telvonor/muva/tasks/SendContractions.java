/*
 * Uploads one contraction record in the background and, on success, replaces the matching local
 * record with the server's copy marked as synced. Readings whose session is no longer valid for
 * new data are not sent; a FOREGROUND caller then gets an "Invalid Operation" dialog, while
 * BACKGROUND callers get no dialog or toast.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.ContractionResponse;

import java.util.List;

public class SendContractions extends AsyncTask<Contraction, String, ContractionResponse> {
    private Context context;
    private Caller caller;

    public SendContractions(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected ContractionResponse doInBackground(Contraction... params) {

        Contraction contraction = params[0];

        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        ContractionResponse contractionResponse;

        if (!params[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND)
                publishProgress("This Partograph is way beyond its normal time");

            contractionResponse = new ContractionResponse(false, "", params[0]);
        } else {
            try {
                // The whole Contraction object is posted as the request body, unlike the cervical
                // task, which sends separate fields.
                contractionResponse = apiObject.sendContractions(contraction).execute().body();

            } catch (Exception e) {
                // On failure the message includes the exception text, so a foreground caller sees
                // the cause in a toast.
                contractionResponse = new ContractionResponse();
                contractionResponse.success = false;
                contractionResponse.message = "Could not send data right now " + e.getMessage();
            }
        }
        return contractionResponse;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (caller == Caller.FOREGROUND) {
            new UniversalMethods().showDialog(context, "Invalid Operation", values[0]).show();
        }
    }

    @Override
    protected void onPostExecute(ContractionResponse contractionResponse) {
        super.onPostExecute(contractionResponse);
        try {

            // With a null body this dereference throws, and the catch below only logs it, so
            // nothing is shown or saved.
            if (caller == Caller.FOREGROUND && !contractionResponse.message.isEmpty()) {
                L.t(context, contractionResponse.message);
            }
            if (contractionResponse.success && contractionResponse.contraction.exists()) {
                // Matching is by session id and time taken; the first local match is dropped and
                // the server's copy is saved as synced.
                List<Contraction> contractions = Contraction.find(Contraction.class, "sessionid = ? and takenat = ?",
                        contractionResponse.contraction.session_id,
                        contractionResponse.contraction.taken_at);
                Contraction contraction1 = contractions.get(0);
                contraction1.delete();

                contraction1 = contractionResponse.contraction;
                contraction1.synced = true;
                contraction1.save();

            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d("SERVER:: server might be busy");
        }
    }
}
