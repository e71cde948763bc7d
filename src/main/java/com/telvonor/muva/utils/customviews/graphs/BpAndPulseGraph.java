/*
 * Plots pulse readings as dots joined by a line, and blood-pressure readings as vertical bars with
 * an arrow at each end, over a grid; all values come from an EntryLineArrowBasket. init reads
 * borders, colors, drawables and sizes from layout attributes and starts with an empty basket, and
 * setData swaps in another basket. onDraw first draws the grid lines and axis value labels. It
 * then maps each entry into the bordered area, using the basket's min and range on the y axis and
 * its x label count on the x axis, and finally draws the two axis titles.
 */
package com.telvonor.muva.utils.customviews.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvonor.muva.R;
import com.telvonor.muva.utils.customviews.graphs.datastructures.BPEntry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.Entry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineArrowBasket;

public class BpAndPulseGraph extends View {

    private Paint paint;
    private Path wallPath;


    private float borderBottom;
    private float borderRight;
    private float borderLeft;
    private float borderTop;

    private int xAxisColor;

    private int yAxisColor;

    private int xAxisInnerColor;

    private int yAxisInnerColor;

    private String xAxisLabel;

    private String yAxisLabel;

    /**
     * These are drawn for every pulse and BP entry without checks, so the layout has to supply
     * dot_image, arrow_top and arrow_bottom whenever the basket holds data.
     */
    private Drawable dot;
    private Drawable arrowTop;
    private Drawable arrowBottom;

    private int dotRadius;
    private int arrowSize;

    private float defaultTextSize;

    private int xLabelColor;

    private int xAxisLabelTextSize;

    private int xAxisValueTextSize;

    private int yAxisLabelTextSize;

    private int yAxisValueTextSize;

    private int yLabelColor;

    private EntryLineArrowBasket entryBasket;

