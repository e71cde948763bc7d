/*
 * Uploads one urine reading on a worker thread. On success, it replaces the local unsynced row
 * with the server's copy flagged synced. An expired session blocks the request, shows foreground
 * callers a dialog through publishProgress and yields a failed response. Otherwise the reading is
 * logged and sent by a blocking Retrofit call, and exceptions become a failed response.
 * onPostExecute runs on the UI thread, toasts non-empty messages for foreground callers and swaps
 * the row when success is set and the returned urine passes exists().
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.UrineResponse;

import java.util.List;

import retrofit2.Call;

public class SendUrineData extends AsyncTask<Urine, String, UrineResponse> {
    private Caller caller;
    private Context context;

    public SendUrineData(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected UrineResponse doInBackground(Urine... uploadObjects) {
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        UrineResponse implied;

        // Only the first varargs element is checked and sent.
        if (!uploadObjects[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND) {
                publishProgress("This Partograph is way beyond its normal time");
            }
            // The empty message keeps onPostExecute from toasting; nothing is written locally.
            implied = new UrineResponse(false, "", uploadObjects[0]);
        } else {

            try {
                // Logs the outgoing reading's toString() before each send.
                L.d("WRITE:: " + uploadObjects[0].toString());

                Call<UrineResponse> call = apiObject.sendUrineData(uploadObjects[0]);
                retrofit2.Response<UrineResponse> response = call.execute();

                // A null body, from an unsuccessful HTTP status, makes onPostExecute do nothing.
                implied = response.body();
            } catch (Exception e) {
                e.printStackTrace();
                implied = new UrineResponse();
                implied.success = false;
                implied.message = "Failed contacting server";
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
    protected void onPostExecute(UrineResponse urineDataResponse) {
        super.onPostExecute(urineDataResponse);
        if (urineDataResponse != null) {
            try {
                if (caller == Caller.FOREGROUND && !urineDataResponse.message.isEmpty()) {
                    L.t(context, urineDataResponse.message);
                }

                if (urineDataResponse.success && urineDataResponse.urine.exists()) {
                    //first delete to remove the un synced one.
                    List<Urine> oldUnSyncedList = Urine.find(Urine.class, "sessionid = ? and takenat = ?", urineDataResponse.urine.session_id, urineDataResponse.urine.taken_at);
                    // get(0) throws if no local row has this session id and taken-at time; the
                    // catch logs it.
                    Urine oldUnSynced = oldUnSyncedList.get(0);
                    oldUnSynced.delete();

                    //then save the synced one with the id
                    Urine urineData = urineDataResponse.urine;
                    urineData.synced = true;
                    urineData.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.d("SERVER:: server might be busy");
            }
        }
    }
}
