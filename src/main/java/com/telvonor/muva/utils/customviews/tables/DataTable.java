/*
 * Draws a ruled table on a canvas, with its row count, colors, text size, margins and table type
 * taken from XML attributes, and its column count and cell text taken from an EntryBasket. init
 * reads the attributes once and builds a default 12-hour basket. setData swaps in the caller's
 * basket. Each draw pass lays out equal columns, then draws vertical lines, row labels, hour
 * numbers, times and the cell values for the table type, and finally the horizontal lines. The
 * basket is shared with the caller, and draw overwrites its row count with this view's own value
 * on every pass.
 */
package com.telvonor.muva.utils.customviews.tables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvonor.muva.R;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.customviews.tables.datastructures.EntryBasket;

public class DataTable extends View {

    /**
     * Margin labels: on a three-row table row1Name to row3Name label rows one to three, and on a
     * four-row table row4Name labels the top row and the others shift down one.
     */
    private String row1Name;
    private String row2Name;
    private String row3Name;
    private String row4Name;
    private int innerLinerColor;
    private int outerLineColor;
    /**
     * Picks which basket maps fill the cells (0 to 4); any other value draws only the grid,
     * labels, hour numbers and times.
     */
    private int tableType;
    /**
     * Defaults to 3 and is pushed into the basket before every draw, so it wins over any row count
     * the caller set.
     */
    private int rowNumber;
    private float rowHeight;
    private float textSize;
    private Paint paint;
    /**
     * Margins around the grid in canvas pixels, read from the colored_line_graph attribute set
     * with a default of 50 each.
     */
    private float borderBottom;
    private float borderRight;
    private float borderLeft;
    private float borderTop;

    private EntryBasket entryBasket;

