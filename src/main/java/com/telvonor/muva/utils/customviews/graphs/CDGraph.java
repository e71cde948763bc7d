/*
 * Draws a grid chart with three filled bands and two point series, each series marked by its own
 * drawable at every point and joined in list order by a polyline. init reads all styling from XML
 * attributes once, and setData swaps in the EntryLineBasket. That basket's label counts, projected
 * labels and point lists drive every coordinate in onDraw. Each point is divided by the basket's
 * max x and y label counts and scaled into the area left inside the four borders. The two Path
 * fields are reused from frame to frame and reset around each use.
 */
package com.telvonor.muva.utils.customviews.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvonor.muva.R;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineBasket;

public class CDGraph extends View {

    /**
     * Reused for all three shaded bands and then for the cross-marked series; it is reset after
     * each drawPath so the shapes never join.
     */
    Path cervicalDilatation;
    /**
     * Holds the dot-marked series; onDraw resets it just before filling it, which drops the
     * previous frame's points.
     */
    Path descentOfTheHead;
    private Settings settings;
    private EntryLineBasket entryBasket;
    private Paint paint;

    // customizable attributes
    private Drawable dot;
    private Drawable cross;
    /**
     * Half the side of the square each marker drawable is stretched into, in pixels.
     */
    private int dotRadius;
    private int colorA;
    private int colorB;
    private int colorC;
    private boolean showColor;
    private int xSize;
    private boolean showSideGuide;
    private int xAxisInnerColor;
    private int xAxisColor;
    private int yAxisInnerColor;
    private int yAxisColor;
    private int xLabelColor;
    private int yLabelColor;
    private float defaultTextSize;
    private float borderBottom;
    private float borderRight;
    private float borderLeft;
    private float borderTop;
    private int xAxisLabelTextSize;
    private int xAxisValueTextSize;
    private int yAxisLabelTextSize;
    private int yAxisValueTextSize;
    private String xAxisLabel;
    private String yAxisLabel;

    /**
     * Scratch rectangle that getTextBounds fills in each draw to measure the y-axis title, so
     * onDraw does not allocate one.
     */
    private Rect textBounds;
    /**
     * start and end serve only to compute textAngle, which onDraw logs.
     */
    private Point start;
    private Point end;
    private double textAngle;

