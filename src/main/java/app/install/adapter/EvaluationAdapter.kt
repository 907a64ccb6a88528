/*
 * Shows a growing list of evaluation rows followed by one footer row that hosts a single
 * LoadingView. The LoadingView is created when the adapter is attached to a RecyclerView and is
 * moved into the footer container when that container binds empty. addEvaluations appends a page
 * and hides the footer view, or switches it to a no-more-data state when the page is null or
 * empty. showLoadMore switches it to its loading state. Tapping a row opens NewsWebActivity with
 * the evaluation's id.
 */
package app.install.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.ui.home.NewsWebActivity
import com.xiawaninstall.tool.R
import app.ui.LoadingView
import com.bumptech.glide.Glide
import app.ui.binding.HomeRecommendEvaluationItemBinding

/**
 * The list is appended to in place by addEvaluations, and row positions map directly to its
 * indices.
 */
class EvaluationAdapter(val evaluations: MutableList<HomeData.EvaluationData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until onAttachedToRecyclerView runs; before that, both state methods leave the footer
     * alone.
     */
    private var loadMoreView: LoadingView? = null

    fun addEvaluations(newEvaluations: List<HomeData.EvaluationData>?) {
        // A null or empty page means there is nothing more to load: nothing is inserted and the
        // footer shows the no-more-data state.
        if (newEvaluations == null || newEvaluations.isEmpty()) {
            if (loadMoreView != null) {
                loadMoreView!!.visibility = View.VISIBLE
                loadMoreView!!.showNoMoreData()
            }
        } else {
            // The inserted range starts at the old size. With 10 rows and 5 new ones, positions
            // 10–14 are announced and the footer moves from 10 to 15.
            val start = evaluations.size
            evaluations.addAll(newEvaluations)
            notifyItemRangeInserted(start, newEvaluations.size)
            if (loadMoreView != null) {
                loadMoreView!!.visibility = View.GONE
            }
        }
    }

    fun showLoadMore() {
        if (loadMoreView != null) {
            loadMoreView!!.visibility = View.VISIBLE
            loadMoreView!!.showLoading()
        }
    }

    override fun getItemCount(): Int {
        // The extra item is the footer, so an empty list still has the footer at position 0.
        return evaluations.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is type 1 (footer); every row before it is type 0.
        return if (position == itemCount - 1) 1 else 0
    }


    /**
     * A view can have only one parent, so it must be removed from its old container before
     * addView.
     */
    private fun detachFromParent(view: View) {
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
    }

    /**
     * Every attach creates a new LoadingView, replacing the reference to the previous one.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        loadMoreView = LoadingView(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_container, parent, false)
            return EvaluationAdapter.FooterViewHolder(view)
        } else {
            val itemBinding = HomeRecommendEvaluationItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return EvaluationAdapter.EvaluationViewHolder(itemBinding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is EvaluationAdapter.EvaluationViewHolder) {
            val container = holder.itemView as ViewGroup
            if (container.childCount == 0) {
                // Only an empty footer container gets the LoadingView, after it is taken out of
                // any container that held it. The !! relies on the attach callback having run
                // before binding.
                detachFromParent(loadMoreView!!)
                container.addView(loadMoreView)
            }
        } else {
            // The footer is last, so a row's position equals its index in the list.
            val evaluation = evaluations.get(position)
            val binding: HomeRecommendEvaluationItemBinding = holder.binding

            Glide.with(binding.ivImage)
                .load(evaluation.image)
                .into(binding.ivImage)
            binding.tvTitle.text = evaluation.title
            binding.tvScore.text = evaluation.score


            // The listener captures this bind's evaluation, so a recycled holder opens the row it
            // currently shows.
            holder.itemView.setOnClickListener { view ->
                openEvaluation(
                    evaluation,
                    view
                )
            }
        }
    }


    private class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class EvaluationViewHolder(val binding: HomeRecommendEvaluationItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    companion object {
        private fun openEvaluation(evaluation: HomeData.EvaluationData, view: View) {
            // The id is passed as a string.
            NewsWebActivity.start(view.context, evaluation.id.toString())
        }
    }
}
