/*
 * Holds typed references to the views of an app list item, all found under one ConstraintLayout
 * root. The static bind method looks up each child by resource id in a fixed order and stops at
 * the first lookup that returns null. It then turns that id into a resource name for the thrown
 * exception. The constructor runs only when every view is found. Callers then reach the views
 * through the public final fields and the root through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

public final class AppItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgTypeScore;

  @NonNull
  public final ImageView border;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final ImageView typeScoreDivider;

  @NonNull
  public final DownloadProgressTextView download;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView score;

  @NonNull
  public final TextView type;

  /**
   * Stores each reference as given with no checks, so callers other than bind must pass views that
   * really belong to rootView.
   */
  public AppItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgTypeScore,
      @NonNull ImageView border, @NonNull CornerImageView icon, @NonNull ImageView typeScoreDivider,
      @NonNull DownloadProgressTextView download, @NonNull TextView name, @NonNull TextView score,
      @NonNull TextView type) {
    this.rootView = rootView;
    this.bgTypeScore = bgTypeScore;
    this.border = border;
    this.icon = icon;
    this.typeScoreDivider = typeScoreDivider;
    this.download = download;
    this.name = name;
    this.score = score;
    this.type = type;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // The labelled block lets any failed lookup jump past the return to the error code below, with
    // id still holding the failing resource id. For example, if iv_icon is absent, the first two
    // lookups succeed and id equals R.id.iv_icon when the exception is built.
    missingId: {
      id = R.id.iv_bg_type_score;
      ImageView bgTypeScore = rootView.findViewById(id);
      if (bgTypeScore == null) {
        break missingId;
      }

      id = R.id.iv_border;
      ImageView border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_type_score_divider;
      ImageView typeScoreDivider = rootView.findViewById(id);
      if (typeScoreDivider == null) {
        break missingId;
      }

      id = R.id.tv_download;
      DownloadProgressTextView download = rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView score = rootView.findViewById(id);
      if (score == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView type = rootView.findViewById(id);
      if (type == null) {
        break missingId;
      }

      // The cast assumes the view handed to bind is a ConstraintLayout. Any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new AppItemBinding((ConstraintLayout) rootView, bgTypeScore, border, icon,
          typeScoreDivider, download, name, score, type);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
