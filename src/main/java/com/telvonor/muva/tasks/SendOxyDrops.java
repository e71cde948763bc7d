/*
 * Uploads one oxytocin-and-drops reading to the server on a worker thread. On success, it replaces
 * the local unsynced row with the server's copy, marked synced. doInBackground first checks that
 * the reading's session still accepts data. If it doesn't, no request is made, and a foreground
 * caller gets a dialog through publishProgress. Otherwise it makes a blocking Retrofit call and
 * turns any exception into a failed response. onPostExecute then runs on the UI thread, toasts any
 * non-empty message and swaps the database row.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.OxytocinAndDropsResponse;

import java.util.List;

import retrofit2.Call;

public class SendOxyDrops extends AsyncTask<OxytocinAndDrops, String, OxytocinAndDropsResponse> {
    /**
     * FOREGROUND enables the dialog and toast; BACKGROUND runs without any UI.
     */
    private Caller caller;
    private Context context;


    public SendOxyDrops(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected OxytocinAndDropsResponse doInBackground(OxytocinAndDrops... oxytocinAndDropsList) {
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        OxytocinAndDropsResponse implied;

        // Only the first varargs element is read; any further readings passed to execute are
        // ignored.
        if (!oxytocinAndDropsList[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND) {
                publishProgress("This Partograph is way beyond its normal time");
            }
            // The failed response has an empty message, so onPostExecute shows no toast and leaves
            // the database alone; the dialog is the only feedback.
            implied = new OxytocinAndDropsResponse(false, "", oxytocinAndDropsList[0]);
        } else {

            try {
                Call<OxytocinAndDropsResponse> call = apiObject.sendOxyDrops(oxytocinAndDropsList[0]);
                // execute() blocks, which is allowed here because doInBackground runs off the main
                // thread; body() is null for an unsuccessful HTTP status, and onPostExecute then
                // does nothing.
                retrofit2.Response<OxytocinAndDropsResponse> response = call.execute();

                implied = response.body();

            } catch (Exception e) {
                e.printStackTrace();
                implied = new OxytocinAndDropsResponse();
                implied.success = false;
                implied.message = "Could not reach server";

            }
        }
        return implied;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        if (caller == Caller.FOREGROUND)
            new UniversalMethods().showDialog(context, "Invalid Operation", values[0]).show();
    }

    @Override
    protected void onPostExecute(OxytocinAndDropsResponse response) {
        super.onPostExecute(response);

        if (response != null) {
            try {
                // A null message throws here and is logged by the catch below.
                if (caller == Caller.FOREGROUND && !response.message.isEmpty()) {
                    L.t(context, response.message);
                }

                if (response.success) {
                    //first delete to remove the un synced one.
                    List<OxytocinAndDrops> oldUnSyncedList = OxytocinAndDrops.find(OxytocinAndDrops.class,
                            "sessionid = ? and takenat = ?", response.oxytocinAndDrops.session_id, response.oxytocinAndDrops.taken_at);
                    // The row is matched on session id and taken-at time; if none matches, get(0)
                    // throws and the catch logs it instead of crashing.
                    OxytocinAndDrops oldUnSynced = oldUnSyncedList.get(0);
                    oldUnSynced.delete();

                    //then save the synced one with the id
                    OxytocinAndDrops oxytocinAndDrops = response.oxytocinAndDrops;
                    oxytocinAndDrops.synced = true;
                    oxytocinAndDrops.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.d("SERVER:: server might be busy");
            }
        }
    }
}
