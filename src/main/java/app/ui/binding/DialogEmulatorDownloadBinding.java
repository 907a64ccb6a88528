/*
 * Binds the dialog_emulator_download layout: a LinearLayout root with a progress icon and a
 * progress text. inflate builds the tree and calls bind. bind resolves the two children by id and
 * constructs the binding, or throws naming the first one not found.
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

public final class DialogEmulatorDownloadBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView progressIcon;

  @NonNull
  public final TextView progressText;

  public DialogEmulatorDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView progressIcon, @NonNull TextView progressText) {
    this.rootView = rootView;
    this.progressIcon = progressIcon;
    // The three references are final, so a binding always points at the views of the single tree
    // it was built from.
    this.progressText = progressText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmulatorDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmulatorDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is allowed here only when attachToParent is false, since the attach step calls
    // addView on it.
    View root = inflater.inflate(R.layout.dialog_emulator_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmulatorDownloadBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // If iv_progress is found but tv_progress is not, id still holds R.id.tv_progress when the
    // break runs, and that name goes into the exception.
    missingId: {
      id = R.id.iv_progress;
      ImageView progressIcon = rootView.findViewById(id);
      if (progressIcon == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new DialogEmulatorDownloadBinding((LinearLayout) rootView, progressIcon, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
