/*
 * Computes where a RecyclerView divider goes for each item: it reserves a bottom gap the height of
 * the divider and places the divider in that gap. The divider is inset by the RecyclerView's
 * padding and by per-item start and end margins, and it moves with the item's current translation.
 * Its height comes from the paint provider first, then the size provider, then the drawable's
 * intrinsic height. Margins come from the Builder and default to zero.
 */
package app.divider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class Divider extends DividerDecoration {
    public MarginProvider margins;

    public Divider(Divider.Builder builder) {
        super(builder);
        // Copies the builder's provider, which is the zero-margin default unless the caller
        // replaced it.
        margins = Builder.getMargins(builder);
    }

    @Override
    public Rect getDividerBounds(int itemPosition, RecyclerView recyclerView, View itemView) {
        final Rect bounds = new Rect(0, 0, 0, 0);
        // Adding the item's translation keeps the divider attached to the item while it is
        // translated, instead of staying at its layout position.
        int translationX = (int) ViewCompat.getTranslationX(itemView);
        int translationY = (int) ViewCompat.getTranslationY(itemView);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        // For example, left padding 16, start margin 8 and translation 0 give left = 24; right is
        // measured back from the full width in the same way.
        bounds.left = recyclerView.getPaddingLeft() + margins.getStartMargin(itemPosition, recyclerView) + translationX;
        bounds.right = recyclerView.getWidth() - recyclerView.getPaddingRight() - margins.getEndMargin(itemPosition, recyclerView) + translationX;

        int dividerSize = getDividerHeight(itemPosition, recyclerView);
        // A drawable fills a band one divider-height tall under the item; a painted line is a
        // zero-height rect centred in that gap, e.g. bottom 100, bottom margin 0, stroke 4 gives top
        // = bottom = 102.
        if (style == DividerStyle.DRAWABLE) {
            bounds.top = itemView.getBottom() + params.bottomMargin + translationY;
            bounds.bottom = bounds.top + dividerSize;
        } else {
            //center align
            bounds.top = bounds.bottom = itemView.getBottom() + params.bottomMargin + dividerSize / 2 + translationY;
        }

        return bounds;
    }

    @Override
    public void setItemOffsets(Rect outRect, int itemPosition, RecyclerView recyclerView) {
        // Only the bottom offset is set, so the reserved gap sits under each item, where
        // getDividerBounds measures from the item's bottom.
        outRect.set(0, 0, 0, getDividerHeight(itemPosition, recyclerView));
    }

    /**
     * Providers are checked in a fixed order of paint, size, drawable. The first non-null one
     * wins, and a float stroke width is truncated, so a width of 2.5 gives 2.
     */
    public final int getDividerHeight(int itemPosition, RecyclerView recyclerView) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(itemPosition, recyclerView).getStrokeWidth();
        }

        if (sizeProvider != null) {
            return sizeProvider.getSize(itemPosition, recyclerView);
        }

        if (drawableProvider != null) {
            return drawableProvider.getDrawable(itemPosition, recyclerView).getIntrinsicHeight();
        }

        // Reached only when all three providers are null.
        throw new RuntimeException("failed to get size");
    }

    /**
     * An interface to control the divider's margins
     */
    public interface MarginProvider {
        int getEndMargin(int itemPosition, RecyclerView recyclerView);

        int getStartMargin(int itemPosition, RecyclerView recyclerView);
    }

    public static class Builder extends BuilderBase<Builder> {
        /**
         * The default returns 0 for both margins, so the divider spans the width inside the
         * padding.
         */
        public MarginProvider margins = new MarginProvider() {
            @Override
            public int getEndMargin(int itemPosition, RecyclerView recyclerView) {
                return 0;
            }

            @Override
            public int getStartMargin(int itemPosition, RecyclerView recyclerView) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public Divider build() {
            // Runs before construction, because the Divider constructor reads its state from the
            // builder.
            validate();
            return new Divider(this);
        }

        public static MarginProvider getMargins(Builder builder) {
            return builder.margins;
        }
    }
}
