/*
 * Binds a recommendation page: a LinearLayout root holding four game rows with ids item0 to item3.
 * bind finds each row under the root and binds it with GameItemBinding, so both the rows and each
 * row's inner views must be present. The single-argument inflate builds the page with no parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

public final class RecommendPageBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final GameItemBinding item0;

  @NonNull
  public final GameItemBinding item1;

  @NonNull
  public final GameItemBinding item2;

  @NonNull
  public final GameItemBinding item3;

  public RecommendPageBinding(@NonNull LinearLayout rootView, @NonNull GameItemBinding item0,
      @NonNull GameItemBinding item1, @NonNull GameItemBinding item2,
      @NonNull GameItemBinding item3) {
    this.rootView = rootView;
    this.item0 = item0;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to take layout params from. Attach must
    // stay false because there is nothing to add the page to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecommendPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recommend_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendPageBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // A missing row breaks out with id set to that row. A row that is found but lacks an inner
    // view throws from GameItemBinding.bind instead, naming the inner id, such as
    // <package>:id/tv_name.
    missingId: {
      id = R.id.item0;
      View item0 = rootView.findViewById(id);
      if (item0 == null) {
        break missingId;
      }
      GameItemBinding binding_item0 = GameItemBinding.bind(item0);

      id = R.id.item1;
      View item1 = rootView.findViewById(id);
      if (item1 == null) {
        break missingId;
      }
      GameItemBinding binding_item1 = GameItemBinding.bind(item1);

      id = R.id.item2;
      View item2 = rootView.findViewById(id);
      if (item2 == null) {
        break missingId;
      }
      GameItemBinding binding_item2 = GameItemBinding.bind(item2);

      id = R.id.item3;
      View item3 = rootView.findViewById(id);
      if (item3 == null) {
        break missingId;
      }
      GameItemBinding binding_item3 = GameItemBinding.bind(item3);

      // Reached only after all four rows and their children are bound; the root must be a
      // LinearLayout or the cast throws.
      return new RecommendPageBinding((LinearLayout) rootView, binding_item0, binding_item1,
          binding_item2, binding_item3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
