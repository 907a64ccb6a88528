/*
 * Binds the fragment_user layout, a ScrollView root, exposing an avatar image, two block
 * containers, six row layouts and five text labels. Both inflate overloads create the tree and
 * pass its root to bind. bind resolves the fourteen ids in declaration order and constructs the
 * binding only when all are present. On the first absent id it leaves the labelled block early and
 * throws a NullPointerException carrying that id's resource name. The finished object only stores
 * references and adds no listeners or state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class UserBinding {
  /**
   * The root, typed as ScrollView because bind casts the given view to that type.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final CornerImageView ivUser;

  @NonNull
  public final LinearLayout llAbout;

  /**
   * Declared as ConstraintLayout while llBlock2 is a LinearLayout; bind looks it up with the same
   * type, so the layout must declare it that way.
   */
  @NonNull
  public final ConstraintLayout llBlock1;

  @NonNull
  public final LinearLayout llBlock2;

  @NonNull
  public final LinearLayout llDownloadManage;

  @NonNull
  public final LinearLayout llFeedback;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final LinearLayout llUninstall;

  @NonNull
  public final LinearLayout llUserAgreement;

  @NonNull
  public final TextView tvCollection;

  @NonNull
  public final TextView tvEmulator;

  @NonNull
  public final TextView tvGift;

  @NonNull
  public final TextView tvSubscribe;

  @NonNull
  public final TextView tvUsername;

  /**
   * Only assigns fields, taking the root plus fourteen children in the order bind passes them.
   */
  public UserBinding(@NonNull ScrollView rootView, @NonNull CornerImageView ivUser,
      @NonNull LinearLayout llAbout, @NonNull ConstraintLayout llBlock1,
      @NonNull LinearLayout llBlock2, @NonNull LinearLayout llDownloadManage,
      @NonNull LinearLayout llFeedback, @NonNull LinearLayout llPrivacyPolicy,
      @NonNull LinearLayout llUninstall, @NonNull LinearLayout llUserAgreement,
      @NonNull TextView tvCollection, @NonNull TextView tvEmulator, @NonNull TextView tvGift,
      @NonNull TextView tvSubscribe, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.ivUser = ivUser;
    this.llAbout = llAbout;
    this.llBlock1 = llBlock1;
    this.llBlock2 = llBlock2;
    this.llDownloadManage = llDownloadManage;
    this.llFeedback = llFeedback;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llUninstall = llUninstall;
    this.llUserAgreement = llUserAgreement;
    this.tvCollection = tvCollection;
    this.tvEmulator = tvEmulator;
    this.tvGift = tvGift;
    this.tvSubscribe = tvSubscribe;
    this.tvUsername = tvUsername;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, for callers that attach the root
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false, so the value handed to bind is the layout root itself;
    // attaching, when requested, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.iv_user;
      // Lookups run in a fixed order; if both iv_user and tv_username are missing, the error names
      // iv_user because it is checked first.
      CornerImageView ivUser = rootView.findViewById(id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout llAbout = rootView.findViewById(id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_block_1;
      // A view under ll_block_1 that is not a ConstraintLayout fails this assignment with
      // ClassCastException rather than the missing-view error.
      ConstraintLayout llBlock1 = rootView.findViewById(id);
      if (llBlock1 == null) {
        break missingId;
      }

      id = R.id.ll_block_2;
      LinearLayout llBlock2 = rootView.findViewById(id);
      if (llBlock2 == null) {
        break missingId;
      }

      id = R.id.ll_download_manage;
      LinearLayout llDownloadManage = rootView.findViewById(id);
      if (llDownloadManage == null) {
        break missingId;
      }

      id = R.id.ll_feedback;
      LinearLayout llFeedback = rootView.findViewById(id);
      if (llFeedback == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      LinearLayout llPrivacyPolicy = rootView.findViewById(id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_uninstall;
      LinearLayout llUninstall = rootView.findViewById(id);
      if (llUninstall == null) {
        break missingId;
      }

      id = R.id.ll_user_agreement;
      LinearLayout llUserAgreement = rootView.findViewById(id);
      if (llUserAgreement == null) {
        break missingId;
      }

      id = R.id.tv_collection;
      TextView tvCollection = rootView.findViewById(id);
      if (tvCollection == null) {
        break missingId;
      }

      id = R.id.tv_emulator;
      TextView tvEmulator = rootView.findViewById(id);
      if (tvEmulator == null) {
        break missingId;
      }

      id = R.id.tv_gift;
      TextView tvGift = rootView.findViewById(id);
      if (tvGift == null) {
        break missingId;
      }

      id = R.id.tv_subscribe;
      TextView tvSubscribe = rootView.findViewById(id);
      if (tvSubscribe == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = rootView.findViewById(id);
      if (tvUsername == null) {
        break missingId;
      }

      // The cast to ScrollView throws ClassCastException if the layout root is another type, even
      // after every child lookup succeeded.
      return new UserBinding((ScrollView) rootView, ivUser, llAbout, llBlock1, llBlock2,
          llDownloadManage, llFeedback, llPrivacyPolicy, llUninstall, llUserAgreement, tvCollection,
          tvEmulator, tvGift, tvSubscribe, tvUsername);
    }
    // Runs only after a break, with id fixed at the failing lookup; for example it holds
    // R.id.tv_gift when the first eleven lookups pass and tv_gift is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
