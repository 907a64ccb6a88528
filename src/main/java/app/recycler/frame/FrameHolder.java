/*
 * Wraps a FrameLayout that fills its parent as a RecyclerView view holder. create builds the frame
 * with a freshly generated view id and with state saving off, and getFrameLayout hands the same
 * view back.
 */
package app.recycler.frame;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public final class FrameHolder extends RecyclerView.ViewHolder {
    public FrameHolder(@NonNull FrameLayout itemView) {
        super(itemView);
    }

    public FrameLayout getFrameLayout() {
        // The cast always holds, because the only constructor accepts nothing but a FrameLayout.
        return (FrameLayout) itemView;
    }

    @NonNull
    public static FrameHolder create(@NonNull ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A generated id gives each created frame a distinct id instead of leaving it without one.
        frame.setId(ViewCompat.generateViewId());

        // The frame's own view state is not saved or restored
        frame.setSaveEnabled(false);

        return new FrameHolder(frame);
    }
}
