/*
 * Sends one record of drugs given on a background thread and, when the server reports success,
 * replaces the matching local record with the returned one flagged as synced. A record from a
 * session that is no longer valid for new data is kept local, and only a FOREGROUND caller is told
 * so, through a dialog published from doInBackground.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.DrugsGivenResponse;

import java.util.List;

public class SendDrug extends AsyncTask<DrugsGiven, String, DrugsGivenResponse> {
    private Context context;
    private Caller caller;

    public SendDrug(Context context, Caller caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected DrugsGivenResponse doInBackground(DrugsGiven... params) {

        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        DrugsGivenResponse drugsGivenResponse;


        if (!params[0].getSession().isSessionValidForAddingData()) {
            if (caller == Caller.FOREGROUND)
                publishProgress("This Partograph is way beyond its normal time");
            drugsGivenResponse = new DrugsGivenResponse(false, "", params[0]);
        } else {
            try {
                // The DrugsGiven object is posted whole; a non-2xx reply leaves body() null, and
                // onPostExecute skips it.
                drugsGivenResponse = apiObject.sendDrug(params[0]).execute().body();

            } catch (Exception e) {
                e.printStackTrace();
                // Connection or parsing failures become an unsuccessful response with a fixed
                // message, shown as a toast only to foreground callers.
                drugsGivenResponse = new DrugsGivenResponse();
                drugsGivenResponse.message = "Could not reach server";
                drugsGivenResponse.success = false;
            }
        }
        return drugsGivenResponse;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (caller == Caller.FOREGROUND) {
            new UniversalMethods().showDialog(context, "Invalid Operation", values[0]).show();
        }
    }

    @Override
    protected void onPostExecute(DrugsGivenResponse drugsGivenResponse) {
        super.onPostExecute(drugsGivenResponse);
        if (drugsGivenResponse != null) {
            try {
                if (caller == Caller.FOREGROUND && !drugsGivenResponse.message.isEmpty()) {
                    L.t(context, drugsGivenResponse.message);
                }
                // On success the local row matching the returned record's session id and time
                // taken is deleted, and the returned record is saved with synced set. An empty
                // match list makes get(0) throw into the logging catch.
                if (drugsGivenResponse.success) {
                    List<DrugsGiven> drugsGivenList = DrugsGiven.find(DrugsGiven.class, "sessionid = ? and takenat = ?", drugsGivenResponse.drugsGiven.session_id, drugsGivenResponse.drugsGiven.taken_at);
                    DrugsGiven drugsGiven = drugsGivenList.get(0);
                    drugsGiven.delete();

                    drugsGiven = drugsGivenResponse.drugsGiven;
                    drugsGiven.synced = true;
                    drugsGiven.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.d("SERVER:: server might be busy");
            }
        }
    }
}
