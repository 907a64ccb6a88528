/*
 * Shows H5 games in a list, with an optional header view in front. When set, the header takes
 * adapter position 0 and view type 0. Game rows use view type 1 and are read from items shifted
 * back by one. setItems replaces the whole list, appendItems adds to its end, and a tap on a game
 * row opens H5DetailActivity for that game's id.
 */
package app.install.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import e.a.a.launcher.ImageTargets
import com.jaldevex.install.data.H5GameSimpleData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R

class H5GameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var headerView: View? = null
    val items: MutableList<H5GameSimpleData> = ArrayList<H5GameSimpleData>()

    class H5HeaderViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    class H5GameViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val cover: CornerImageView
        val titleView: TextView
        val briefView: TextView
        val startView: TextView

        init {
            cover = view.findViewById<CornerImageView>(com.xiawaninstall.tool.R.id.iv_icon)
            titleView = view.findViewById<TextView>(com.xiawaninstall.tool.R.id.tv_title)
            briefView = view.findViewById<TextView>(com.xiawaninstall.tool.R.id.tv_introduction)
            startView = view.findViewById<TextView>(com.xiawaninstall.tool.R.id.tv_start)
        }
    }

    fun appendItems(data: Array<H5GameSimpleData>) {
        // getItemCount already includes the header, so it gives the adapter position of the first
        // new row. With a header and 10 items, 5 appended items are announced at positions 11 to
        // 15.
        val formerSize = getItemCount()
        items.addAll(data)
        notifyItemRangeInserted(formerSize, data.size)
    }

    override fun getItemCount(): Int {
        return items.size + (if (headerView == null) 0 else 1)
    }

    fun setHeaderView(v: View?) {
        headerView = v
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0 && headerView != null) {
            return 0
        }
        return 1
    }

    fun setItems(data: Array<H5GameSimpleData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is H5HeaderViewHolder ->                 // do nothing
                return

            is H5GameViewHolder -> {
                // Subtracting one for the header maps adapter position 1 to the first game.
                val item = items.get(if (headerView == null) position else position - 1)
                Glide.with(holder.cover).load(item.cover)
                    .into(
                        ImageTargets.createTarget(holder.cover, R.mipmap.ic_placeholder_216)
                    )
                holder.titleView.setText(item.title)
                holder.briefView.setText(item.brief)

                holder.itemView.setOnClickListener { v -> openDetail(item, v) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType returns type 0 only while headerView is set, so the header view is read
        // only in that case.
        if (viewType == 0) {
            return H5HeaderViewHolder(headerView!!)
        } else {
            val v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_h5_online_game, parent, false)
            return H5GameViewHolder(v)
        }
    }

    private fun openDetail(data: H5GameSimpleData, v: View) {
        // The middle argument is 0 for every game; only the id varies.
        H5DetailActivity.start(v.getContext(), 0, data.id)
    }
}
