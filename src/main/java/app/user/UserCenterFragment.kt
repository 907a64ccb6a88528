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
import com.jaldevex.install.ui.user.GameUninstallActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MyEmulatorActivity
import com.jaldevex.install.ui.user.MyGiftPackActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.jaldevex.install.ui.user.UserAgreementActivity
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity
import com.jaldevex.install.ui.user.alilogon.SendBackActivity
import com.jaldevex.install.widget.ProjectionConstraintLayout
import com.xiawaninstall.tool.R
import app.network.StatsReporter
import app.ui.base.UnsupportedFlag
import app.ui.binding.UserBinding
import e.a.a.launcher.ImageTargets
import app.launcher.StatusBarHelper
import e.b.a.c_2
import e.b.a.r.g_2

/**
 * 个人中心入口页。
 *
 * 它结合了头像展示、账号状态、安装管理、关于信息和多个二级页面跳转，
 * 基本上是“我的”相关能力的总调度中心。
 */
class UserCenterFragment : Fragment() {
    val requestOptions = g_2()
        .e0(true)
        .h(e.b.a.n.m.i_2.b)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // onViewCreated does not fire again when a hidden fragment is shown, so the page view
            // is reported here as well.
            StatsReporter.instance.send("浏览", "我的", "")
        }
    }

    val binding: UserBinding by lazy { UserBinding.inflate(layoutInflater) }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        refreshLoginState()
        StatsReporter.instance.send("浏览", "我的", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.rootView
    }

    fun refreshLoginState() {
        // Expired sessions are downgraded to guest before drawing, so the view never shows a stale
        // account.
        if (LoginManager.isGuest() || LoginManager.isSessionExpired()) {
            LoginManager.clearSession(requireContext())
        }
        refreshUserView()
    }

    fun setupViews() {
        if (UnsupportedFlag.isDisabled()) {
            // With the subscribe entry hidden, the collection entry takes over its end margin to
            // keep the row aligned.
            binding.collectionText.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginEnd = (binding.subscribeText.layoutParams as ViewGroup.MarginLayoutParams).marginEnd
            }
            binding.downloadManageLayout.isGone = true
            binding.subscribeText.isGone = true
        }

        binding.userImage.apply {
            updateLayoutParams<ProjectionConstraintLayout.LayoutParams> {
                // The avatar sits under the status bar, so its top margin grows by the bar height.
                // Repeated setupViews calls would add it again.
                topMargin += StatusBarHelper.getStatusBarHeight(context).toInt()
            }
            setOnClickListener {
                if (LoginManager.isGuest()) {
                    // Code 10000 means login was requested; onActivityResult refreshes only on
                    // RESULT_OK.
                    startActivityForResult(
                        Intent(it.context, LoginActivity::class.java),
                        10000
                    )
                } else {
                    // Code 10001 opens the profile editor; onActivityResult refreshes on any
                    // result because the profile may change without RESULT_OK.
                    startActivityForResult(
                        Intent(it.context, AppUserInfoActivity::class.java),
                        10001
                    )
                }
                activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            }
        }
        binding.usernameText.setOnClickListener {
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
        binding.feedbackLayout.setOnClickListener {
            startActivity(Intent(context, SendBackActivity::class.java))
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
        binding.giftText.setOnClickListener {
            // Passes the fragment so the login result comes back to this fragment's
            // onActivityResult under 33333.
            if (LoginManager.ensureLoginFragment(this)) {
                MyGiftPackActivity.start(it.context)
            }
        }
        binding.collectionText.setOnClickListener {
            if (LoginManager.ensureLoginFragment(this)) {
                startActivity(Intent(context, MyCollectionActivity::class.java))
                activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            }
        }
        binding.emulatorText.setOnClickListener {
            startActivity(Intent(it.context, MyEmulatorActivity::class.java))
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
        binding.subscribeText.setOnClickListener {
            // this@UserCenterFragment is the same fragment as the plain this used in the other
            // listeners.
            if (LoginManager.ensureLoginFragment(this@UserCenterFragment)) {
                startActivity(Intent(context, MySubscribeActivity::class.java))
                activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            }
        }
        binding.privacyPolicyLayout.setOnClickListener {
            startActivity(Intent(context, PrivacyPolicyActivity::class.java))
        }
        binding.userAgreementLayout.setOnClickListener {
            startActivity(Intent(context, UserAgreementActivity::class.java))
        }
        binding.downloadManageLayout.setOnClickListener {
            startActivity(Intent(context, DownloadTasksActivity::class.java))
        }
        binding.uninstallLayout.setOnClickListener {
            startActivity(Intent(context, GameUninstallActivity::class.java))
        }
        binding.aboutLayout.setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
            activity?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 33333 comes from LoginManager.ensureLoginFragment and is treated like a direct login
            // request.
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
        if (LoginManager.isGuest()) {
            binding.usernameText.setText(R.string.login)
            binding.userImage.apply {
                // The guest avatar is reset to the blank drawable so a previous user's picture
                // does not remain.
                c_2.v(this)
                    .s(R.drawable.blank)
                    .k(this)
            }
        } else {
            binding.userImage.apply {
                c_2.v(this)
                    .t(LoginManager.getLoginInfo().userInfo.avatar)
                    .a(requestOptions)
                    .h(ImageTargets.instance.createTarget(this, R.drawable.blank))
            }
            // Nickname is shown rather than username; a restored session with no stored value
            // shows the text "null", because restoreSession calls toString on the missing entry.
            binding.usernameText.text = LoginManager.getLoginInfo().userInfo.nickname
        }
    }

    companion object
}
