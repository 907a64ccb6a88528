/*
 * Makes one timeline_item row into typed views. It has only the three-argument inflate, so callers
 * always pass a parent, which may be null, and say whether to attach. bind checks cover, node,
 * date, tag and title in that order. The first missing view ends the block, and the code throws
 * with its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

/**
 * Binds timeline_item, one node of the recommend timeline: date, node dot, tag, cover and title.
 */
public final class TimelineItemBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final ImageView imgNode;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtTag;

  @NonNull
  public final TextView txtTitle;

  public TimelineItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCover,
      @NonNull ImageView imgNode, @NonNull TextView txtDate, @NonNull TextView txtTag,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgCover = imgCover;
    this.imgNode = imgNode;
    this.txtDate = txtDate;
    this.txtTag = txtTag;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the row gets the parent's layout params. It is added only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.timeline_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each null check leave with one break, keeping id set to the view
    // that failed.
    missingId: {
      id = R.id.img_cover;
      ImageView imgCover = rootView.findViewById(id);
      if (imgCover == null) {
        break missingId;
      }

      id = R.id.img_node;
      ImageView imgNode = rootView.findViewById(id);
      if (imgNode == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = rootView.findViewById(id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_tag;
      TextView txtTag = rootView.findViewById(id);
      if (txtTag == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The row root must be a LinearLayout or the cast throws.
      return new TimelineItemBinding((LinearLayout) rootView, imgCover, imgNode, txtDate, txtTag,
          txtTitle);
    }
    // Example message: "Missing required view with ID: " followed by the full name of the txt_tag
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
