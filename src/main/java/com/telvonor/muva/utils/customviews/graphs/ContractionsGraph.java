/*
 * Draws a bar chart of ContractionsBarBasket entries on a grid. Each entry becomes a bar half a
 * column wide, with its x snapped to a half column and its height proportional to its y. The bar
 * is filled with a crop of one of three pattern bitmaps chosen by the entry's range, outlined in
 * black, and marked with a small circle at its unsnapped x on the bottom line. init reads colours,
 * borders and titles from XML and sets up a default basket with 25 columns. setData and the
 * setters only store values, which onDraw uses on its next pass.
 */
package com.telvonor.muva.utils.customviews.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.telvonor.muva.R;
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.utils.customviews.graphs.datastructures.ContractionsBarBasket;

public class ContractionsGraph extends View {

    /**
     * Replaced by setData; onDraw reads label counts, projected labels and entries from it on
     * every draw.
     */
    private ContractionsBarBasket entryBasket;
    private Paint paint;
    private float labelsMajorTextSize, labelMinorTextSize;
    /**
     * Built in init from the three fill resources; onDraw crops freshly decoded bitmaps instead of
     * using these.
     */
    private Bitmap dots, black, stripes;
    private float defaultTextSize;
    private float borderBottom;
    private float borderRight;
    private float borderLeft;
    private float borderTop;
    private String xAxisLabel;
    private String yAxisLabel;
    private int xAxisColor;
    private int xAxisInnerColor;
    private int yAxisColor;
    private int yAxisInnerColor;
    private int xLabelColor;
    private int yLabelColor;

    /**
     * Only the two inflation constructors exist, and both run init with the XML attribute set.
     */
    public ContractionsGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ContractionsGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Reads the same colored_line_graph attributes as CDGraph, but with real defaults: black
        // axes and labels, light grey inner lines, and a 50 px top border.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.colored_line_graph);
        xLabelColor = a.getInt(R.styleable.colored_line_graph_x_label_text_color, Color.BLACK);
        yLabelColor = a.getInt(R.styleable.colored_line_graph_y_label_text_color, Color.BLACK);
        defaultTextSize = a.getFloat(R.styleable.colored_line_graph_default_text_size, 10);
        borderBottom = a.getFloat(R.styleable.colored_line_graph_graph_border_bottom, 50);
        borderRight = a.getFloat(R.styleable.colored_line_graph_graph_border_right, 50);
        borderLeft = a.getFloat(R.styleable.colored_line_graph_graph_border_left, 50);
        borderTop = a.getFloat(R.styleable.colored_line_graph_graph_border_top, 50);
        xAxisLabel = a.getString(R.styleable.colored_line_graph_x_label_text);
        yAxisLabel = a.getString(R.styleable.colored_line_graph_y_label_text);

        xAxisColor = a.getInt(R.styleable.colored_line_graph_x_axis_color, Color.BLACK);
        xAxisInnerColor = a.getInt(R.styleable.colored_line_graph_x_axis_inner_line_color, Color.LTGRAY);
        yAxisColor = a.getInt(R.styleable.colored_line_graph_y_axis_color, Color.BLACK);
        yAxisInnerColor = a.getInt(R.styleable.colored_line_graph_y_axis_inner_line_color, Color.LTGRAY);

        a.recycle();


        labelsMajorTextSize = 25;
        labelMinorTextSize = 15;
        paint = new Paint();

        // Default basket with 25 x columns so that onDraw can run before setData is called.
        entryBasket = new ContractionsBarBasket();
        entryBasket.setMaxXLabels(25);

