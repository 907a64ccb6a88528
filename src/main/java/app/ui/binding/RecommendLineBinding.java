/*
 * Binds the views of the recommendation row layout: a RecyclerView plus description, more and
 * title text views. inflate adds the layout's views into the given parent and then binds against
 * parent, so rootView is the container passed in rather than a view created by the inflater. bind
 * can also be called on any existing view that already contains these ids. No getRoot is declared;
 * callers read rootView directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiawaninstall.tool.R;

public final class RecommendLineBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final RecyclerView recommendList;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView more;

  @NonNull
  public final TextView title;

  public RecommendLineBinding(@NonNull View rootView, @NonNull RecyclerView recommendList,
      @NonNull TextView description, @NonNull TextView more, @NonNull TextView title) {
    this.rootView = rootView;
    this.recommendList = recommendList;
    this.description = description;
    this.more = more;
    this.title = title;
  }

  @NonNull
  public static RecommendLineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with parent as root attaches the inflated content to parent. That
    // is why parent must be non-null and why it is the view bind searches.
    inflater.inflate(R.layout.layout_recommend_line, parent);
    return bind(parent);
  }

  @NonNull
  public static RecommendLineBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.rv_recommend;
      RecyclerView recommendList = rootView.findViewById(id);
      if (recommendList == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // rootView is stored uncast as a plain View, so any container type works as the root here.
      return new RecommendLineBinding(rootView, recommendList, description, more, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
