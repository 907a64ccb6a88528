/*
 * Binds the game discovery screen: a ConstraintLayout holding classify, download, mask and search
 * icons, a download count, a title, a MagicIndicator and a ViewPager2. Either inflate overload
 * leads into bind. bind resolves the eight children by id in a fixed order and either builds the
 * binding or throws a NullPointerException naming the first absent id. The one-argument overload
 * is the three-argument one with a null parent and no attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.xiawaninstall.tool.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class GameFindBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView classify;

  @NonNull
  public final ImageView download;

  @NonNull
  public final ImageView mask;

  @NonNull
  public final ImageView search;

  @NonNull
  public final MagicIndicator typeIndicator;

  @NonNull
  public final TextView downloadNumber;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager2 gamePager;

  /**
   * Parameters follow the same order as the lookups in bind. Adding a view means extending the
   * field list, this signature and the constructor call at the end of bind together.
   */
  public GameFindBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView classify,
      @NonNull ImageView download, @NonNull ImageView mask, @NonNull ImageView search,
      @NonNull MagicIndicator typeIndicator, @NonNull TextView downloadNumber,
      @NonNull TextView title, @NonNull ViewPager2 gamePager) {
    this.rootView = rootView;
    this.classify = classify;
    this.download = download;
    this.mask = mask;
    this.search = search;
    this.typeIndicator = typeIndicator;
    this.downloadNumber = downloadNumber;
    this.title = title;
    this.gamePager = gamePager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and, when requested, attached afterwards with
    // addView. The view returned here and passed to bind is therefore the inflated root itself,
    // not parent.
    View root = inflater.inflate(R.layout.fragment_game_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameFindBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // A null from any findViewById leaves the block with id still set. The return is reached only
    // when all eight views are found.
    missingId: {
      id = R.id.iv_classify;
      ImageView classify = rootView.findViewById(id);
      if (classify == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView download = rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.iv_mask;
      ImageView mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.mi_type;
      MagicIndicator typeIndicator = rootView.findViewById(id);
      if (typeIndicator == null) {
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

      id = R.id.vp_game;
      ViewPager2 gamePager = rootView.findViewById(id);
      if (gamePager == null) {
        break missingId;
      }

      // The cast to ConstraintLayout relies on the layout's root type. Passing a different root
      // view to bind throws ClassCastException instead of the missing-view exception.
      return new GameFindBinding((ConstraintLayout) rootView, classify, download, mask, search,
          typeIndicator, downloadNumber, title, gamePager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
