/*
 * Lists the reading options for one session, each with a text and an icon. A tap opens the
 * matching data-collector fragment through ActivityHome.gotoTakeReading. That call receives the
 * fragment class, a new instance built for this session, the session id, ActivityHome's normalRes
 * value and a title for the screen. The session id is fixed when the adapter is built and is
 * shared by every row.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.OptionsViewHolder;
import com.telvonor.muva.fragments.data_collectors.BpAndPulseRec;
import com.telvonor.muva.fragments.data_collectors.CDAndDOTHRec;
import com.telvonor.muva.fragments.data_collectors.ContractionRec;
import com.telvonor.muva.fragments.data_collectors.DrugsGivenRec;
import com.telvonor.muva.fragments.data_collectors.FHRRec;
import com.telvonor.muva.fragments.data_collectors.LiqAndMouldRec;
import com.telvonor.muva.fragments.data_collectors.OxytocinAndDropsRec;
import com.telvonor.muva.fragments.data_collectors.TemperatureRec;
import com.telvonor.muva.fragments.data_collectors.UrineRec;
import com.telvonor.muva.utils.Option;

import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsViewHolder> {
    private List<Option> options;
    private Context context;
    /**
     * Passed to each fragment's newInstance and to gotoTakeReading, so every option in this list
     * records data for the same session.
     */
    private String sessionId;

    /**
     * The context must be an ActivityHome, because binding reads normalRes from it and clicks call
     * its gotoTakeReading.
     */
    public OptionsAdapter(Context context, List<Option> options,String session) {
        this.options = options;
        this.context = context;
        this.sessionId = session;
    }

    @Override
    public OptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_option, parent, false);
        return new OptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionsViewHolder holder, int position) {
        final Option currentOption = options.get(position);

        holder.optionText.setText(currentOption.optionText);
        // iconResourceId is used directly as a drawable resource id.
        holder.optionIcon.setImageResource(currentOption.iconResourceId);

        // normalRes is read when the row is bound, not when it is tapped. A later change in
        // ActivityHome only reaches a row once that row is bound again.
        final int resId = ((ActivityHome) context).normalRes;

        holder.SingleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case builds a new fragment instance at tap time, so repeated taps on the
                // same option each create a fresh fragment. The title passed with each case is the
                // one shown for that reading.
                switch (currentOption.graphType) {
                    case FHR:
                        //goto FHR
                        ((ActivityHome) context).gotoTakeReading(FHRRec.class, FHRRec.newInstance(sessionId), sessionId, resId,"Fetal Heart Rate");
                        break;
                    case CD_DOTH:
                        //goto CD and DOTH
                        ((ActivityHome) context).gotoTakeReading(CDAndDOTHRec.class, CDAndDOTHRec.newInstance(sessionId), sessionId, resId, "Cervical Dilatation And Descent of the Head");
                        break;
                    case CONTRACTIONS:
                        //goto contractions
                        ((ActivityHome) context).gotoTakeReading(ContractionRec.class, ContractionRec.newInstance(sessionId), sessionId, resId, "Contractions");
                        break;
                    case PULSE_BP:
                        //goto pulse and bp
                        ((ActivityHome) context).gotoTakeReading(BpAndPulseRec.class, BpAndPulseRec.newInstance(sessionId), sessionId, resId,"Blood Pressure And Pulse");
                        break;
                    case TEMP:
                        //goto temp
                        ((ActivityHome) context).gotoTakeReading(TemperatureRec.class, TemperatureRec.newInstance(sessionId), sessionId, resId,"Temperature");
                        break;
                    case LIQ_MOULDING:
                        //goto liq and moulding
                        ((ActivityHome) context).gotoTakeReading(LiqAndMouldRec.class, LiqAndMouldRec.newInstance(sessionId), sessionId, resId,"Liquor And Moulding");
                        break;
                    case URINE:
                        //goto urine
                        ((ActivityHome) context).gotoTakeReading(UrineRec.class, UrineRec.newInstance(sessionId), sessionId, resId,"Urine");
                        break;
                    case DRUGS_GIVEN:
                        //goto drugs given
                        ((ActivityHome) context).gotoTakeReading(DrugsGivenRec.class, DrugsGivenRec.newInstance(sessionId), sessionId, resId,"Drugs Given");
                        break;
                    case OXY_DROPS:
                        //goto Oxytocin and drops
                        ((ActivityHome) context).gotoTakeReading(OxytocinAndDropsRec.class, OxytocinAndDropsRec.newInstance(sessionId), sessionId, resId,"Oxytocin And Drops");
                        break;
                    // A graphType not listed above does nothing on tap.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
