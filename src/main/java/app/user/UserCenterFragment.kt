/*
 * Shows the avatar and nickname held by LoginManager and routes taps to login, profile and other
 * screens. onViewCreated wires the listeners, resets an invalid session to guest and draws the
 * header. onActivityResult redraws the header after a successful login (10000, or 33333 from
 * LoginManager's ensure methods) or on return from the profile screen (10001). A stats event is
 * sent both when the view is created and each time the fragment is shown again.
 */
package app.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.AboutActivity
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.GameUninstallActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MyEmulatorActivity
import com.jaldevex.install.ui.user.MyGiftPackActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.jaldevex.install.ui.user.UserAgreementActivity
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity
import com.jaldevex.install.widget.ProjectionConstraintLayout
import com.xiawaninstall.tool.R
import app.network.StatsReporter
import app.ui.base.UnsupportedFlag
import app.ui.binding.UserBinding
import e.a.a.launcher.ImageTargets
import app.launcher.StatusBarHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * 个人中心入口页。
 *
 * 它结合了头像展示、账号状态、安装管理、关于信息和多个二级页面跳转，
 * 基本上是“我的”相关能力的总调度中心。
 */
class UserCenterFragment : Fragment() {
    /**
     * Skipping both the memory and the disk cache makes every avatar load fetch the image again,
     * so a changed avatar is not shown from a stale copy.
     */
    val requestOptions = RequestOptions()
        .skipMemoryCache(true)
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)

    /**
     * This fires only on show/hide transactions, not on first creation, which is why onViewCreated
     * sends the same event.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatsReporter.send("浏览", "我的", "")
        }
    }

    /**
     * The binding is inflated on first access, which happens in onCreateView. layoutInflater needs
     * the fragment to be attached by then.
     */
    val binding: UserBinding by lazy { UserBinding.inflate(layoutInflater) }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        refreshLoginState()
        StatsReporter.send("浏览", "我的", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.rootView
    }

    fun refreshLoginState() {
        // An expired real session is also cleared, so refreshUserView shows the login prompt
        // instead of stale user data.
        if (LoginManager.isGuest() || LoginManager.isSessionExpired()) {
            LoginManager.clearSession(requireContext())
        }
        refreshUserView()
    }

    fun setupViews() {
        // With subscribe hidden, collection takes over its end margin so the remaining row keeps
        // its spacing. Download management is hidden as well.
        if (UnsupportedFlag.isDisabled()) {
            binding.tvCollection.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginEnd = (binding.tvSubscribe.layoutParams as ViewGroup.MarginLayoutParams).marginEnd
            }
            binding.llDownloadManage.isGone = true
            binding.tvSubscribe.isGone = true
        }

        binding.ivUser.apply {
            updateLayoutParams<ProjectionConstraintLayout.LayoutParams> {
                // Adding the status bar height to the top margin keeps the avatar below the status
                // bar.
                topMargin += StatusBarHelper.getStatusBarHeight(context).toInt()
            }
            setOnClickListener {
                if (LoginManager.isGuest()) {
                    // Code 10000 means login was requested; onActivityResult refreshes only on
                    // RESULT_OK. The fragment's own method: inside apply, the view's would be taken.
                    this@UserCenterFragment.startActivityForResult(
                        Intent(it.context, LoginActivity::class.java),
                        10000
                    )
                } else {
                    this@UserCenterFragment.startActivityForResult(
                        Intent(it.context, AppUserInfoActivity::class.java),
                        10001
                    )
                }
                activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            }
        }
        // Same routing as the avatar. Here the lambda is not inside apply, so the unqualified call
        // already resolves to the fragment.
        binding.tvUsername.setOnClickListener {
            if (LoginManager.isGuest()) {
                startActivityForResult(
                    Intent(context, LoginActivity::class.java),
                    10000
                )
            } else {
                startActivityForResult(
                    Intent(context, AppUserInfoActivity::class.java),
                    10001
                )
            }
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
        binding.llFeedback.setOnClickListener {
            startActivity(Intent(context, FeedbackActivity::class.java))
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
        binding.tvGift.setOnClickListener {
            // ensureLoginFragment returns false and opens login (33333) for a guest or expired
            // session. The gift screen opens only on true and is not reopened after login, because
            // onActivityResult only redraws the header.
            if (LoginManager.ensureLoginFragment(this)) {
                MyGiftPackActivity.start(it.context)
            }
        }
        binding.tvCollection.setOnClickListener {
            if (LoginManager.ensureLoginFragment(this)) {
                startActivity(Intent(context, MyCollectionActivity::class.java))
                activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            }
        }
        binding.tvEmulator.setOnClickListener {
            startActivity(Intent(it.context, MyEmulatorActivity::class.java))
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
        binding.tvSubscribe.setOnClickListener {
            if (LoginManager.ensureLoginFragment(this@UserCenterFragment)) {
                startActivity(Intent(context, MySubscribeActivity::class.java))
                activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            }
        }
        binding.llPrivacyPolicy.setOnClickListener {
            startActivity(Intent(context, PrivacyPolicyActivity::class.java))
        }
        binding.llUserAgreement.setOnClickListener {
            startActivity(Intent(context, UserAgreementActivity::class.java))
        }
        binding.llDownloadManage.setOnClickListener {
            startActivity(Intent(context, DownloadTasksActivity::class.java))
        }
        binding.llUninstall.setOnClickListener {
            startActivity(Intent(context, GameUninstallActivity::class.java))
        }
        binding.llAbout.setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
    }

    /**
     * For the login codes only RESULT_OK redraws the header. The profile code redraws on any
     * result, and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            10000, 33333 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshUserView()
                }
            }
            10001 -> {
                refreshUserView()
            }
        }
    }

    fun refreshUserView() {
        // A guest gets the login text and the blank drawable. Otherwise the stored avatar URL is
        // loaded with the no-cache options into a target built from the view and the blank
        // drawable, and the nickname is shown.
        if (LoginManager.isGuest()) {
            binding.tvUsername.setText(R.string.login)
            binding.ivUser.apply {
                Glide.with(this)
                    .load(R.drawable.blank)
                    .into(this)
            }
        } else {
            binding.ivUser.apply {
                Glide.with(this)
                    .load(LoginManager.getLoginInfo().userInfo.avatar)
                    .apply(requestOptions)
                    .into(ImageTargets.createTarget(this, R.drawable.blank))
            }
            binding.tvUsername.text = LoginManager.getLoginInfo().userInfo.nickname
        }
    }

    companion object
}
