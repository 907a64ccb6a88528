/*
 * Binds the game emulator screen: a ConstraintLayout with download and search icons, a download
 * count text, a title, a MagicIndicator for types and a ViewPager2 of game pages. The one-argument
 * inflate delegates with a null parent and no attach. The three-argument inflate builds
 * fragment_game_emulator and passes the root to bind. bind looks up the six children by id and
 * throws with the resource name of the first one missing; the public final fields are set once by
 * the constructor.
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

public final class GameEmulatorBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView download;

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

  public GameEmulatorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView download,
      @NonNull ImageView search, @NonNull MagicIndicator typeIndicator,
      @NonNull TextView downloadNumber, @NonNull TextView title, @NonNull ViewPager2 gamePager) {
    this.rootView = rootView;
    this.download = download;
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
  public static GameEmulatorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout parameters from a container. Since
    // attachToParent is false, the addView branch never runs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameEmulatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_game_emulator, parent, false);
    // parent is only dereferenced here, so a null parent works as long as attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameEmulatorBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out with id naming that view. For example, a layout lacking
    // mi_type passes the iv_download and iv_search lookups, then leaves id at R.id.mi_type for the
    // message.
    missingId: {
      id = R.id.iv_download;
      ImageView download = rootView.findViewById(id);
      if (download == null) {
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

      return new GameEmulatorBinding((ConstraintLayout) rootView, download, search, typeIndicator,
          downloadNumber, title, gamePager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
