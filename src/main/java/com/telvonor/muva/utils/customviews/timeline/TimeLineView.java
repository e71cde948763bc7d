package com.telvonor.muva.utils.customviews.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The marker of one timeline item: a vertical line with a circle in the middle. The line is cut
 * above the circle for the first item and below it for the last; a lone item has no line.
 */
public class TimeLineView extends View {

    private int lineType = LineType.NORMAL;
    private Paint paint;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the LineType for the item at position in a list of total items.
     */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) {
            return LineType.ONLYONE;
        } else if (position == 0) {
            return LineType.BEGIN;
        } else if (position == total - 1) {
            return LineType.END;
        } else {
            return LineType.NORMAL;
        }
    }

    public void initLine(int lineType) {
        this.lineType = lineType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = 6 * getResources().getDisplayMetrics().density;

        if (lineType == LineType.NORMAL || lineType == LineType.END) {
            canvas.drawLine(centerX, 0, centerX, centerY, paint);
        }
        if (lineType == LineType.NORMAL || lineType == LineType.BEGIN) {
            canvas.drawLine(centerX, centerY, centerX, getHeight(), paint);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
