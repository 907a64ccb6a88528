/*
 * Wraps an already inflated recommend-scroll preview tree; only bind is provided, so callers
 * inflate the layout themselves. The ConstraintLayout root holds a rounded background image, a
 * custom scroll view, a NestedScrollView and a title TextView. bind finds these four children by
 * id in order and builds the binding. If one is absent, it throws with that child's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.RecommendScrollView;
import com.xiawaninstall.tool.R;

public final class RecommendScrollPreviewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CornerImageView scrollBackground;

  @NonNull
  public final RecommendScrollView scrollPreview;

  @NonNull
  public final NestedScrollView scrollStub;

  @NonNull
  public final TextView title;

  /**
   * Each parameter has a distinct type except title, so a wrong argument order mostly fails to
   * compile. The order still matches bind's lookups.
   */
  public RecommendScrollPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CornerImageView scrollBackground, @NonNull RecommendScrollView scrollPreview,
      @NonNull NestedScrollView scrollStub, @NonNull TextView title) {
    this.rootView = rootView;
    this.scrollBackground = scrollBackground;
    this.scrollPreview = scrollPreview;
    this.scrollStub = scrollStub;
    this.title = title;
  }

  @NonNull
  public static RecommendScrollPreviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each lookup. For example, if sv_recommend_scroll_stub is absent, id holds
    // that id at the break, and tv_title is never searched.
    missingId: {
      id = R.id.iv_recommend_scroll_bg;
      CornerImageView scrollBackground = rootView.findViewById(id);
      if (scrollBackground == null) {
        break missingId;
      }

      id = R.id.rsv_recommend_scroll_preview;
      RecommendScrollView scrollPreview = rootView.findViewById(id);
      if (scrollPreview == null) {
        break missingId;
      }

      id = R.id.sv_recommend_scroll_stub;
      NestedScrollView scrollStub = rootView.findViewById(id);
      if (scrollStub == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a ConstraintLayout, even when all four
      // children were found.
      return new RecommendScrollPreviewBinding((ConstraintLayout) rootView, scrollBackground,
          scrollPreview, scrollStub, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
