/*
 * Makes task_list into typed fields. inflate inflates without attaching, optionally adds the root
 * to the parent, then calls bind. bind finds the included header root and turns it into a
 * HeaderBarBinding, then finds the container. The first id it cannot find causes a throw with its
 * resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

/**
 * Binds task_list: a header bar included as header above the FrameLayout container that holds the
 * page's fragment.
 */
public final class TaskListBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HeaderBarBinding header;

  @NonNull
  public final FrameLayout container;

  public TaskListBinding(@NonNull LinearLayout rootView, @NonNull HeaderBarBinding header,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.header = header;
    this.container = container;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent, because the root is added with addView after
    // inflating.
    View root = inflater.inflate(R.layout.task_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }
      // The included header is bound before the container is looked up, so an error inside the
      // header appears first.
      HeaderBarBinding binding_header = HeaderBarBinding.bind(header);

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new TaskListBinding((LinearLayout) rootView, binding_header, container);
    }
    // id names the header or the container, whichever lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
