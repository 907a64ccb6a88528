/*
 * Binds the layout_recommend_timeline content added into a caller's parent, exposing its
 * RecyclerView under rv_timeline and its TextView under tv_title. inflate attaches the views to
 * parent and then binds parent itself. bind checks rv_timeline, then tv_title, and throws
 * NullPointerException naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiawaninstall.tool.R;

import java.util.Objects;

public final class RecommendTimelineBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final RecyclerView rvTimeline;

  @NonNull
  public final TextView tvTitle;

  public RecommendTimelineBinding(@NonNull View rootView, @NonNull RecyclerView rvTimeline,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvTimeline = rvTimeline;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static RecommendTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent stops here with the message parent; the views must go into a real container,
    // because the binding's rootView is that container.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_recommend_timeline, parent);
    return bind(parent);
  }

  @NonNull
  public static RecommendTimelineBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.rv_timeline;
      RecyclerView rvTimeline = rootView.findViewById(id);
      if (rvTimeline == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is kept as a plain View, with no cast, so any container type is accepted.
      return new RecommendTimelineBinding(rootView, rvTimeline, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
