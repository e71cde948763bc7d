/*
 * Records drugs given during a session and shows them in a grid of twelve columns. The fragment is
 * created through newInstance, which stores the session id in its arguments for onCreate to read
 * back. After the view is inflated, initViews wires two buttons. One opens a multi-choice dialog
 * that fills a text view with the chosen drug names. The other saves and sends a DrugsGiven
 * record, then rebuilds the table. drawTable and redrawTable both lead to prepareValues, which
 * reads the session's stored records and start time and appends three rows to the TableLayout.
 */
package com.telvonor.muva.fragments.data_collectors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.tasks.SendDrug;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.List;

import static android.view.Gravity.CENTER_HORIZONTAL;

public class DrugsGivenRec extends Fragment {

    /**
     * Argument key written by newInstance and read in onCreate; both must use the same key or
     * sessionId comes back null.
     */
    private static final String SESSION_ID = "session_id";


    private Button btnDrugs, takeButton;
    private TextView drugsView;
    private TableLayout drugsTable;
    private EditText notes;
    /**
     * Horizontal and vertical padding in pixels for every data cell and most headings; the time
     * heading uses 20 horizontally instead.
     */
    private int leftPadding = 30;
    private int topPadding = 10;
    private String sessionId;

    public DrugsGivenRec() {
    }


