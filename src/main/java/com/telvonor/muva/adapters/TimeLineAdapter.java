/*
 * Lists TimeLine entries for the timeline dialog. Each row's view type comes from its position and
 * the item count, and the holder uses that type once, when it is created, to set up its marker
 * line; binding only sets the time and reading type text.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;
import com.telvonor.muva.models.TimeLine;
import com.telvonor.muva.utils.customviews.timeline.TimeLineView;

import java.util.List;

/**
 * This is the adapter class for the timeline item
 */

class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {

    private List<TimeLine> mFeedList;
    private Context mContext;

    public TimeLineAdapter(List<TimeLine> feedList) {
        mFeedList = feedList;
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends on the total count as well, so it is computed for each position rather
        // than fixed for the layout.
        return TimeLineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.mContext = parent.getContext();
        View view;

        // Inflated with no parent, so layout params on the XML root are not applied.
        view = View.inflate(parent.getContext(), R.layout.single_timeline, null);


        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {

        TimeLine timeLine = mFeedList.get(position);

        holder.ReadingTime.setText(timeLine.getDateTimeToTake());
        holder.ReadingType.setText(timeLine.getReadingType());

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (mFeedList != null ? mFeedList.size() : 0);
    }

    class TimeLineViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.reading_time) TextView ReadingTime;
        @BindView(R.id.time_marker) TimeLineView TimeMarker;
        @BindView(R.id.timeline_reading_type) TextView ReadingType;


        TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            // bind must run first, as it sets the TimeMarker used on the next line.
            ButterKnife.bind(this, itemView);
            TimeMarker.initLine(viewType);
        }
    }
}
