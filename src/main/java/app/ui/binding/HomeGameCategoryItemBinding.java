/*
 * Binds the swipeable home-category game row. The row is a SwipeMenuLayout root with a body
 * container, an icon, name, description and type-and-size texts, a delete label and a download
 * progress button. inflate creates the row and passes it to bind, which searches the root for each
 * of the seven children and stops at the first one missing. Its structure matches
 * FindGameItemBinding, except that the last text holds type and size rather than size and score.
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

public final class HomeGameCategoryItemBinding {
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
  public final TextView tvTypeAndSize;

  public HomeGameCategoryItemBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull ConstraintLayout clBody, @NonNull CornerImageView ivIcon,
      @NonNull TextView tvDelete, @NonNull TextView tvDescription,
      @NonNull DownloadProgressTextView tvDownload, @NonNull TextView tvName,
      @NonNull TextView tvTypeAndSize) {
    this.rootView = rootView;
    this.clBody = clBody;
    this.ivIcon = ivIcon;
    this.tvDelete = tvDelete;
    this.tvDescription = tvDescription;
    this.tvDownload = tvDownload;
    this.tvName = tvName;
    this.tvTypeAndSize = tvTypeAndSize;
  }

  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeGameCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater build matching layout params without attaching. Manual
    // attachment follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_home_game_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeGameCategoryItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Breaking out leaves id on the failed lookup. For example, with every child present except
    // tv_type_and_size, six lookups pass and the exception names <package>:id/tv_type_and_size.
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

      id = R.id.tv_type_and_size;
      TextView tvTypeAndSize = rootView.findViewById(id);
      if (tvTypeAndSize == null) {
        break missingId;
      }

      // Only reached after all seven lookups return views; a root that is not a SwipeMenuLayout
      // fails the cast with ClassCastException.
      return new HomeGameCategoryItemBinding((SwipeMenuLayout) rootView, clBody, ivIcon, tvDelete,
          tvDescription, tvDownload, tvName, tvTypeAndSize);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which keeps the error
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
