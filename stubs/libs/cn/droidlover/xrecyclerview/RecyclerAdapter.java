// Small replacement for the XRecyclerView library's RecyclerAdapter: only what this app calls.
package cn.droidlover.xrecyclerview;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base adapter holding a list of items; subclasses create and bind the holders.
 */
public abstract class RecyclerAdapter<T, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<F> {
    protected Context context;
    protected List<T> items = new ArrayList<>();
    private RecyclerItemCallback<T, F> recItemClick;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items with a copy of the given list. */
    public void setData(List<T> data) {
        items = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /** Appends the given items (a full refresh, since subclasses may offset their positions). */
    public void addData(List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(T[] data) {
        addData(Arrays.asList(data));
    }

    public List<T> getDataSource() {
        return items;
    }

    public void setRecItemClick(RecyclerItemCallback<T, F> recItemClick) {
        this.recItemClick = recItemClick;
    }

    public RecyclerItemCallback<T, F> getRecItemClick() {
        return recItemClick;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
