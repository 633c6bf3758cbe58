/*
 * Adds a bottom gap to every row of a RecyclerView, sized once from the screen density when built.
 */
package nornetro.fit.booking.View;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of 8 dp below every row.
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public SimplePaddingDecoration(Context context) {
        // 8 dp rounded to the nearest pixel: at density 1.33, 10.64 + 0.5 gives 11.
        padding = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set; the other sides keep the zero offsets RecyclerView passes in.
        outRect.bottom = padding;
    }
}