    public DataTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DataTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.data_table_attr);
        row1Name = typedArray.getString(R.styleable.data_table_attr_row_1_name);
        row2Name = typedArray.getString(R.styleable.data_table_attr_row_2_name);
        row3Name = typedArray.getString(R.styleable.data_table_attr_row_3_name);
        row4Name = typedArray.getString(R.styleable.data_table_attr_row_4_name);
        innerLinerColor = typedArray.getColor(R.styleable.data_table_attr_inner_line_color, Color.LTGRAY);
        outerLineColor = typedArray.getColor(R.styleable.data_table_attr_outer_line_color, Color.BLACK);
        tableType = typedArray.getInt(R.styleable.data_table_attr_table_type, 0);
        rowNumber = typedArray.getInt(R.styleable.data_table_attr_row_count, 3);
        rowHeight = typedArray.getFloat(R.styleable.data_table_attr_row_height, 30f);
        textSize = typedArray.getFloat(R.styleable.data_table_attr_table_text_size, 15f);

        // The border values live in a second styleable, so a second TypedArray is needed; both are
        // recycled only after every read is done.
        TypedArray typedArray2 = getContext().obtainStyledAttributes(attrs,R.styleable.colored_line_graph);
        borderBottom = typedArray2.getFloat(R.styleable.colored_line_graph_graph_border_bottom, 50f);
        borderRight = typedArray2.getFloat(R.styleable.colored_line_graph_graph_border_right, 50f);
        borderLeft = typedArray2.getFloat(R.styleable.colored_line_graph_graph_border_left, 50f);
        borderTop = typedArray2.getFloat(R.styleable.colored_line_graph_graph_border_top, 50f);

        typedArray.recycle();
        typedArray2.recycle();

        paint = new Paint();
        // A default basket lets draw lay out 12 empty columns before setData is ever called.
        entryBasket = new EntryBasket();
        entryBasket.setNumberOfHours(12);
        entryBasket.setNumberOfRows(rowNumber);

    }


    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);


        // The basket is null only after setData(null); a fresh basket keeps the layout maths below
        // working.
        if (entryBasket == null) {
            entryBasket = new EntryBasket();
            entryBasket.setNumberOfRows(rowNumber);
            entryBasket.setNumberOfHours(12);
            L.t(getContext(),"Could not find Data yet");
        }
        entryBasket.setNumberOfRows(rowNumber);

        float width = getWidth();
        float widthWithOutMargins = width - (borderLeft +borderRight);
        // Example: width 650 with 50 px borders gives 550 / 12 columns, about 45.8 px per column.
        // A zero hour count gives a float division by zero, not an exception.
        float columnWidth = widthWithOutMargins/ entryBasket.getNumberOfHours();
        float topMargin = borderTop;
        float leftMargin = borderLeft;
        float rightMargin = width - borderRight;
        float columnPosition = borderLeft;
        paint.setTextSize(textSize);
        // Lines and entries going down
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(textSize);
        // Runs hours + 1 times, because n columns need n + 1 vertical lines; only the first and
        // last lines use the outer color.
        for (int k = 1; k <= entryBasket.getNumberOfHours()+1;k++) {
            String listTracker = String.valueOf(k);
            if (k == 1 || k == entryBasket.getNumberOfHours() +1) {
                paint.setColor(outerLineColor);
            } else {
                paint.setColor(innerLinerColor);
            }


            //Vertical lines
            canvas.drawLine(columnPosition, topMargin, columnPosition, borderTop + (rowHeight * (entryBasket.getNumberOfRows() )), paint);
            // Text is always drawn in the outer color, whatever color the line just used.
            paint.setColor(outerLineColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // Half a column left of the current line; at k = 1 this centers the row labels in the
            // left margin (50 - 22.9 = 27.1 in the example above).
            float tempColumn = columnPosition - columnWidth/2;
            // Baselines sit a quarter row above each row's bottom edge. With top 50, height 30 and
            // 3 rows: F 42.5 (above the grid), S 72.5, T 102.5, Last 132.5, Ti 162.5 (below the
            // grid). With 4 rows every value moves down 30, so F becomes the top row.
            float rowPositionF = borderTop  + (rowHeight * (entryBasket.getNumberOfRows() -3)) -( rowHeight/4);
            float rowPositionS = borderTop  + (rowHeight * (entryBasket.getNumberOfRows() -2)) -( rowHeight/4);
            float rowPositionT = borderTop  + (rowHeight * (entryBasket.getNumberOfRows() -1)) -( rowHeight/4);
            float rowPositionLast = borderTop  + (rowHeight * entryBasket.getNumberOfRows()) -( rowHeight/4);
            float rowPositionTi = borderTop  + (rowHeight * (entryBasket.getNumberOfRows() + 1)) -( rowHeight/4);

            if (k == 1) { //First element
                if (rowNumber == 4) {
                    canvas.drawText(row4Name, tempColumn, rowPositionF, paint);

                }
                canvas.drawText(row1Name, tempColumn, rowPositionS, paint);
                canvas.drawText(row2Name, tempColumn, rowPositionT, paint);
                canvas.drawText(row3Name,  tempColumn, rowPositionLast, paint);
                // The TIME label goes on the line below the grid, level with the times drawn
                // further down.
                canvas.drawText("TIME    ",  tempColumn, rowPositionTi, paint);
            }

            // Hour numbers go in the last grid row, centered in column k. A 15-entry list allows k
            // from 1 to 12, and a list with fewer than 4 entries shows none.
            if (k < entryBasket.getEntries().size()-2) {
                canvas.drawText( String.valueOf(k), tempColumn + columnWidth, rowPositionLast, paint);
            }



            if (k < entryBasket.getEntries().size()) {
                // Times are centered on the vertical line itself rather than in a column, using
                // entry k-1 for line k. With 15 entries, all 13 lines get a time.
                canvas.drawText(String.valueOf(entryBasket.getEntries().get(k-1).getTime()), columnPosition, rowPositionTi, paint);
            }
            // From here tempColumn is the center of column k, where the cell values go.
            tempColumn = tempColumn + columnWidth;

            // Cell maps are keyed by the column number as a string, "1" for the first column.
            switch (tableType) {
                case 0:
                    if (entryBasket.getLiquorEntries().containsKey(listTracker)) {
                        canvas.drawText(entryBasket.getLiquorEntries().get(listTracker).getValue(), tempColumn, rowPositionS, paint);
                        // The moulding value is read whenever the liquor map holds the key, so
                        // both maps are expected to share their keys; the same holds for oxytocin
                        // and drops below.
                        canvas.drawText(entryBasket.getMouldingEntries().get(listTracker).getValue(), tempColumn, rowPositionT, paint);
                    }
                    break;
                case 1:
                    if (entryBasket.getOxytocinEntries().containsKey(listTracker)) {
                        canvas.drawText(entryBasket.getOxytocinEntries().get(listTracker).getValue(), tempColumn, rowPositionS, paint);
                        canvas.drawText(entryBasket.getDropsEntries().get(listTracker).getValue(), tempColumn, rowPositionT, paint);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (entryBasket.getTemperatureEntries().containsKey(String.valueOf(k))) {
                        canvas.drawText(entryBasket.getTemperatureEntries().get(String.valueOf(k)).getValue(),tempColumn,rowPositionT,paint);
                    }

                    break;
                case 4:
                    if (entryBasket.getProteinEntry().containsKey(String.valueOf(k))) {
                        // Protein uses the F baseline: the top row on a four-row table, but above
                        // the top border on a three-row one.
                        canvas.drawText(entryBasket.getProteinEntry().get(String.valueOf(k)).getValue(),tempColumn,rowPositionF,paint);
                    }
                    if (entryBasket.getVolumeEntry().containsKey(String.valueOf(k))) {
                        canvas.drawText(entryBasket.getVolumeEntry().get(String.valueOf(k)).getValue(),tempColumn,rowPositionT,paint);
                    }
                    if (entryBasket.getAcetoneEntry().containsKey(String.valueOf(k))) {
                        // An acetone value of "true" shows as Present, "false" as Absent, and any
                        // other string as an underscore.
                        if (entryBasket.getAcetoneEntry().get(String.valueOf(k)).getValue().equals("true")) {
                            canvas.drawText("Present",tempColumn,rowPositionS,paint);
                        } else if (entryBasket.getAcetoneEntry().get(String.valueOf(k)).getValue().equals("false")) {
                            canvas.drawText("Absent",tempColumn,rowPositionS,paint);
                        } else {
                            canvas.drawText("_",tempColumn,rowPositionS,paint);
                        }


                    }
                    break;
            }

            columnPosition = columnPosition + columnWidth;
        }

        float rowPostion = borderTop;
        // Runs rows + 1 times, drawing each horizontal line from the left to the right border, one
        // rowHeight apart.
        for (int k = 0; k <= entryBasket.getNumberOfRows(); k++) {
            if (k == 0 || k == entryBasket.getNumberOfRows()) {
                paint.setColor(outerLineColor);
            } else {
                paint.setColor(innerLinerColor);
            }
            canvas.drawLine(leftMargin, rowPostion, rightMargin, rowPostion, paint);
            paint.setColor(outerLineColor);
            rowPostion = rowPostion + rowHeight;
        }


    }

    /**
     * Stores the caller's basket as is; the next draw changes its row count, and this call does
     * not itself request a redraw.
     */
    public void setData(EntryBasket entryBasket) {
        this.entryBasket = entryBasket;

    }
}
