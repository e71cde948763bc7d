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
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.customviews.graphs.datastructures.Entry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineBasket;

/**
 * Draws a fetal heart rate chart: a grid of maxXLabels by maxYLabels cells, two horizontal danger
 * lines, optional shaded zones, and the FHR points joined by a path.
 */
public class FetalHeartRateGraph extends View {
	private Paint paint;
	private int xAxisColor;
	private int yAxisColor;
	private int xAxisInnerColor; //inner lines in x axis
	private int yAxisInnerColor; //inner lines in y axis
	private int xAxisLabelTextSize;
	private int yAxisLabelTextSize;
	private int xAxisValueTextSize;
	private int yAxisValueTextSize;
	private float borderLeft;
	private float borderRight;
	private float borderBottom;
	private float borderTop;
	private float defaultTextSize;
	private int yLabelColor;
	private int xLabelColor;
	private EntryLineBasket entryBasket;
	private String xAxisLabel;
	private String yAxisLabel;
	private Path wallPath;
	private int dotRadius;
	private Drawable dot;
	private Drawable arrowTop;
	private Drawable arrowBottom;
	private Settings settings;

	public FetalHeartRateGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FetalHeartRateGraph(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Reads the colored_line_graph attributes, then sets up a default basket of 12 by 12 divisions
	 * over 80 to 200, so the view can draw before setData is called.
	 */
	private void init(AttributeSet attrs) {

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.colored_line_graph);
		dot = a.getDrawable(R.styleable.colored_line_graph_dot_image);
		// The radius is read as a float and truncated to whole pixels because it is used in
		// integer setBounds.
		dotRadius = (int) a.getFloat(R.styleable.colored_line_graph_dot_radius, 10);
		// Colors default to 1 when the attribute is absent, which is an almost fully transparent
		// color, not black.
		xLabelColor = a.getInt(R.styleable.colored_line_graph_x_label_text_color, 1);
		yLabelColor = a.getInt(R.styleable.colored_line_graph_y_label_text_color, 1);
		xAxisColor = a.getInt(R.styleable.colored_line_graph_x_axis_color, 1);
		xAxisInnerColor = a.getInt(R.styleable.colored_line_graph_x_axis_inner_line_color, 1);
		yAxisColor = a.getInt(R.styleable.colored_line_graph_y_axis_color, 1);
		yAxisInnerColor = a.getInt(R.styleable.colored_line_graph_y_axis_inner_line_color, 1);
		xAxisLabelTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_x_axis_label_text_size, 1);
		xAxisValueTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_x_axis_value_text_size, 1);
		yAxisLabelTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_y_axis_label_text_size, 1);
		yAxisValueTextSize = a.getDimensionPixelSize(R.styleable.colored_line_graph_y_axis_value_text_size, 1);
		// Borders are plain pixel values, not dimensions, so they do not scale with screen
		// density.
		borderBottom = a.getFloat(R.styleable.colored_line_graph_graph_border_bottom, 50);
		borderRight = a.getFloat(R.styleable.colored_line_graph_graph_border_right, 50);
		borderLeft = a.getFloat(R.styleable.colored_line_graph_graph_border_left, 50);
		borderTop = a.getFloat(R.styleable.colored_line_graph_graph_border_top, 50);
		xAxisLabel = a.getString(R.styleable.colored_line_graph_x_label_text);
		yAxisLabel = a.getString(R.styleable.colored_line_graph_y_label_text);
		defaultTextSize = a.getFloat(R.styleable.colored_line_graph_default_text_size, 10);

		a.recycle();

		paint = new Paint();
		wallPath = new Path();
		entryBasket = new EntryLineBasket(12, 12);
		// Min and max set both the y label start and the plotting range; with 12 rows of 10 the
		// labels run from 80 to 190, and the range of 120 matches 12 rows of 10.
		entryBasket.setMin(80);
		entryBasket.setMax(200);
		settings = new Settings(getContext());
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setAntiAlias(true);

		float width = getWidth();
		float height = getHeight();

		//width available between the left and right borders
		float xTopReducedBorder = width - (borderLeft + borderRight);

		//x axis divisions in canvas
		float colWidth = xTopReducedBorder / entryBasket.getMaxXLabels();

		//y axis
		float yTopBase = height - borderBottom;

		//height available between the top and bottom borders
		float yBottomReducedBorder = height - (borderTop + borderBottom);

		//y axis divisions in canvas
		float rowHeight = yBottomReducedBorder / entryBasket.getMaxYLabels();

		//x axis
		float xLeftBottomBase = borderLeft;
		// Right edge of the plot area; every horizontal line and wall stops here.
		float xRightBottomBase = width - borderRight;

		float currColumnX = borderLeft;

		//set the text size to default
		paint.setTextSize(defaultTextSize);

		////draw lines and label in x axis
		for (int i = 1; i <= entryBasket.getMaxXLabels() + 1; i++) {
			// There are maxXLabels + 1 vertical lines, so the first and last bound the plot and
			// the rest are light grey.
			if (i == 1 || i == entryBasket.getMaxXLabels() + 1)
				paint.setColor(xAxisColor); //set main lines (first line and last line) in x axis
			else
				paint.setColor(Color.LTGRAY);
			canvas.drawLine(currColumnX, borderTop, currColumnX, yTopBase, paint);//draw lines
			paint.setColor(xLabelColor); //set x axis labels color
			paint.setTextAlign(Paint.Align.CENTER);//set label position to the axis (currColumnX)
			// Line i takes label i - 1, so the check stays within the projected x labels.
			if (i <= entryBasket.getProjectedXLabels().size())
				canvas.drawText(String.valueOf(entryBasket.getProjectedXLabels().get(i - 1)), currColumnX, yTopBase + 32, paint); //below the end of the line
			currColumnX += colWidth;
		}

		float currRowY = yTopBase;
		////draw lines and label in y axis
		for (int i = entryBasket.getMaxYLabels(); i >= 1; i--) {
			if (i == entryBasket.getMaxYLabels())
				paint.setColor(yAxisColor); //set main line (bottom line) in y axis
			else
				paint.setColor(Color.LTGRAY);
			canvas.drawLine(xLeftBottomBase, currRowY, xRightBottomBase, currRowY, paint);//draw lines
			paint.setColor(yLabelColor);//set y axis labels color
			paint.setTextAlign(Paint.Align.CENTER); //set label position to the axis (currRowY + 3)
			// Labels come from the highest value down, so index i - 1 puts min at the bottom row
			// (i == maxYLabels) and higher values upward.
			canvas.drawText(String.valueOf(entryBasket.getProjectedYLabelsFHR().get(i - 1)), xLeftBottomBase - 20, currRowY + 3, paint); //left of the border
			currRowY -= rowHeight;
		}
		//draw danger lines to distinguish the different areas
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.danger_line));
		paint.setStrokeWidth(2.5F);
		// With 12 rows starting at 80 in steps of 10, three rows below the top is the 170 line and
		// nine rows is the 110 line.
		canvas.drawLine(borderLeft, borderTop + 3 * rowHeight, xRightBottomBase, borderTop + 3 * rowHeight, paint); //border and the line
		canvas.drawLine(borderLeft, borderTop + 9 * rowHeight, xRightBottomBase, borderTop + 9 * rowHeight, paint); //border and the line

		paint.reset();

		paint.setAntiAlias(true);
		// The shaded zones are drawn after the danger lines and over them, so on a fill they may
		// cover those lines.
		if (settings.isShowingColors()) {
			//draw top wall
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			wallPath.reset();
			paint.setColor(getResources().getColor(R.color.colorC1));
			wallPath.moveTo(borderLeft, borderTop + 3 * rowHeight);
			wallPath.lineTo(xRightBottomBase, borderTop + 3 * rowHeight);
			wallPath.lineTo(xRightBottomBase, borderTop);
			wallPath.lineTo(borderLeft, borderTop);
			wallPath.lineTo(borderLeft, borderTop + 3 * rowHeight);
			canvas.drawPath(wallPath, paint);
			//draw bottom wall
			wallPath.reset();
			wallPath.moveTo(borderLeft, borderTop + 9 * rowHeight);
			wallPath.lineTo(xRightBottomBase, borderTop + 9 * rowHeight);
			// Twelve rows assume maxYLabels is 12; other values make this zone and the danger
			// lines miss the grid.
			wallPath.lineTo(xRightBottomBase, borderTop + 12 * rowHeight);
			wallPath.lineTo(borderLeft, borderTop + 12 * rowHeight);
			wallPath.lineTo(borderLeft, borderTop + 9 * rowHeight);
			canvas.drawPath(wallPath, paint);
		}

		paint.reset();
		paint.setAntiAlias(true);

		//draw the data
		paint.setStyle(Paint.Style.STROKE);


		wallPath.reset();
		for (int i = 0; i < entryBasket.getBaseDataFHR().size(); i++) {
			//values relative to the range (diff between min and max)
			float relSpotY;
			float relSpotX;

			// Values outside min to max map outside the plot area; a zero range gives an infinite
			// or NaN position.
			relSpotY = (entryBasket.getBaseDataFHR().get(i).getY() - entryBasket.getMin()) / entryBasket.getRange();
			// X is in division units, so x == maxXLabels lands on the right border; for example x
			// = 6 of 12 is mid-width.
			relSpotX = entryBasket.getBaseDataFHR().get(i).getX() / entryBasket.getMaxXLabels();

			//top border + chart height - relative spot * chart height => spot position in canvas
			float y = yBottomReducedBorder - relSpotY * yBottomReducedBorder + borderTop;
			float x = borderLeft + relSpotX * xTopReducedBorder;

			// The dot drawable must be set in XML, or this throws a NullPointerException.
			dot.setBounds((int) x - dotRadius, (int) y - dotRadius, (int) x + dotRadius, (int) y + dotRadius);
			dot.draw(canvas);
			// The first point starts the path so the line does not run from the origin.
			if (i == 0) {
				wallPath.moveTo(x, y);
			} else {
				wallPath.lineTo(x, y);
			}
		}

		canvas.drawPath(wallPath, paint);

		paint.reset();

		paint.setAntiAlias(true);

		////draw axis labels
		paint.setColor(xAxisColor);

		////x axis
		//label x and y coordinates
		float xMajorLabelXCoordinate = xTopReducedBorder / 2 + borderLeft;
		float xMajorLabelYCoordinate = yTopBase + 60;
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(xAxisColor);
		paint.setTextSize(defaultTextSize + 5);
		// The x label is centred on mid-width; the y label below is drawn left aligned.
		paint.setTextAlign(Paint.Align.CENTER);
		// A missing x_label_text attribute leaves this null, and drawText then throws.
		canvas.drawText(xAxisLabel, xMajorLabelXCoordinate, xMajorLabelYCoordinate, paint);
		paint.setTextAlign(Paint.Align.LEFT);

		////y axis
		float yMajorLabelYCoordinate = yBottomReducedBorder / 2 + (3 * rowHeight);
		float yMajorLabelXCoordinate = borderLeft - 40;

		// The rotation is not undone, so anything drawn on this canvas afterwards is rotated too.
		canvas.rotate(-90F, yMajorLabelXCoordinate, yMajorLabelYCoordinate);
		canvas.drawText(yAxisLabel, yMajorLabelXCoordinate, yMajorLabelYCoordinate, paint);
	}

	/**
	 * Only swaps the basket; the caller must call invalidate() for the new data to show.
	 */
	public void setData(EntryLineBasket entryBasket) {
		this.entryBasket = entryBasket;
	}
}
