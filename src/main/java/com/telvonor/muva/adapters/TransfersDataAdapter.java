/*
 * Lists transfer requests and lets a user approve one. Each row shows the patient, request time,
 * requester and target facility, with a notes button and an approve button. Approve builds a
 * progress dialog into the shared progressDialog field and calls approveTransfer, which captures
 * that dialog and runs an AsyncTask. The dialog shows on the UI thread, the approve call runs in
 * the background, and the result is toasted; a success reopens the Transfers page for this
 * device's facility. The context must be an ActivityHome.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.TransfersDataHolder;
import com.telvonor.muva.fragments.Transfers;
import com.telvonor.muva.models.Transfer;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.ApprovalResponse;

import java.util.List;

public class TransfersDataAdapter extends RecyclerView.Adapter<TransfersDataHolder> {
    Context context;
    List<Transfer> transfers;
    private UniversalMethods universalMethods;
    MaterialDialog progressDialog;

    public TransfersDataAdapter(Context context, List<Transfer> transfers) {
        this.context = context;
        this.transfers = transfers;
        universalMethods = new UniversalMethods();
    }

    @Override
    public TransfersDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_transfer, parent, false);
        return new TransfersDataHolder(view);
    }

    @Override
    public void onBindViewHolder(TransfersDataHolder holder, int position) {
        final Transfer currentTransfer = transfers.get(position);
        holder.PatientName.setText(currentTransfer.getFullPatientName());
        holder.requestedAt.setText(currentTransfer.getRequested_at());
        holder.requestedBy.setText(currentTransfer.getRequested_by());
        holder.facilityTo.setText(currentTransfer.getFacility_to());


        holder.transferNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes open in a dialog only when there are any; otherwise a toast is shown.
                if (!currentTransfer.getNotes().isEmpty()){
                    universalMethods.showNotes(currentTransfer.getNotes(), context);
                }else {
                    L.t(context, "No notes were ever taken for this client");
                }
            }
        });


        holder.btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One dialog field is shared by all rows; each task keeps the dialog it showed, so a
                // second tap does not leave the first dialog open.
                progressDialog = new MaterialDialog.Builder(context)
                        .title("Transferring")
                        .content("Please wait... Transfer in progress")
                        .progress(true, 0).build();


                // The dialog must be built before approveTransfer runs, as that method reads the
                // field once at its start.
                approveTransfer(currentTransfer.getSession_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }

    private void approveTransfer(final String sessionId) {
        final MaterialDialog dialog = progressDialog;
        AsyncTask<String, String, ApprovalResponse> approveTask = new AsyncTask<String, String, ApprovalResponse>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground, so the dialog is up
                // before the request starts.
                dialog.show();

            }
            @Override
            protected ApprovalResponse doInBackground(String... params) {

                // A new Api proxy is made for each approval from the client that ServiceGenerator
                // returns.
                Api api = ServiceGenerator.getClient().create(Api.class);
                ApprovalResponse trans;
                try {

                    // A null body from the server returns null, which onPostExecute reports as a
                    // server error.
                    trans = api.approve(sessionId).execute().body();

                }catch (Exception ke){
                    ke.printStackTrace();
                    publishProgress(ke.getMessage());
                    // Any exception is turned into a response with success false and a fixed
                    // message, so onPostExecute toasts that message and stays on this page.
                    trans = new ApprovalResponse();
                    trans.success = false;
                    trans.message = "Could not fetch from server";
                    L.d("TRANSFER:: "+ke.getMessage());

                }

                return trans;
            }

            @Override
            protected void onPostExecute(ApprovalResponse approvalResponse) {
                super.onPostExecute(approvalResponse);
                // Runs on the UI thread; the dialog is closed before any message or page change.
                dialog.dismiss();
                if (approvalResponse != null){
                    L.t(context, approvalResponse.message);
                    if (approvalResponse.success){
                        ((ActivityHome)context).gotoPage(Transfers.class,
                                Transfers.newInstance(new Settings(context).getFacilityId()),
                                context.getResources().getString(R.string.pending_transfers), R.id.all_buttons);
                    }
                } else {
                    L.t(context, "Something went wrong on the server");
                }
            }
        };
        // No params are passed; sessionId reaches doInBackground through the enclosing method's
        // final parameter.
        approveTask.execute();
    }
}
