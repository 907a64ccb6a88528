/*
 * Binds the layout_late_init_recycler_view layout: a FrameLayout root holding an XRecyclerView and
 * a SwipeRefreshLayout. The inflate overloads build the tree and call bind. bind resolves both
 * children by id and constructs the binding, or throws naming the first absent child. Both
 * references are final, so a binding always refers to the tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.xiawaninstall.tool.R;

public final class LayoutLateInitRecyclerViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final XRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public LayoutLateInitRecyclerViewBinding(@NonNull FrameLayout rootView,
      @NonNull XRecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLateInitRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLateInitRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Attaching happens below and needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_late_init_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLateInitRecyclerViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // If rv_list is found but srl_list is missing, id holds R.id.srl_list at the break. The
    // exception message then names the refresh layout rather than the list.
    missingId: {
      id = R.id.rv_list;
      XRecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.srl_list;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Throws ClassCastException when the root passed to bind is not a FrameLayout.
      return new LayoutLateInitRecyclerViewBinding((FrameLayout) rootView, recyclerView,
          swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