    /**
     * Only the two inflation constructors exist, and both go through init, so the view is built
     * from XML with the colored_line_graph attributes.
     */
    public CDGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

    }

    public CDGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Reads the same styleable as ContractionsGraph, but every colour attribute here falls
        // back to the integer 1 when absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.colored_line_graph);
        // getDrawable returns null when the attribute is missing, and onDraw calls setBounds on
        // dot and cross whenever the basket has points, so both image attributes must be set.
        dot = a.getDrawable(R.styleable.colored_line_graph_dot_image);
        cross = a.getDrawable(R.styleable.colored_line_graph_cross_image);
        // The float attribute is cast to int, so 4.7 becomes a radius of 4.
        dotRadius = (int) a.getFloat(R.styleable.colored_line_graph_dot_radius, 1);
        colorA = a.getInt(R.styleable.colored_line_graph_color_a, 1);
        colorB = a.getInt(R.styleable.colored_line_graph_color_b, 1);
        colorC = a.getInt(R.styleable.colored_line_graph_color_c, 1);
        xLabelColor = a.getInt(R.styleable.colored_line_graph_x_label_text_color, 1);
        yLabelColor = a.getInt(R.styleable.colored_line_graph_y_label_text_color, 1);
        xSize = a.getInt(R.styleable.colored_line_graph_x_size, 1);
        showSideGuide = a.getBoolean(R.styleable.colored_line_graph_show_side_guide, true);
        showColor = a.getBoolean(R.styleable.colored_line_graph_show_color, true);
        xAxisColor = a.getInt(R.styleable.colored_line_graph_x_axis_color, 1);
        xAxisInnerColor = a.getInt(R.styleable.colored_line_graph_x_axis_inner_line_color, 1);
        yAxisColor = a.getInt(R.styleable.colored_line_graph_y_axis_color, 1);
        yAxisInnerColor = a.getInt(R.styleable.colored_line_graph_y_axis_inner_line_color, 1);
        xAxisLabelTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_x_axis_label_text_size, 1);
        xAxisValueTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_x_axis_value_text_size, 1);
        yAxisLabelTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_y_axis_label_text_size, 1);
        yAxisValueTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_y_axis_value_text_size, 1);
        defaultTextSize = a.getFloat(R.styleable.colored_line_graph_default_text_size, 10);
        borderBottom = a.getFloat(R.styleable.colored_line_graph_graph_border_bottom, 50);
        borderRight = a.getFloat(R.styleable.colored_line_graph_graph_border_right, 50);
        borderLeft = a.getFloat(R.styleable.colored_line_graph_graph_border_left, 50);
        // Unlike the other borders, the top defaults to 0, so the plot area and the first band
        // start at the view's top edge unless this attribute is set.
        borderTop = a.getFloat(R.styleable.colored_line_graph_graph_border_top, 0);
        xAxisLabel = a.getString(R.styleable.colored_line_graph_x_label_text);
        yAxisLabel = a.getString(R.styleable.colored_line_graph_y_label_text);

        // Recycling hands the TypedArray back to the framework, so every attribute must be read
        // above this line.
        a.recycle();

        paint = new Paint();
        cervicalDilatation = new Path();
        descentOfTheHead = new Path();
        // Default basket so that onDraw has label counts and lists before setData supplies real
        // data.
        entryBasket = new EntryLineBasket(12, 10);
        settings = new Settings(getContext());
        textBounds = new Rect();

        start = new Point();
        end = new Point();
    }

    /**
     * Draws in a fixed order: grid and tick labels, the three filled bands, the two series, then
     * the axis titles. Each step paints over the earlier ones, so drawing the bands after the
     * series would hide the series lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);

        // getting width and height
        float width = getWidth();
        float height = getHeight();

        // getting rows height and columns width
        float displayableWidth = width - (borderLeft + borderRight);
        // The plot is split into getMaxXLabels columns and getMaxYLabels rows. The same counts
        // divide each point's x and y below, so a point whose x equals getMaxXLabels lands on the
        // right border.
        float displayableColumnWidth = displayableWidth / entryBasket.getMaxXLabels();
        float displayableYStart = borderTop;
        float displayableYStop = height - borderBottom;
        float displayableHeight = (height - (borderTop + borderBottom));
        float displayableRowHeight = displayableHeight / entryBasket.getMaxYLabels();
        float displayableXStart = borderLeft;
        float displayableXStop = width - borderRight;
        float x = borderLeft;

        paint.setTextSize(defaultTextSize);

        // drawing the VERTICAL LINES
        for (int i = 1; i <= entryBasket.getMaxXLabels() + 1; i++) {

            // The loop draws getMaxXLabels + 1 lines so both borders are included; the first and
            // last take xAxisColor and the inner ones light grey.
            if(i == 1 || i == entryBasket.getMaxXLabels() + 1){
                paint.setColor(xAxisColor);
            }else{
                paint.setColor(Color.LTGRAY);
            }
            canvas.drawLine(x, displayableYStart, x, displayableYStop, paint);
            paint.setColor(xLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // Line i takes label i - 1, so the check stays within the projected x labels.
            if (i <= entryBasket.getProjectedXLabels().size())
                canvas.drawText(String.valueOf(entryBasket.getProjectedXLabels().get(i - 1)), x, displayableYStop + 32, paint);
            x += displayableColumnWidth;
        }

        // LABELS
        float y = displayableYStop;

        // drawing the HORIZONTAL LINES and LABELS
        for (int i = entryBasket.getMaxYLabels(); i >= 1; i--) {

            // drawing the lines
            if(i == entryBasket.getMaxYLabels())
                paint.setColor(yAxisColor);
            else
                paint.setColor(Color.LTGRAY);
            // The loop starts at the bottom and moves up one row per pass for getMaxYLabels
            // passes. The bottom line therefore gets yAxisColor, and no line is drawn along the
            // top border at borderTop.
            canvas.drawLine(displayableXStart, y, displayableXStop, y, paint);

            // drawing the labels
            paint.setColor(yLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // Line i shows projected y label i - 1, so the bottom line shows the last label, and
            // getProjectedYLabels must hold at least getMaxYLabels entries. The text is centred 15
            // px left of the plot and shifted 3 px down.
            canvas.drawText(String.valueOf(entryBasket.getProjectedYLabels().get(i - 1)), displayableXStart - 15, y + 3, paint);
            y -= displayableRowHeight;
        }

        // shaded areas
        paint.setStyle(Paint.Style.FILL);
        // The bands sit at fixed multiples of the column and row size, whatever the basket's
        // counts; the third reaches the right border only when getMaxXLabels is 12.
        paint.setColor(colorA);

        // first area
        cervicalDilatation.moveTo(borderLeft, borderTop);
        // First band: the triangle between the top-left corner, a point 6 rows down the left
        // border, and a point 6 columns along the top border.
        cervicalDilatation.lineTo(borderLeft, borderTop + displayableRowHeight * 6);
        cervicalDilatation.lineTo(borderLeft + displayableColumnWidth * 6, borderTop);
        cervicalDilatation.lineTo(borderLeft, borderTop);
        canvas.drawPath(cervicalDilatation, paint);
        cervicalDilatation.reset();

        // second area
        paint.setColor(colorB);
        // Second band: from 6 rows down on the left border, along that row to column 4, up to
        // column 10 on the top border, then back to column 6, sharing the first band's slanted
        // edge.
        cervicalDilatation.moveTo(borderLeft, borderTop + displayableRowHeight * 6);
        cervicalDilatation.lineTo(borderLeft + 4 * displayableColumnWidth, borderTop + displayableRowHeight * 6);
        cervicalDilatation.lineTo(borderLeft + 10 * displayableColumnWidth, borderTop);
        cervicalDilatation.lineTo(borderLeft + 6 * displayableColumnWidth, borderTop);
        cervicalDilatation.lineTo(borderLeft, borderTop + displayableRowHeight * 6);
        canvas.drawPath(cervicalDilatation, paint);
        cervicalDilatation.reset();

        // third area
        paint.setColor(colorC);
        // Third band: from column 4 on the 6-row line across to column 12, up to the top border,
        // then back to column 10, sharing the second band's slanted edge.
        cervicalDilatation.moveTo(borderLeft + 4 * displayableColumnWidth, borderTop + displayableRowHeight * 6);
        cervicalDilatation.lineTo(borderLeft + 12 * displayableColumnWidth, borderTop + displayableRowHeight * 6);
        cervicalDilatation.lineTo(borderLeft + 12 * displayableColumnWidth, borderTop);
        cervicalDilatation.lineTo(borderLeft + 10 * displayableColumnWidth, borderTop);
        cervicalDilatation.lineTo(borderLeft + 4 * displayableColumnWidth, borderTop + displayableRowHeight * 6);
        canvas.drawPath(cervicalDilatation, paint);
        cervicalDilatation.reset();

        // reset clears the FILL style and band colour, so the series below are stroked 1.5 px
        // lines rather than filled shapes.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(xAxisColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);

        // drawing cervical dilatation data
        for (int i = 0; i < entryBasket.getBaseDataCD().size(); i++) {
            // Each coordinate becomes a fraction of its axis and is scaled into the plot area. y
            // is flipped because canvas y grows downward: a y1 of 0.4 in a 400 px area with
            // borderTop 0 gives 400 - 160 = 240.
            float y1 = entryBasket.getBaseDataCD().get(i).getY() / entryBasket.getMaxYLabels();
            float x1 = entryBasket.getBaseDataCD().get(i).getX() / entryBasket.getMaxXLabels();
            float stopY1 = displayableHeight - displayableHeight * y1 + borderTop;
            float stopX1 = borderLeft + displayableWidth * x1;

            // Centres a square of side 2 * dotRadius on the point; the int casts drop the
            // fractional pixel of the centre.
            cross.setBounds((int) stopX1 - dotRadius, (int) stopY1 - dotRadius, (int) stopX1 + dotRadius, (int) stopY1 + dotRadius);
            cross.draw(canvas);

            // The first point starts the path and each later one extends it; an empty list leaves
            // the path empty, so nothing is stroked.
            if (i == 0)
                cervicalDilatation.moveTo(stopX1, stopY1);
            else
                cervicalDilatation.lineTo(stopX1, stopY1);

        }

        canvas.drawPath(cervicalDilatation, paint);
        cervicalDilatation.reset();

        descentOfTheHead.reset();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(xAxisColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);

        // drawing descent of the head data
        for (int i = 0; i < entryBasket.getBaseDataDOTH().size(); i++) {
            float y1 = entryBasket.getBaseDataDOTH().get(i).getY() / entryBasket.getMaxYLabels();
            float x1 = entryBasket.getBaseDataDOTH().get(i).getX() / entryBasket.getMaxXLabels();
            float stopY1 = displayableHeight - displayableHeight * y1 + borderTop;
            float stopX1 = borderLeft + displayableWidth * x1;

            dot.setBounds((int) stopX1 - dotRadius, (int) stopY1 - dotRadius, (int) stopX1 + dotRadius, (int) stopY1 + dotRadius);
            dot.draw(canvas);

            if (i == 0)
                descentOfTheHead.moveTo(stopX1, stopY1);
            else
                descentOfTheHead.lineTo(stopX1, stopY1);

        }

        canvas.drawPath(descentOfTheHead, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(xAxisColor);

        // The x-axis title is centred under the plot, 60 px below its bottom edge, 3 px larger
        // than the tick labels. drawText needs xAxisLabel to be non-null.
        float xMajorLabelXCoordinate = displayableWidth / 2 + borderLeft;
        float xMajorLabelYCoordinate = displayableYStop + 60;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(xAxisColor);
        paint.setTextSize(defaultTextSize + 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xAxisLabel, xMajorLabelXCoordinate, xMajorLabelYCoordinate, paint);
        paint.setTextAlign(Paint.Align.LEFT);


        // start is the top end of the first band's slanted edge. end lies on the left border 6
        // rows down, measured from the view's top rather than from borderTop, so the two match the
        // band only while borderTop is 0.
        start.x = (int) (borderLeft + 6 * displayableColumnWidth);
        start.y = (int) (borderTop);

        end.x = (int) (borderLeft);
        end.y = (int) (displayableRowHeight * 6);

        textAngle = UniversalMethods.getAngle(end, start);

        L.d("BOUNDS:: start: " + start.toString() + "\nend: " + end.toString() + "\nangle: " + textAngle);


        // Rotating -90 degrees about a point half a column left of the plot and displayableHeight
        // down makes the text run upward from there. This rotation is the last step, so nothing
        // else in onDraw is drawn rotated.
        float yMajorLabelYCoordinate = displayableHeight;
        float yMajorLabelXCoordinate = borderLeft - displayableColumnWidth / 2;
        canvas.rotate(-90.0f, yMajorLabelXCoordinate, yMajorLabelYCoordinate);
        paint.getTextBounds(yAxisLabel, 0, yAxisLabel.length(), textBounds);
        // Moves the start along the rotated baseline by half the leftover height so the title is
        // centred on displayableHeight. For example, a height of 400 and a text width of 100 give
        // an offset of 150. yAxisLabel must be non-null for length().
        float textY = displayableHeight / 2 - textBounds.right / 2;
        canvas.drawText(yAxisLabel, yMajorLabelXCoordinate + textY, yMajorLabelYCoordinate, paint);
    }




    /**
     * Only stores the basket, without calling invalidate; onDraw reads it directly, so the new
     * data appears on the next draw.
     */
    public void setData(EntryLineBasket basket) {
        entryBasket = basket;
    }
}
