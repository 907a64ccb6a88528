/*
 * Wraps a header bar view tree already inflated by the caller; only bind is provided. Its root is
 * a ConstraintLayout holding back, divider, download and search images, a download-count TextView
 * and a title TextView. bind looks these up by id in order, then builds an object whose final
 * fields point at them, or throws with the name of the first view not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiawaninstall.tool.R;

public final class HeaderBarBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDivider;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final TextView downloadNumber;

  @NonNull
  public final TextView title;

  /**
   * The four ImageView parameters come first in bind's lookup order, then the two TextViews. A
   * swap within either group compiles but binds the wrong view.
   */
  public HeaderBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivDivider, @NonNull ImageView ivDownload, @NonNull ImageView ivSearch,
      @NonNull TextView downloadNumber, @NonNull TextView title) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivDivider = ivDivider;
    this.ivDownload = ivDownload;
    this.ivSearch = ivSearch;
    this.downloadNumber = downloadNumber;
    this.title = title;
  }

  @NonNull
  public static HeaderBarBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id tracks the id being searched. A break leaves it at the first absent view, for example
    // R.id.iv_download when back and divider exist but the download icon does not. Later views are
    // not searched.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_divider;
      ImageView ivDivider = rootView.findViewById(id);
      if (ivDivider == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView ivDownload = rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.tv_download_number;
      TextView downloadNumber = rootView.findViewById(id);
      if (downloadNumber == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise the cast throws ClassCastException after
      // all six lookups succeed.
      return new HeaderBarBinding((ConstraintLayout) rootView, ivBack, ivDivider, ivDownload,
          ivSearch, downloadNumber, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
