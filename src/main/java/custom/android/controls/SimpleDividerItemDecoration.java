/*
 * Paints a light grey line one dp thick under each visible row except the last, from the list's
 * left padding plus an inset to its right padding. Because it draws in onDrawOver, the line sits
 * on top of the rows.
 */
package custom.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line under every row but the last, starting left_inset pixels from the left.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int left_inset;

    public SimpleDividerItemDecoration(Context context, int left) {
        left_inset = left;
        paint = new Paint();
        paint.setColor(0xFFDDDDDD);
        // The stroke width equals the display density, so the line is always one dp thick, for
        // example 2 pixels on an xhdpi screen.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + left_inset;
        int right = parent.getWidth() - parent.getPaddingRight();

        // The loop stops one short of the child count, so nothing is drawn under the last visible
        // row.
        for (int c = 0; c < parent.getChildCount() - 1; c++) {
            View child = parent.getChildAt(c);
            float y = child.getBottom();
            canvas.drawLine(left, y, right, y, paint);
        }
    }
}