    public BpAndPulseGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }


    public BpAndPulseGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.colored_line_graph);


        //Dot
        dot = typedArray.getDrawable(R.styleable.colored_line_graph_dot_image);
        arrowTop = typedArray.getDrawable(R.styleable.colored_line_graph_arrow_top);
        arrowBottom = typedArray.getDrawable(R.styleable.colored_line_graph_arrow_bottom);

        xLabelColor = typedArray.getInt(R.styleable.colored_line_graph_x_label_text_color, 1);

        // These are read as floats and truncated to whole pixels, because Drawable bounds take
        // ints.
        dotRadius = (int) typedArray.getFloat(R.styleable.colored_line_graph_dot_radius, 10);
        arrowSize = (int) typedArray.getFloat(R.styleable.colored_line_graph_arrow_size, 5);

        yLabelColor = typedArray.getInt(R.styleable.colored_line_graph_y_label_text_color, 1);


        xAxisColor = typedArray.getInt(R.styleable.colored_line_graph_x_axis_color, 1);

        xAxisInnerColor = typedArray.getInt(R.styleable.colored_line_graph_x_axis_inner_line_color, 1);

        yAxisColor = typedArray.getInt(R.styleable.colored_line_graph_y_axis_color, 1);

        yAxisInnerColor = typedArray.getInt(R.styleable.colored_line_graph_y_axis_inner_line_color, 1);

        xAxisLabelTextSize = typedArray.getDimensionPixelSize(R.styleable.colored_line_graph_x_axis_label_text_size, 1);

        xAxisValueTextSize = typedArray.getDimensionPixelSize(R.styleable.colored_line_graph_x_axis_value_text_size, 1);

        yAxisLabelTextSize = typedArray.getDimensionPixelSize(R.styleable.colored_line_graph_y_axis_label_text_size, 1);

        yAxisValueTextSize = typedArray.getDimensionPixelSize(R.styleable.colored_line_graph_y_axis_value_text_size, 1);

        borderBottom = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_bottom, 50);
        borderRight = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_right, 50);
        borderLeft = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_left, 50);
        borderTop = typedArray.getFloat(R.styleable.colored_line_graph_graph_border_top, 50);

        xAxisLabel = typedArray.getString(R.styleable.colored_line_graph_x_label_text);
        yAxisLabel = typedArray.getString(R.styleable.colored_line_graph_y_label_text);

        defaultTextSize = typedArray.getFloat(R.styleable.colored_line_graph_default_text_size, 10);

        typedArray.recycle();

        paint = new Paint();
        wallPath = new Path();

        entryBasket = new EntryLineArrowBasket();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);

        float wAvailable = getWidth();
        float hAvailable = getHeight();

        float w = wAvailable - (borderLeft + borderRight);
        // Columns and rows split the bordered area evenly by the basket's label counts; for
        // example, a 700 px width with 50 px borders and 6 x labels gives 100 px columns.
        float columnWidth = w / entryBasket.getMaxXLabels();

        float yStart = borderTop;
        float yEnd = hAvailable - borderBottom;

        // These variable are based on the point 0,0, which android defines as top-left
        float h = hAvailable - (borderTop + borderBottom);

        float rowHeight = h / entryBasket.getMaxYLabels();

        float xStart = borderLeft;
        float xEnd = wAvailable - borderRight;


        float currentColX = borderLeft;

        int textSize = 5;

        paint.setTextSize(defaultTextSize);

        //X Axis Labels
        //drawing the lines. We start at a number that is greater than 0
        for (int columnCounter = 1; columnCounter <= entryBasket.getMaxXLabels() + 1; columnCounter++) {
            // maxXLabels + 1 lines are drawn, at borderLeft + (n - 1) * columnWidth. The first and
            // last frame the plot in xAxisColor and the rest are light gray. X labels are centered
            // on the lines themselves, 32 px below the bottom border line.
            if (columnCounter == 1 || columnCounter == entryBasket.getMaxXLabels() + 1) {
                paint.setColor(xAxisColor);
            } else {
                paint.setColor(Color.LTGRAY);
            }

            canvas.drawLine(currentColX, yStart, currentColX, yEnd, paint);

            paint.setColor(xLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);

            // Line i takes label i - 1, so the check stays within the projected x labels.
            if (columnCounter <= entryBasket.getProjectedXLabels().size())
                canvas.drawText(String.valueOf(entryBasket.getProjectedXLabels().get(columnCounter - 1)), currentColX, yEnd + 32, paint);

            currentColX += columnWidth;

        }


        // Starts at the bottom border line and moves up one rowHeight per row.
        float currentRowY = yEnd;


        //Y Axis Labels, drawn from the bottom row upwards
        for (int rowCounter = entryBasket.getMaxYLabels(); rowCounter >= 1; rowCounter--) {

            // maxYLabels lines are drawn, from yEnd up to one row below yStart, and only the
            // bottom one, drawn first, takes yAxisColor. With 5 y labels, the lines sit at yEnd,
            // yEnd - rowHeight, and so on up to yEnd - 4 * rowHeight.
            if (rowCounter == entryBasket.getMaxYLabels()) {
                paint.setColor(yAxisColor);
            } else {
                paint.setColor(Color.LTGRAY);
            }

            canvas.drawLine(xStart, currentRowY, xEnd, currentRowY, paint);


            paint.setColor(yLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // The bottom line shows the last projected y label and the highest line shows the
            // first, so the list needs at least maxYLabels entries ordered from top to bottom. The
            // text is centered 20 px left of the grid, with its baseline 3 px below the line.
            canvas.drawText(String.valueOf(entryBasket.getProjectedYLabels().get(rowCounter - 1)), borderLeft - 20, currentRowY + 3, paint);


            currentRowY -= rowHeight;
        }

        //Paint Pulse data
        paint.setStyle(Paint.Style.STROKE);

        // wallPath is kept between draws, so it is cleared first; otherwise this frame's points
        // would be appended to the previous polyline.
        wallPath.reset();
        for (int i = 0; i < entryBasket.getBaseDataPulse().size(); i++) {

            // Maps the value onto 0..1 across min to min + range; a value equal to min gives 0.
            float normalizedYFactor = (entryBasket.getBaseDataPulse().get(i).getY() - entryBasket.getMin()) / entryBasket.getRange();
            float normalizedXFactor = entryBasket.getBaseDataPulse().get(i).getX() / entryBasket.getMaxXLabels();


            // Canvas y grows downward, so the scaled factor is subtracted from h. A value equal to
            // min lands on yEnd; with min 40 and range 160, a value of 200 gives factor 1 and
            // lands on borderTop.
            float y = h - (normalizedYFactor * h) + borderTop;
            // An x equal to maxXLabels lands at borderLeft + w, which is the right frame line.
            float x = borderLeft + (normalizedXFactor * w);


            // The dot fills a square of side 2 * dotRadius centered on the point.
            dot.setBounds((int) x - dotRadius, (int) y - dotRadius, (int) x + dotRadius, (int) y + dotRadius);
            dot.draw(canvas);

            // The first point starts the path and each later one extends it, so the line follows
            // the basket's list order rather than x order.
            if (i == 0) {
                wallPath.moveTo(x, y);
            } else {
                wallPath.lineTo(x, y);
            }
        }

        // The path is stroked once after the loop, so the connecting line is drawn over the dots.
        canvas.drawPath(wallPath, paint);

        //Paint BP data
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < entryBasket.getBaseDataBp().size(); i++) {

            float normalizedYFactorBottom = (entryBasket.getBaseDataBp().get(i).getyBottom() - entryBasket.getMin()) / entryBasket.getRange();

            float normalizedYFactorTop = (entryBasket.getBaseDataBp().get(i).getyTop() - entryBasket.getMin()) / entryBasket.getRange();

            float normalizedXFactor = entryBasket.getBaseDataBp().get(i).getX() / entryBasket.getMaxXLabels();


            float yBottom = h - (normalizedYFactorBottom * h) + borderTop;
            // Both ends are mapped like pulse values, so a larger yTop value gives a smaller pixel
            // y and places the top arrow above the bottom one.
            float yTop = h - (normalizedYFactorTop * h) + borderTop;
            float x = borderLeft + (normalizedXFactor * w);

            // The shaft is inset 8 px at each end.
            canvas.drawLine(x, yTop + 8, x, yBottom - 8, paint);

            // The top arrow spans 2 * arrowSize downward from yTop, and the bottom arrow spans 2 *
            // arrowSize upward to yBottom, so both sit between the two readings.
            arrowTop.setBounds((int) x - arrowSize, (int) yTop, (int) x + arrowSize, (int) yTop + (arrowSize * 2));
            arrowTop.draw(canvas);

            arrowBottom.setBounds((int) x - arrowSize, (int) yBottom - (arrowSize * 2), (int) x + arrowSize, (int) yBottom);
            arrowBottom.draw(canvas);
        }

        // Reset drops the stroke style and width so the axis titles draw as filled text.
        paint.reset();


        //Paint major X axis label
        paint.setAntiAlias(true);
        paint.setColor(xAxisColor);
        // The title is centered under the plot, 60 px below the bottom border, which puts it below
        // the x value labels at 32 px.
        float xMajorLabelXCoordinate = borderLeft + (w / 2);
        float xMajorLabelYCoordinate = yEnd + 60;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(xAxisColor);

        // Title text is 5 larger than defaultTextSize, the size used for the value labels.
        paint.setTextSize(defaultTextSize + 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xAxisLabel, xMajorLabelXCoordinate, xMajorLabelYCoordinate, paint);
        paint.setTextAlign(Paint.Align.LEFT);


        // The anchor sits h / 2 plus four rows down from the top edge and 40 px left of the grid.
        // With h 400 and 5 y labels, rowHeight is 80 and the anchor y is 520.
        float yMajorLabelYCoordinate = h / 2 + (rowHeight * 4);
        float yMajorLabelXCoordinate = borderLeft - textSize * 8;

        // Rotating by -90 degrees around the anchor makes the left-aligned title run upward from
        // that point; the rotation stays on the canvas, and nothing is drawn after it.
        canvas.rotate(-90, yMajorLabelXCoordinate, yMajorLabelYCoordinate);

        canvas.drawText(yAxisLabel, yMajorLabelXCoordinate, yMajorLabelYCoordinate, paint);


    }

    /**
     * onDraw reads whichever basket is set when it runs, and divides by its label counts and
     * range.
     */
    public void setData(EntryLineArrowBasket entryBasket) {
        this.entryBasket = entryBasket;
    }
}
