package app.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider for every item of a RecyclerView, either a painted line or a drawable, from the
 * providers of the builder. Subclasses say where the divider goes and how much room it takes.
 */
public abstract class DividerDecoration extends RecyclerView.ItemDecoration {

    public enum DividerStyle {
        /** A line drawn with the paint provider's paint. */
        PAINT,
        /** The drawable provider's drawable, stretched over the bounds. */
        DRAWABLE
    }

    public interface PaintProvider {
        Paint getPaint(int itemPosition, RecyclerView recyclerView);
    }

    public interface SizeProvider {
        int getSize(int itemPosition, RecyclerView recyclerView);
    }

    public interface DrawableProvider {
        Drawable getDrawable(int itemPosition, RecyclerView recyclerView);
    }

    public DividerStyle style;
    public PaintProvider paintProvider;
    public SizeProvider sizeProvider;
    public DrawableProvider drawableProvider;

    /** A paint provider makes a painted line; otherwise the drawable provider is drawn. */
    public DividerDecoration(BuilderBase<?> builder) {
        paintProvider = builder.paintProvider;
        sizeProvider = builder.sizeProvider;
        drawableProvider = builder.drawableProvider;
        // When both providers are set the paint wins. DRAWABLE style relies on validate() having
        // ensured a drawable provider, since onDraw calls it without a check.
        style = paintProvider != null ? DividerStyle.PAINT : DividerStyle.DRAWABLE;
    }

    /** Where the divider of the item at itemPosition is drawn. */
    public abstract Rect getDividerBounds(int itemPosition, RecyclerView recyclerView, View itemView);

    /** The room the divider of the item at itemPosition takes next to it. */
    public abstract void setItemOffsets(Rect outRect, int itemPosition, RecyclerView recyclerView);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view without an adapter position, such as one being removed, gets no room and is
        // skipped in onDraw.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        setItemOffsets(outRect, position, parent);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are drawn; the providers receive adapter positions, not child
        // indexes.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = getDividerBounds(position, parent, child);
            if (style == DividerStyle.DRAWABLE) {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            } else {
                // The line runs from the bounds' top-left to bottom-right corner. A horizontal
                // divider needs zero-height bounds: (0, 10, 100, 10) draws along y = 10.
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom,
                        paintProvider.getPaint(position, parent));
            }
        }
    }
}
