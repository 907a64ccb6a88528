// Small replacement for the XRecyclerView library's RecyclerItemCallback: only what this app calls.
package cn.droidlover.xrecyclerview;

/**
 * Item action callback of {@link RecyclerAdapter}: the adapter reports the data position, the item,
 * an adapter-defined tag telling which action it was, and the holder.
 */
public interface RecyclerItemCallback<T, F> {
    void onItemClick(int position, T model, int tag, F holder);
}
