package app.divider;

import android.content.Context;

/**
 * Common part of the divider builders: the providers a DividerDecoration is made from. T is the
 * concrete builder.
 */
public abstract class BuilderBase<T extends BuilderBase<T>> {
    public Context context;
    public DividerDecoration.PaintProvider paintProvider;
    public DividerDecoration.SizeProvider sizeProvider;
    public DividerDecoration.DrawableProvider drawableProvider;

    public BuilderBase(Context context) {
        this.context = context;
    }

    /** A divider needs something to draw: a paint or a drawable provider. */
    protected void validate() {
        // Only paint and drawable are checked; sizeProvider may stay null here.
        if (paintProvider == null && drawableProvider == null) {
            throw new IllegalArgumentException("a paint or a drawable provider is needed");
        }
    }
}
