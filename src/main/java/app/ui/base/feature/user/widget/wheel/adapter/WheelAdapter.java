package app.ui.base.feature.user.widget.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Items of a wheel: each is inflated from the item layout and its text goes into the item text
 * view (the whole item if no text view id is set). The item at the current index starts at the
 * large text size and the others at the small one, both in sp.
 */
public abstract class WheelAdapter {
    private final Context context;
    private final int itemResource;
    /**
     * Set before items are made; text views already recorded are not looked up again.
     */
    private int itemTextResource;
    /**
     * Fixed at construction, so the large size always goes to the same index.
     */
    private final int currentIndex;
    private final int maxTextSize;
    private final int minTextSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected WheelAdapter(Context context, int itemResource, int itemTextResource, int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        // A recycled view is refilled instead of inflating a new one.
        View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // With id 0 the item root must itself be a TextView, or the cast throws.
        TextView text = itemTextResource == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        // Only newly inflated items are recorded, so each text view is in itemViews once.
        if (cachedView == null) {
            itemViews.add(text);
        }
        text.setText(getItemText(index));
        // setTextSize with a plain number takes sp.
        text.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        return view;
    }

    /**
     * The text views of the items made so far, for resizing their text.
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }
}
