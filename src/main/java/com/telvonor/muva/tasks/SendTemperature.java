/*
 * Uploads one temperature reading on a worker thread and, on success, replaces the matching local
 * unsynced row with the server's copy marked synced. doInBackground refuses readings whose session
 * no longer accepts data. In that case it shows a dialog to foreground callers via publishProgress
 * and returns a failed response. Otherwise it makes a blocking Retrofit call, converting any
 * exception into a failed response with a fixed message. onPostExecute toasts non-empty messages
 * for foreground callers and replaces the row only when the returned temperature passes exists().
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.TemperatureResponse;

import java.util.List;

import retrofit2.Call;

public class SendTemperature extends AsyncTask<Temperature, String, TemperatureResponse> {

    private Caller caller;
    private Context context;

    public SendTemperature(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected TemperatureResponse doInBackground(Temperature... temperatureReadings) {

        // The Api proxy is built on every run; ServiceGenerator supplies the shared client.
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        TemperatureResponse implied;

        if (!temperatureReadings[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND) {
                publishProgress("This Partograph is way beyond its normal time");
            }
            // Failed with an empty message, so no toast follows and the database is untouched.
            implied = new TemperatureResponse(false, "", temperatureReadings[0]);
        } else {

            try {
                Call<TemperatureResponse> call = apiObject.sendTemperature(temperatureReadings[0]);
                retrofit2.Response<TemperatureResponse> response = call.execute();

                // Null for an unsuccessful HTTP status; onPostExecute skips a null response
                // entirely.
                implied = response.body();
            } catch (Exception e) {
                e.printStackTrace();
                implied = new TemperatureResponse();
                implied.success = false;
                implied.message = "Could not connect reach the server";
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
    protected void onPostExecute(TemperatureResponse temperatureReadingResponse) {
        super.onPostExecute(temperatureReadingResponse);
        if (temperatureReadingResponse != null) {
            try {
                if (caller == Caller.FOREGROUND && !temperatureReadingResponse.message.isEmpty()) {
                    L.t(context, temperatureReadingResponse.message);
                }


                // Both conditions must hold; a successful response whose temperature fails
                // exists() leaves the local row in place.
                if (temperatureReadingResponse.success && temperatureReadingResponse.temperature.exists()) {

                    //first delete to remove the un synced one.
                    List<Temperature> temperatureReadingList = Temperature.find(Temperature.class,
                            "sessionid = ? and takenat = ?", temperatureReadingResponse.temperature.session_id, temperatureReadingResponse.temperature.taken_at);
                    // The row is matched on session id and taken-at time; get(0) throws on no
                    // match, and the catch logs it.
                    Temperature temperatureReading = temperatureReadingList.get(0);
                    temperatureReading.delete();

                    //then save the synced one with the id
                    temperatureReading = temperatureReadingResponse.temperature;
                    temperatureReading.synced = true;
                    temperatureReading.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.d("SERVER:: server might be busy");
            }
        }
    }
}
