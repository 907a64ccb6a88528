/*
 * Shows the signed-in user's gift pack keys. On create it fetches them with the login token on the
 * IO dispatcher, then back in the activity's coroutine scope it does one of two things: it reveals
 * the empty-state text, or it reveals the notice and fills a vertical list through
 * GiftPackAdapter. A failed response only produces a toast, and only when a message is present.
 * GiftPackAdapter binds each GiftPackKey into a GiftPackViewHolder, loads the cover with Glide,
 * and copies the key's code to the clipboard when its copy button is tapped.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.ui.base.ScopeActivity
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.PackageUtils
import e.a.a.launcher.ToastUtil
import app.detail.comment.InstallerApi
import app.user.LoginManager
import app.ui.DividerItemDecoration
import com.jaldevex.install.data.GiftPackKey
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyGiftPackActivity : ScopeActivity() {

    companion object {
        /**
         * Starts the activity from any context; the slide-in transition is applied only when the
         * context is an Activity, because overridePendingTransition exists only there.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyGiftPackActivity::class.java))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_gift_pack)

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { onBackClick(it) }

        // The fetch runs on Dispatchers.IO through withContext, so the view updates below run only
        // after it returns, back in the activity's own coroutine scope.
        launch {
            val data = withContext(Dispatchers.IO) {
                InstallerApi.getGiftPackKeys(LoginManager.loginInfo.token)
            }
            if (data.status) {
                val keys = data.data

                // A null array and a zero-length array both count as having no gift packs; in that
                // case the notice and the list are left as the layout defines them.
                if (keys == null || keys.isEmpty()) {
                    val tvNoGiftPack = findViewById<TextView>(R.id.tv_no_gift_pack)
                    tvNoGiftPack.visibility = View.VISIBLE
                } else {
                    val tvNotice = findViewById<TextView>(R.id.tv_notice)
                    tvNotice.visibility = View.VISIBLE

                    val rvGiftPack = findViewById<RecyclerView>(R.id.rv_gift_pack)

                    val adapter = GiftPackAdapter(keys)
                    rvGiftPack.adapter = adapter
                    rvGiftPack.layoutManager = LinearLayoutManager(this@MyGiftPackActivity, RecyclerView.VERTICAL, false)

                    // Items are separated by a 16dp gap, converted to whole pixels for the
                    // decoration.
                    rvGiftPack.addItemDecoration(DividerItemDecoration(DensityUtil.dpToPx(rvGiftPack.context, 16f).toInt()))
                }

            } else {
                // On a failed status nothing changes on screen except a toast, and that toast
                // appears only when the server message is not null.
                data.msg?.let {
                    ToastUtil.makeToast(it).show()
                }
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }


    /**
     * Keeps the fetched array as given, so item count and adapter positions map directly onto it.
     */
    class GiftPackAdapter(private val data: Array<GiftPackKey>): RecyclerView.Adapter<GiftPackViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftPackViewHolder {
            return GiftPackViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_my_gift_pack, parent, false)
            )
        }

        override fun onBindViewHolder(holder: GiftPackViewHolder, position: Int) {
            val giftPackKey = data[position]
            Glide.with(holder.icon)
                .load(giftPackKey.cover).into(
                    ImageTargets.createTarget(holder.icon)
                )
            holder.title.text = giftPackKey.title
            holder.receiveTime.text = giftPackKey.receiveTime
            // Only an isTimeout value of exactly 1 hides the copy button; any other value keeps it
            // visible. Visibility is set on every bind because a recycled holder would otherwise
            // keep the previous item's state.
            holder.copyButton.visibility = if (giftPackKey.isTimeout == 1) View.GONE else View.VISIBLE
            // A new listener replaces the old one on each bind, so a click always copies the code
            // of the item currently bound to this holder.
            holder.copyButton.setOnClickListener {
                copyGiftCode(holder, giftPackKey, it)
            }
        }

        override fun getItemCount(): Int = data.size

        private fun copyGiftCode(holder: GiftPackViewHolder, giftPackKey: GiftPackKey, view: View) {
            // The clipboard call uses the item view's context, and the confirmation toast follows
            // it.
            PackageUtils.copyToClipboard(holder.itemView.context, "礼包码", giftPackKey.code)
            ToastUtil.makeToast("已复制到剪贴板").show()
        }
    }


    /**
     * Looks up the four child views once, when the holder is created, so each bind only sets their
     * contents.
     */
    class GiftPackViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val icon: CornerImageView = itemView.findViewById(R.id.iv_icon)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val receiveTime: TextView = itemView.findViewById(R.id.tv_receive_time)
        val copyButton: TextView = itemView.findViewById(R.id.tv_copy)
    }
}
