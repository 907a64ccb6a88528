/*
 * Holds the views of a game row rooted in a RelativeLayout: an icon, an info container, name and
 * description texts, and a download progress button. It binds to a view that already exists rather
 * than inflating one. RecommendPageBinding uses it to bind each of its four rows.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

public final class GameItemBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CornerImageView ivIcon;

  @NonNull
  public final LinearLayout llGameInfo;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final DownloadProgressTextView tvDownload;

  @NonNull
  public final TextView tvName;

  public GameItemBinding(@NonNull RelativeLayout rootView, @NonNull CornerImageView ivIcon,
      @NonNull LinearLayout llGameInfo, @NonNull TextView tvDescription,
      @NonNull DownloadProgressTextView tvDownload, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.llGameInfo = llGameInfo;
    this.tvDescription = tvDescription;
    this.tvDownload = tvDownload;
    this.tvName = tvName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // A null from any lookup breaks out with id naming that view. The exception below therefore
    // reports the first absent child, checked in the order icon, info, description, download,
    // name.
    missingId: {
      id = R.id.iv_icon;
      CornerImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_game_info;
      LinearLayout llGameInfo = rootView.findViewById(id);
      if (llGameInfo == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_download;
      DownloadProgressTextView tvDownload = rootView.findViewById(id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a RelativeLayout. This
      // matters when a caller passes in a row found inside a larger layout.
      return new GameItemBinding((RelativeLayout) rootView, ivIcon, llGameInfo, tvDescription,
          tvDownload, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
