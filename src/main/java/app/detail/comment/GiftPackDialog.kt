/*
 * Shows a dialog with the gift code passed in at construction, and lets the user copy that code or
 * open the gift pack screen. init sets the layout and makes the dialog non-cancelable. onCreate
 * binds the code text and the three click handlers, which are in the companion object and take the
 * dialog as an argument. onStart sizes the window and sets its rounded background each time the
 * dialog is shown.
 */
package app.detail.comment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jaldevex.install.ui.user.MyGiftPackActivity
import com.xiawaninstall.tool.R
import e.a.a.launcher.PackageUtils
import e.a.a.launcher.ToastUtil

/**
 * Description: 领取礼包后展示礼包码的弹窗
 */
class GiftPackDialog(context: Context, private val giftCode: String)
    : Dialog(context) {

    init {
        setContentView(R.layout.dialog_receive_gift_pack)
        // Back presses and touches outside the dialog do not dismiss it; the close icon calls
        // dismiss.
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismissDialog(this, it) }

        // 预设礼包代码
        findViewById<TextView>(R.id.tv_key).text = giftCode

        // 复制礼包代码
        findViewById<TextView>(R.id.tv_copy).setOnClickListener { copyGiftCode(this, it) }

        // 打开礼包管理
        findViewById<TextView>(R.id.tv_jump).setOnClickListener { openGiftPack(it) }

    }

    override fun onStart() {
        super.onStart()
        // 宽度为屏幕宽度的300/375 白色圆角背景
        window?.let {
            val metrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getRealMetrics(metrics)
            // The width is 300/375 of the full display width, for example 1080 px × 300 / 375 =
            // 864 px. The height wraps the content.
            it.setLayout((metrics.widthPixels * 300 / 375f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawableResource(R.drawable.bg_round_white_radius_12)
        }
    }

    companion object {
        private fun dismissDialog(dialog: GiftPackDialog, view: View) {
            dialog.dismiss()
        }

        private fun copyGiftCode(dialog: GiftPackDialog, view: View) {
            PackageUtils.copyToClipboard(dialog.context, "礼包码", dialog.giftCode)
            ToastUtil.makeToast("已复制到剪贴板").show()
        }

        private fun openGiftPack(view: View) {
            // This starts the activity without dismissing the dialog, so the dialog is still shown
            // on return.
            MyGiftPackActivity.start(view.context)
        }
    }

}
