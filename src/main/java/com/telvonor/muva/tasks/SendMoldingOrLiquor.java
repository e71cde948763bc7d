/*
 * Uploads one LiquorAndMolding reading in the background and reconciles the local copy with the
 * server's reply. doInBackground holds back readings from sessions no longer valid for new data
 * and otherwise posts the whole object through Api. onProgressUpdate shows the rejection dialog to
 * FOREGROUND callers. onPostExecute shows the message and, on success, replaces the stored reading
 * with the returned one marked as synced.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.LIquorAndMouldingResponse;

import java.util.List;

public class SendMoldingOrLiquor extends AsyncTask<LiquorAndMolding, String, LIquorAndMouldingResponse> {
    private Context context;
    private Caller caller;


    public SendMoldingOrLiquor(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected LIquorAndMouldingResponse doInBackground(LiquorAndMolding... params) {

        Api apiObject = ServiceGenerator.getClient().create(Api.class);

        LIquorAndMouldingResponse singleReadingResponse;

        // An invalid session yields success false with an empty message, so onPostExecute shows no
        // toast and changes nothing stored.
        if (!params[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND)
                publishProgress("This Partograph is way beyond its normal time");
            singleReadingResponse = new LIquorAndMouldingResponse(false, "", params[0]);
        } else {

            try {
                singleReadingResponse = apiObject.sendLiquorAndMoulding(params[0]).execute().body();
            } catch (Exception e) {
                // Any exception, including a failed connection, becomes an unsuccessful response
                // with a fixed message for foreground callers.
                singleReadingResponse = new LIquorAndMouldingResponse();
                singleReadingResponse.message = "Failed to reach server";
                singleReadingResponse.success = false;
            }
        }
        return singleReadingResponse;
    }


    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (caller == Caller.FOREGROUND) {
            new UniversalMethods().showDialog(context, "Invalid Operation", values[0]).show();
        }
    }

    @Override
    protected void onPostExecute(LIquorAndMouldingResponse liquorAndMouldingResponse) {
        super.onPostExecute(liquorAndMouldingResponse);
        try {

            if (liquorAndMouldingResponse != null) {
                if (caller == Caller.FOREGROUND && !liquorAndMouldingResponse.message.isEmpty()) {
                    L.t(context, liquorAndMouldingResponse.message);
                }
                if (liquorAndMouldingResponse.success && liquorAndMouldingResponse.reading.exists()) {

                    // The first local reading with the same session id and time taken is deleted,
                    // and the server's reading is saved with synced set; no match makes get(0)
                    // throw into the catch.
                    List<LiquorAndMolding> liquorAndMoldingReadings = LiquorAndMolding.find(LiquorAndMolding.class, "sessionid = ? and takenat = ?", liquorAndMouldingResponse.reading.session_id, liquorAndMouldingResponse.reading.taken_at);

                    LiquorAndMolding liquorAndMoldingReading = liquorAndMoldingReadings.get(0);
                    liquorAndMoldingReading.delete();

                    liquorAndMoldingReading = liquorAndMouldingResponse.reading;
                    liquorAndMoldingReading.synced = true;
                    liquorAndMoldingReading.save();
                }
            } else {
                // A null body, as from a non-2xx reply, is shown as a toast to every caller,
                // background ones included, unlike the message toast above.
                L.t(context, "Something went wrong");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d("SERVER:: server might be busy");
        }
    }


}
