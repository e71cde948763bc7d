/*
 * Draws a fixed time-table grid: hours equal-width columns between the borders, each labelled with
 * its 1-based number and a formatted time, ruled by horizontal lines, with "HOURS" and "TIME "
 * titles in the left margin. init reads borders, column count, row count and the frame color from
 * layout attributes, and fills the times list once. onDraw only reads that state, and setTimes can
 * swap in another list before a later draw.
 */
package com.telvonor.muva.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvonor.muva.R;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.ArrayList;
import java.util.List;

public class GraphsTimer extends View {

    private Paint paint;

    private float borderBottom;
    private float borderRight;
    private float borderLeft;
    private float borderTop;

    private int xAxisColor;


    /**
     * onDraw reads indexes 1 to hours, so the list needs at least hours + 1 entries; index 0 is
     * never shown.
     */
    private List<String> times;

    private int hours;
    private int rows;


    public GraphsTimer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }


    public GraphsTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.colored_line_graph);


        borderBottom = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_bottom, 50);
        borderRight = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_right, 50);
        borderLeft = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_left, 50);
        borderTop = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_top, 0);

        xAxisColor = typedArray.getInt(R.styleable.colored_line_graph_x_axis_color, Color.BLACK);
        hours = typedArray.getInt(R.styleable.colored_line_graph_hours, 12);
        rows = typedArray.getInt(R.styleable.colored_line_graph_rows, 3);

        typedArray.recycle();

        paint = new Paint();

        times = new ArrayList<>();
        // getTimes fills the empty list with hours + 1 entries, which is 13 with the default of 12
        // hours.
        times = getTimes();


    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);

        float wAvailable = getWidth();
        float hAvailable = getHeight();

        float w = wAvailable - (borderLeft + borderRight);
        // With a 700 px wide view, 50 px side borders and 12 hours, w is 600 and each column is 50
        // px.
        float columnWidth = w / hours;
        float xStart = borderLeft;
        float xEnd = w + borderLeft;

        float h = hAvailable - (borderTop + borderBottom);
        // The bordered height is always split into thirds: hour numbers go in the first band and
        // times in the second.
        float rowHeight = h / 3;
        float yStart = borderTop;
        float yEnd = h + borderTop;

        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);

        float currentColX = borderLeft;
        float currentColY = borderTop + rows * rowHeight;


        //BackDrop
        //drawing vertical lines
        for (int columnCounter = 1; columnCounter < hours + 2; columnCounter++) //Iterating based on hours
        {

            // hours + 1 lines are drawn: the first and last frame the grid in xAxisColor, and the
            // inner ones are light gray.
            if (columnCounter == 1 || columnCounter == hours + 1) {
                paint.setColor(xAxisColor);
            } else {
                paint.setColor(Color.LTGRAY);
            }

            canvas.drawLine(currentColX, borderTop, currentColX, currentColY, paint);

            // The color goes back to black because the labels below share this paint.
            paint.setColor(Color.BLACK);

            if (columnCounter <= hours) {
                paint.setTextSize(16);
                // The label is centered in the column, with its baseline a fifth of a band above
                // the band's bottom edge; in the 50 px example, column 1's label sits at
                // borderLeft + 25.
                canvas.drawText(String.valueOf(columnCounter), (columnWidth / 2) + currentColX, yStart + rowHeight - rowHeight / 5, paint);

                paint.setTextSize(15);
                canvas.drawText(times.get(columnCounter), (columnWidth / 2) + currentColX, yStart + (2 * rowHeight) - rowHeight / 5, paint);
            }

            currentColX += columnWidth;

        }


        //drawing horizontal lines
        float currentRowY = borderTop;

        for (int rowCounter = 1; rowCounter < rows + 2; rowCounter++) {
            if (rowCounter == 1 || rowCounter == rows + 1)
                paint.setColor(xAxisColor);
            else
                paint.setColor(Color.LTGRAY);


            canvas.drawLine(xStart, currentRowY, xEnd, currentRowY, paint);

            paint.setColor(Color.BLACK);
            paint.setTextSize(15);

            if (rowCounter == 2) {
                canvas.drawText("HOURS", xStart - (columnWidth / 2), currentRowY - rowHeight / 6, paint);
            } else if (rowCounter == 3) {
                canvas.drawText("TIME ", xStart - (columnWidth / 2), currentRowY - rowHeight / 6, paint);
            }

            currentRowY += rowHeight;

        }

    }

    public void setTimes(List<String> times) {
        this.times = times;
    }

    public List<String> getTimes() {


        // Only an empty list is filled, so a list passed to setTimes is returned as is. Entry i,
        // for i from 1 to hours + 1, is the current date formatted by UniversalMethods with offset
        // i * 60.
        if (times.size() == 0) {
            for (int i = 1; i <= hours + 1; i++) {
                times.add(UniversalMethods.getFutureFormattedTime(UniversalMethods.getCurrentDate(), i * 60));
            }
        }

        return times;
    }
}
