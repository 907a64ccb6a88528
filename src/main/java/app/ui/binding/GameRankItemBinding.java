/*
 * Binds a ranked game row: a RelativeLayout root with a rank number, an icon, name, type and size
 * texts, an info container and a download progress button. inflate builds the row from its layout
 * and delegates to bind. bind resolves the seven children in a fixed order and throws on the first
 * one that is absent. The fields are final, so a binding always refers to the views it was built
 * with.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

public final class GameRankItemBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CornerImageView ivGameIcon;

  @NonNull
  public final LinearLayout llGameInfo;

  @NonNull
  public final DownloadProgressTextView tvGameDownload;

  @NonNull
  public final TextView tvGameName;

  @NonNull
  public final TextView tvGameSize;

  @NonNull
  public final TextView tvGameType;

  @NonNull
  public final TextView tvRank;

  public GameRankItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CornerImageView ivGameIcon, @NonNull LinearLayout llGameInfo,
      @NonNull DownloadProgressTextView tvGameDownload, @NonNull TextView tvGameName,
      @NonNull TextView tvGameSize, @NonNull TextView tvGameType, @NonNull TextView tvRank) {
    this.rootView = rootView;
    this.ivGameIcon = ivGameIcon;
    this.llGameInfo = llGameInfo;
    this.tvGameDownload = tvGameDownload;
    this.tvGameName = tvGameName;
    this.tvGameSize = tvGameSize;
    this.tvGameType = tvGameType;
    this.tvRank = tvRank;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameRankItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach is false, so the inflater returns the row
    // itself. When attachToParent is true the row is added explicitly, and parent must not be
    // null.
    View root = inflater.inflate(R.layout.item_game_rank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameRankItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Lookups go in field order, and a missing view breaks out with id still set to it. For
    // example, if only tv_game_type is absent, the five earlier lookups succeed and the message
    // names <package>:id/tv_game_type.
    missingId: {
      id = R.id.iv_game_icon;
      CornerImageView ivGameIcon = rootView.findViewById(id);
      if (ivGameIcon == null) {
        break missingId;
      }

      id = R.id.ll_game_info;
      LinearLayout llGameInfo = rootView.findViewById(id);
      if (llGameInfo == null) {
        break missingId;
      }

      id = R.id.tv_game_download;
      DownloadProgressTextView tvGameDownload = rootView.findViewById(id);
      if (tvGameDownload == null) {
        break missingId;
      }

      id = R.id.tv_game_name;
      TextView tvGameName = rootView.findViewById(id);
      if (tvGameName == null) {
        break missingId;
      }

      id = R.id.tv_game_size;
      TextView tvGameSize = rootView.findViewById(id);
      if (tvGameSize == null) {
        break missingId;
      }

      id = R.id.tv_game_type;
      TextView tvGameType = rootView.findViewById(id);
      if (tvGameType == null) {
        break missingId;
      }

      id = R.id.tv_rank;
      TextView tvRank = rootView.findViewById(id);
      if (tvRank == null) {
        break missingId;
      }

      // All seven children were found by this point; the root must be a RelativeLayout or the cast
      // throws.
      return new GameRankItemBinding((RelativeLayout) rootView, ivGameIcon, llGameInfo,
          tvGameDownload, tvGameName, tvGameSize, tvGameType, tvRank);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