        dots = Bitmap.createBitmap(getDotsBitMap());
        stripes = Bitmap.createBitmap(getStripesBitMap());
        black = Bitmap.createBitmap(getBlack());
    }


    /**
     * Draws the grid with tick labels first, then one bar per entry, then the two axis titles; the
     * bars are drawn after the grid so they cover its inner lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);

        // getting width and height
        float width = getWidth();
        float height = getHeight();


        // getting rows height and columns width
        float displayableWidth = width - (borderLeft + borderRight);
        // Columns and rows come from the basket's max label counts; each bar later takes half a
        // column.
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

            // getMaxXLabels + 1 vertical lines are drawn so both borders are included: the borders
            // in yAxisColor, the inner lines in yAxisInnerColor.
            if (i == 1 || i == entryBasket.getMaxXLabels() + 1) {
                paint.setColor(yAxisColor);
            } else {
                paint.setColor(yAxisInnerColor);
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
        paint.setTextSize(defaultTextSize);
        Log.d("PATT: ", entryBasket.getProjectedYLabels().toString());
        float y = displayableYStop;

        // drawing the HORIZONTAL LINES and LABELS
        for (int i = entryBasket.getMaxYLabels(); i >= 1; i--) {

            // drawing the lines
            if (i == entryBasket.getMaxYLabels()) {
                paint.setColor(xAxisColor);
            } else {
                paint.setColor(xAxisInnerColor);
            }
            // The lines start at the bottom and move up for getMaxYLabels passes, so only the
            // bottom one takes xAxisColor and none is drawn at borderTop.
            canvas.drawLine(displayableXStart, y, displayableXStop, y, paint);

            // drawing the labels
            paint.setColor(yLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // Line i shows projected y label i - 1, so that list must hold at least getMaxYLabels
            // entries.
            canvas.drawText(String.valueOf(entryBasket.getProjectedYLabels().get(i - 1)), displayableXStart - 15, y + 3, paint);
            y -= displayableRowHeight;
        }

        // Bars start at an x snapped to a whole or half column and are half a column wide: a bar
        // at x.0 fills the left half of column x, and one at x.5 fills the right half.
        float halfColumnWidth = displayableColumnWidth / 2;
        for (int i = 0; i < entryBasket.getBaseData().size(); i++) {
            // Height is the entry's y as a fraction of getMaxYLabels, times the plot height. x is
            // snapped by getEstimatedX first: x 7.6 becomes 7.5, and with 25 columns over 500 px
            // and borderLeft 50 the bar starts at 50 + 500 * 0.3 = 200.
            float displayableNoteYPercentage = entryBasket.getBaseData().get(i).getY() / entryBasket.getMaxYLabels();
            float displayableNoteCurrentY = displayableHeight * displayableNoteYPercentage;
            float displayableNoteXPercentage = getEstimatedX(entryBasket.getBaseData().get(i).getX()) / entryBasket.getMaxXLabels();
            float displayableNoteCurrentX = displayableWidth * displayableNoteXPercentage;
            float currentX = displayableNoteCurrentX + borderLeft;
            Bitmap image;
            // A failed crop throws; the catch skips that bar's fill and circle but still lets the
            // outlines below be drawn, so one bad entry does not stop onDraw.
            try {
                // bar fill pattern depends on the entry's range
                switch (entryBasket.getBaseData().get(i).getRange()) {
                    case Contraction.BELOW_20:
                        // Each case decodes the resource again and crops its top-left corner to
                        // the bar size. The +1 keeps the height positive for a zero entry, since
                        // createBitmap rejects a zero size or a crop larger than the source.
                        image = Bitmap.createBitmap(getDotsBitMap(), 0, 0, (int) halfColumnWidth, (int) displayableNoteCurrentY + 1);
                        break;
                    case Contraction.BETWEEN_20_AND_40:
                        image = Bitmap.createBitmap(getStripesBitMap(), 0, 0, (int) halfColumnWidth, (int) displayableNoteCurrentY + 1);
                        break;
                    default:
                        image = Bitmap.createBitmap(getBlack(), 0, 0, (int) halfColumnWidth, (int) displayableNoteCurrentY + 1);
                        break;
                }

                // The fill image is placed with its top at the bar's top, so it reaches down to
                // the bottom line.
                canvas.drawBitmap(image, (int) currentX, (int) displayableYStop - displayableNoteCurrentY, paint);
                paint.setColor(getResources().getColor(R.color.notes));
                // The circle uses the raw, unsnapped x, so it marks where in the column the entry
                // fell, with radius 3 on the bottom line.
                canvas.drawCircle(entryBasket.getBaseData().get(i).getX() / entryBasket.getMaxXLabels() * displayableWidth + borderLeft, (int) displayableYStop, 3, paint);
                paint.setColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Three lines outline the bar's top and both sides; the bottom grid line serves as its
            // base.
            canvas.drawLine(currentX, displayableYStop - displayableNoteCurrentY, currentX + halfColumnWidth, displayableYStop - displayableNoteCurrentY, paint);
            canvas.drawLine(currentX, displayableYStop - displayableNoteCurrentY, currentX, displayableYStop, paint);
            canvas.drawLine(currentX + halfColumnWidth, displayableYStop - displayableNoteCurrentY, currentX + halfColumnWidth, displayableYStop, paint);

        }

        // paint.reset restores the default black paint; the x title is centred 60 px under the
        // plot at defaultTextSize + 5.
        float xMajorLabelXCoordinate = displayableWidth / 2 + borderLeft;
        float xMajorLabelYCoordinate = displayableYStop + 60;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(defaultTextSize + 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xAxisLabel, xMajorLabelXCoordinate, xMajorLabelYCoordinate, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // The y title is rotated -90 degrees about a point half a column left of the plot, so its
        // text starts there and runs upward without being centred on the axis.
        float yMajorLabelYCoordinate = displayableHeight;
        float yMajorLabelXCoordinate = borderLeft - displayableColumnWidth / 2;
        canvas.rotate(-90.0f, yMajorLabelXCoordinate, yMajorLabelYCoordinate);
        canvas.drawText(yAxisLabel, yMajorLabelXCoordinate, yMajorLabelYCoordinate, paint);

    }

    /**
     * Rounds down to the nearest half using the first decimal digit: 3.7 gives 3.5 and 3.49 gives
     * 3.0. For a negative x the digit is negative, so -1.6 gives -1.
     */
    private float getEstimatedX(float xCoord) {
        float estimatedX;
        float decimalPart = (xCoord - (int) xCoord);
        float dec = (int) (decimalPart * 10);
        if (dec >= 5) {
            estimatedX = (float) ((int) xCoord + 0.5);
        } else {
            estimatedX = (int) xCoord;
        }
        return estimatedX;
    }

    /**
     * The three decoders differ only in their resource. Setting inDensity to the screen density
     * makes the decode unscaled, so each pattern keeps its pixel size, and a bar larger than the
     * image makes the crop throw.
     */
    private Bitmap getDotsBitMap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inDensity = metrics.densityDpi;
        return BitmapFactory.decodeResource(getResources(), R.drawable.dots, options);
    }

    private Bitmap getStripesBitMap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inDensity = metrics.densityDpi;
        return BitmapFactory.decodeResource(getResources(), R.drawable.stripes, options);
    }

    private Bitmap getBlack() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inDensity = metrics.densityDpi;
        return BitmapFactory.decodeResource(getResources(), R.drawable.black, options);
    }


    /**
     * Only stores the basket; a redraw needs invalidate from the caller.
     */
    public void setData(ContractionsBarBasket basket) {
        this.entryBasket = basket;
    }

    /**
     * These accessors only return or assign a field and none of them triggers a redraw; new values
     * apply on the next onDraw.
     */
    public int getxAxisColor() {
        return xAxisColor;
    }

    public void setxAxisColor(int xAxisColor) {
        this.xAxisColor = xAxisColor;
    }

    public int getxAxisInnerColor() {
        return xAxisInnerColor;
    }

    public void setxAxisInnerColor(int xAxisInnerColor) {
        this.xAxisInnerColor = xAxisInnerColor;
    }

    public int getyAxisColor() {
        return yAxisColor;
    }

    public void setyAxisColor(int yAxisColor) {
        this.yAxisColor = yAxisColor;
    }

    public void setyAxisInnerColor(int yAxisInnerColor) {
        this.yAxisInnerColor = yAxisInnerColor;
    }

    public void setBorderLeft(float borderLeft) {
        this.borderLeft = borderLeft;
    }

    public void setBorderTop(float borderTop) {
        this.borderTop = borderTop;
    }

    public void setBorderRight(float borderRight) {
        this.borderRight = borderRight;
    }

    public void setBorderBottom(float borderBottom) {
        this.borderBottom = borderBottom;
    }

    public void setxLabelColor(int xLabelColor) {
        this.xLabelColor = xLabelColor;
    }

    public void setyLabelColor(int yLabelColor) {
        this.yLabelColor = yLabelColor;
    }

    public void setxAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    public void setyAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }

    public void setLabelsMajorTextSize(float labelsMajorTextSize) {
        this.labelsMajorTextSize = labelsMajorTextSize;
    }

    public void setLabelMinorTextSize(float labelMinorTextSize) {
        this.labelMinorTextSize = labelMinorTextSize;
    }
}
