/*
 * Submits a labour summary to the server while a progress dialog is shown, then refreshes the
 * local session from the reply. onPreExecute builds and shows the dialog, doInBackground posts the
 * summary, and onPostExecute or onCancelled dismisses it, so progress must be set before either of
 * those runs.
 */
package com.telvonor.muva.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.response_types.LabourSummaryResponse;

public class SendLabourSummary extends AsyncTask<LabourSummary, String, LabourSummaryResponse> {

    private Context context;


    private MaterialDialog progress;

    public SendLabourSummary(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .content(Html.fromHtml("Please wait... <b>Submitting Summary of Labour</b>"))
                .build();
        progress.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progress.dismiss();
    }

    @Override
    protected LabourSummaryResponse doInBackground(LabourSummary... params) {

        LabourSummaryResponse labourSummaryResponse;


        Api api = ServiceGenerator.getClient().create(Api.class);


        try {
            labourSummaryResponse = api.sendSummary(params[0]).execute().body();
        } catch (Exception e) {
            // Any failure yields an unsuccessful response with a fixed message, which
            // onPostExecute shows as a toast.
            labourSummaryResponse = new LabourSummaryResponse();
            labourSummaryResponse.message = "Could not reach the sever";
            labourSummaryResponse.success = false;
        }


        return labourSummaryResponse;
    }


    @Override
    protected void onPostExecute(LabourSummaryResponse labourSummaryResponse) {
        super.onPostExecute(labourSummaryResponse);

        // Dismissed before the reply is handled, so the dialog closes even if the handling below
        // throws.
        progress.dismiss();

        try {
            if (labourSummaryResponse != null) {
                // Unlike the reading tasks, the message is shown as a toast whatever it holds,
                // since there is no Caller to silence it.
                L.t(context, labourSummaryResponse.message);

                L.d("LABOUR:: " + labourSummaryResponse.message + "\nSuccess: " + String.valueOf(labourSummaryResponse.success) + "\nSummary: " + String.valueOf(labourSummaryResponse.summary));

                if (labourSummaryResponse.success) {
                    // On success, the session reached through the returned summary is deleted and
                    // the session object carried in the reply is saved, so the stored session
                    // becomes the server's version.
                    Session session = labourSummaryResponse.summary.getSession();
                    session.delete();

                    labourSummaryResponse.session.save();
                }

            } else {
                // A null body from the server is reported with this message rather than a crash.
                L.t(context, "Found null from server, Point  of contact to the API has a problem");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d("SERVER:: server might be busy");
        }

    }
}
