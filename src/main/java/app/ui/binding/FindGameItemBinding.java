/*
 * Gives typed access to the views of a swipeable game list row. The row is a SwipeMenuLayout root
 * holding a body container, an icon, name, description and size-and-score texts, a delete label
 * and a download progress button. inflate creates the row from its layout and then calls bind,
 * which finds every required child under the root and throws as soon as one is absent. The
 * constructor only stores the references it is given, so callers that skip bind must supply the
 * views themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.view.SwipeMenuLayout;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

public final class FindGameItemBinding {
  @NonNull
  public final SwipeMenuLayout rootView;

  @NonNull
  public final ConstraintLayout clBody;

  @NonNull
  public final CornerImageView ivIcon;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final DownloadProgressTextView tvDownload;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSizeAndScore;

  public FindGameItemBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull ConstraintLayout clBody, @NonNull CornerImageView ivIcon,
      @NonNull TextView tvDelete, @NonNull TextView tvDescription,
      @NonNull DownloadProgressTextView tvDownload, @NonNull TextView tvName,
      @NonNull TextView tvSizeAndScore) {
    this.rootView = rootView;
    this.clBody = clBody;
    this.ivIcon = ivIcon;
    this.tvDelete = tvDelete;
    this.tvDescription = tvDescription;
    this.tvDownload = tvDownload;
    this.tvName = tvName;
    this.tvSizeAndScore = tvSizeAndScore;
  }

  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindGameItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from the parent while
    // still returning the row itself. Attachment then happens by hand below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_find_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindGameItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block with id still holding the failing resource, so
    // the code after it reports exactly that view. For example, if tv_delete alone is missing, the
    // first two lookups succeed and the message ends in <package>:id/tv_delete.
    missingId: {
      id = R.id.cl_body;
      ConstraintLayout clBody = rootView.findViewById(id);
      if (clBody == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CornerImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = rootView.findViewById(id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_download;
      DownloadProgressTextView tvDownload = rootView.findViewById(id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_size_and_score;
      TextView tvSizeAndScore = rootView.findViewById(id);
      if (tvSizeAndScore == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // root is not a SwipeMenuLayout.
      return new FindGameItemBinding((SwipeMenuLayout) rootView, clBody, ivIcon, tvDelete,
          tvDescription, tvDownload, tvName, tvSizeAndScore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