    /**
     * Use this rather than the empty constructor, since onCreate calls getArguments() and expects
     * the session id to be present.
     */
    public static DrugsGivenRec newInstance(String session_id) {
        Bundle args = new Bundle();
        DrugsGivenRec fragment = new DrugsGivenRec();
        args.putString(SESSION_ID, session_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getArguments().getString(SESSION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drugs_given, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        ViewGroup take_drug = (ViewGroup) view.findViewById(R.id.take_drug);
        // The host must be ActivityHome; its shouldTakeReading flag decides whether the entry
        // panel is shown, while the table is drawn either way.
        if (((ActivityHome) getContext()).shouldTakeReading)
            take_drug.setVisibility(View.VISIBLE);
        else
            take_drug.setVisibility(View.GONE);
        takeButton = (Button) view.findViewById(R.id.take_drug_name);
        btnDrugs = (Button) view.findViewById(R.id.btn_choose_drugs);
        drugsView = (TextView) view.findViewById(R.id.drugs_chosen);
        drugsTable = (TableLayout) view.findViewById(R.id.drug_table);
        notes = (EditText) view.findViewById(R.id.drugs_notes);
        btnDrugs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts with nothing preselected (null indices). On confirmation the
                // chosen labels are joined one per line, so picking two drugs A and B sets the
                // view to "A\nB\n". Returning true lets the selection stand.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.drugs)
                        .items(R.array.drugs_given)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            String drugsChosen = "";
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                                for (CharSequence drug:text) {
                                     drugsChosen += drug + "\n";
                                }
                                drugsView.setText(drugsChosen);
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.choose)
                        .show();

            }
        });
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen-drug text doubles as the guard: an empty view means nothing was
                // picked, so a toast is shown instead of a record being made.
                if (!drugsView.getText().toString().isEmpty()){
                    DrugsGiven drugsGiven = new DrugsGiven();
                    drugsGiven.taken_at = UniversalMethods.getCurrentDate();
                    drugsGiven.session_id = sessionId;
                    // The whole newline-joined selection is stored as a single drug_name, so
                    // several drugs chosen together become one record and one table column.
                    drugsGiven.drug_name = drugsView.getText().toString();
                    Settings settings = new Settings(getActivity());
                    drugsGiven.user_id = settings.getLoggedInUserId();
                    drugsGiven.notes  = notes.getText().toString();
                    // The record is saved locally before SendDrug runs, so the redraw below finds
                    // it from local storage.
                    drugsGiven.save(Caller.FOREGROUND);

                    new SendDrug(getActivity(), Caller.FOREGROUND).execute(drugsGiven);
                    // Clearing the selection forces a new choice before the next record; the notes
                    // field is left as typed.
                    drugsView.setText("");

                    redrawTable();
                }
                else {
                    L.t(getActivity(), "Please choose a drug first");
                }

            }
        });
        // Draws the existing records as soon as the views exist, whether or not the entry panel is
        // visible.
        drawTable();
    }


    /**
     * Throws with a user-facing message when there are no records, no session or no start time,
     * and drawTable turns that message into a toast. Otherwise it appends a drug row, a time row
     * and an hour row, each a heading plus twelve cells.
     */
    private void prepareValues() throws Exception {

        drugsTable.setBackgroundResource(R.color.md_btn_selected);
        List<DrugsGiven> drugsGivenList = DrugsGiven.find(DrugsGiven.class, "sessionid = ?", sessionId);
        if (drugsGivenList.isEmpty())
            throw new Exception("No values added yet from any btnDrugs administered");

        if (Session.find(Session.class, "sessionid = ?", sessionId).isEmpty())
            throw new Exception("Could not find sessions");

        if (Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt() == null)
            throw new Exception("No value entered for this patient yet");


        // The session start time anchors the hour numbers computed for each record below.
        String startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();
        int no_of_hours = 12;
        String[] times = new String[no_of_hours + 1];
        String[] drugs = new String[no_of_hours + 1];
        /*heading*/
        TableRow timeRow = new TableRow(getActivity());
        TextView timeHeading = new TextView(getActivity());
        timeHeading.setText(getActivity().getResources().getString(R.string.time_taken_at));
        timeHeading.setPadding(20, topPadding, 20, topPadding);
        timeHeading.setTextColor(getActivity().getResources().getColor(R.color.black));
        timeHeading.setBackgroundResource(R.drawable.table_cell);
        timeRow.addView(timeHeading);
        /*heading*/
        TableRow hourTracker = new TableRow(getActivity());
        TextView hourHeading = new TextView(getActivity());
        hourHeading.setText(getActivity().getResources().getString(R.string.time_in_hours));
        hourHeading.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        hourHeading.setTextColor(getActivity().getResources().getColor(R.color.black));
        hourHeading.setBackgroundResource(R.drawable.table_cell);
        hourTracker.addView(hourHeading);


        /*Heading*/

        TableRow  drugRow = new TableRow(getActivity());
        TextView drugHeading = new TextView(getActivity());
        drugHeading.setText(getActivity().getResources().getString(R.string.drug));
        drugHeading.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        drugHeading.setTextColor(getActivity().getResources().getColor(R.color.black));
        drugHeading.setBackgroundResource(R.drawable.table_cell);
        drugRow.addView(drugHeading);
        L.d("DRUG:: " + DrugsGiven.listAll(DrugsGiven.class).toString());
        // Only the first twelve records in query order get a column, and later ones are not drawn.
        // Columns past the last record get padding text so every row keeps twelve cells.
        for (int i = 0; i < no_of_hours; i++) {

            TextView drug = new TextView(getActivity());
            drug.setBackgroundResource(R.drawable.table_cell);
            drug.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            TextView hour = new TextView(getActivity());
            hour.setBackgroundResource(R.drawable.table_cell);
            hour.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            hour.setGravity(CENTER_HORIZONTAL);
            hourTracker.addView(hour);
            TextView time = new TextView(getActivity());
            time.setBackgroundResource(R.drawable.table_cell);
            time.setPadding(leftPadding, topPadding, leftPadding, topPadding);

            if (i < drugsGivenList.size()) {
                drugs[i] = drugsGivenList.get(i).drug_name;
                // An offset of zero formats the record's own taken_at time.
                times[i] = UniversalMethods.getFutureFormattedTime(drugsGivenList.get(i).taken_at, 0);
                // The hour label is the whole part of the plot value plus one, so a record whose
                // plot value from the start is 2.5 shows "3".
                hour.setText(String.valueOf((int) UniversalMethods.getPlotValue(startTime, drugsGivenList.get(i).taken_at) + 1));
            }
            else {
                // Spaces rather than empty strings give the unused drug and time cells some width;
                // hour cells in these columns stay empty.
                drugs[i] = "       ";
                times[i] = "       ";
            }
            drug.setText(drugs[i]);
            drug.setGravity(CENTER_HORIZONTAL);
            drugRow.addView(drug);

            time.setText(times[i]);
            time.setGravity(CENTER_HORIZONTAL);
            timeRow.addView(time);
        }
        // Rows are added in drug, time, hour order, and each call appends them again, so a redraw
        // must clear the table first.
        drugsTable.addView(drugRow);
        drugsTable.addView(timeRow);
        drugsTable.addView(hourTracker);
    }

    private void redrawTable() {
        // prepareValues only appends rows, so without removeAllViews each redraw would stack
        // another copy of all three rows under the old ones.
        drugsTable.removeAllViews();
        drawTable();
    }

    private void drawTable() {
        try {
            prepareValues();
        } catch (Exception e) {
            e.printStackTrace();
            L.t(getActivity(), e.getMessage());
        }
    }
}
