/*
 * Uploads one pulse-and-blood-pressure reading on a worker thread, then replaces the local
 * unsynced row with the server's copy flagged synced. A reading whose session no longer accepts
 * data is never sent. In that case a foreground caller sees a dialog via publishProgress, and a
 * failed response is returned. Network exceptions become a failed response whose message comes
 * from a string resource. onPostExecute toasts messages, also reports a null response to
 * foreground callers, and swaps the row only when the returned reading passes exists().
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.R;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.PulseAndBPResponse;

import java.util.List;

import retrofit2.Call;

public class SendPulseAndBp extends AsyncTask<BloodPressure, String, PulseAndBPResponse> {
    private Caller caller;
    private Context context;

    public SendPulseAndBp(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected PulseAndBPResponse doInBackground(BloodPressure... uploadObjects) {
        // Only the first varargs element is uploaded; the rest are ignored.
        BloodPressure upload = uploadObjects[0];
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        PulseAndBPResponse implied;

        // This check runs before any request, so expired sessions cost no network traffic.
        if (!uploadObjects[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND) {
                publishProgress("This Partograph is way beyond its normal time");
            }
            // An empty message means onPostExecute shows no toast; the dialog is the user's only
            // notice.
            implied = new PulseAndBPResponse(false, "", uploadObjects[0]);
        } else {
            try {
                Call<PulseAndBPResponse> call = apiObject.SendPulseAndBp(upload);
                retrofit2.Response<PulseAndBPResponse> response = call.execute();

                implied = response.body();
            } catch (Exception e) {
                // The exception is not printed here, and the message is loaded from resources on
                // the worker thread, so context must still be valid.
                implied = new PulseAndBPResponse();
                implied.success = false;
                implied.message = context.getResources().getString(R.string.not_reach_server);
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
    protected void onPostExecute(PulseAndBPResponse pulseAndBPreading) {
        super.onPostExecute(pulseAndBPreading);

        try {
            if (pulseAndBPreading != null) {

                if (caller == Caller.FOREGROUND && !pulseAndBPreading.message.isEmpty()) {
                    L.t(context, pulseAndBPreading.message);
                }

                // Both success and bloodPressure.exists() must hold before any local row is
                // deleted.
                if (pulseAndBPreading.success && pulseAndBPreading.bloodPressure.exists()) {

                    //first delete to remove the un synced one.
                    List<BloodPressure> pulseBloodpressureReadingList = BloodPressure.find(
                            BloodPressure.class, "sessionid = ? and takenat = ?",
                            pulseAndBPreading.bloodPressure.session_id, pulseAndBPreading.bloodPressure.taken_at);
                    // If no local row shares the session id and taken-at time, get(0) throws and
                    // the outer catch logs it.
                    BloodPressure pulseBloodpressureReading = pulseBloodpressureReadingList.get(0);
                    pulseBloodpressureReading.delete();

                    //then save the synced one with the id
                    pulseBloodpressureReading = pulseAndBPreading.bloodPressure;
                    pulseBloodpressureReading.synced = true;
                    pulseBloodpressureReading.save();


                }
            } else if (caller == Caller.FOREGROUND) {
                L.t(context, "Something went wrong on the server");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d("SERVER:: server might be busy");
        }

    }
}
