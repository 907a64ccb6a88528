/*
 * Lists the installed apps that are not flagged as system apps, leaving out this app itself, and
 * shows each with its label, icon and storage size; each row can start an uninstall. On Android O
 * and later the list loads only once usage stats can be queried; otherwise the usage access
 * settings screen opens, and onActivityResult then loads the list or closes the screen.
 * loadInstalledApps fills four parallel lists index by index, and a coroutine fills each LiveData
 * after loading its value on the IO dispatcher. The adapter reads those lists by position, and a
 * finished uninstall removes the same index from all four, so they must stay aligned.
 */
package com.jaldevex.install.ui.user

import android.annotation.SuppressLint
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.xiawaninstall.tool.R

import kotlinx.android.synthetic.main.item_game_uninstall.view.*

import app.ui.base.ScopeActivity
import e.a.a.launcher.PackageUtils
import e.a.a.launcher.ToastUtil
import e.a.a.launcher.DensityUtil
import app.network.ApiUrls.formatSize
import app.ui.DividerItemDecoration

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class GameUninstallActivity : ScopeActivity() {
	private val adapter = AppAdapter()
	/**
	 * Index i of apps, labels, icons and sizes belongs to the same app, and every add and remove
	 * touches all four together.
	 */
	private val apps = arrayListOf<ApplicationInfo>()
	private val labels = arrayListOf<LiveData<CharSequence?>>()
	private val icons = arrayListOf<LiveData<Drawable?>>()
	private val sizes = arrayListOf<LiveData<Long>>()
	
	// Usage access counts as granted when usage stats can be queried
	private fun hasUsageAccess(): Boolean {
		try {
			// A null service fails at the !! below, and the catch turns that into false.
			val usm = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
			val stats = usm!!.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
				0, System.currentTimeMillis())
			// Without usage access the query returns an empty list, so empty is read as not
			// granted.
			return !stats.isEmpty()
		} catch (e: Throwable) {
			e.printStackTrace()
		}
		return false
	}
	
	private fun initViews() {
		findViewById<ImageView>(R.id.iv_back).setOnClickListener {
			finish()
		}
		val recyclerView = findViewById<RecyclerView>(R.id.rv_uninstall)
		recyclerView.adapter = adapter
		recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
		recyclerView.addItemDecoration(DividerItemDecoration(DensityUtil.dpToPx(this, 16.0f).toInt()))
	}
	
	/**
	 * Set by a row's uninstall click so the returning result can find that row again.
	 */
	private var selectedInfo: ApplicationInfo? = null
	// 10000: back from usage access settings, 10001: back from the uninstall dialog
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (10000 == requestCode) {
			if (hasUsageAccess()) {
				loadInstalledApps()
			} else {
				ToastUtil.makeToast("没有获取应用列表权限").show()
				finish()
			}
		}
		// Runs on every return from the uninstall dialog; the row is dropped only if the package
		// can no longer be found, so a cancelled uninstall leaves the list unchanged. After a
		// recreation selectedInfo is null and the list, loaded anew, already shows the outcome.
		if (10001 == requestCode) {
			val info = PackageUtils.getInstalledPackageInfo(this, selectedInfo?.packageName)
			if (null == info && null != selectedInfo) {
				// selectedInfo is the very object stored in apps, so indexOf returns its row, and
				// the same index is then removed from the three other lists.
				val position = apps.indexOf(selectedInfo)
				apps.removeAt(position)
				icons.removeAt(position)
				labels.removeAt(position)
				sizes.removeAt(position)
				adapter.notifyItemRangeRemoved(position, 1)
			}
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_game_uninstall)
		initViews()
		// Below O the list loads at once, with no usage access check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (hasUsageAccess()) {
				loadInstalledApps()
			} else {
				startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 10000)
			}
		} else {
			loadInstalledApps()
		}
	}
	
	private fun loadInstalledApps() {
		val packages = packageManager.getInstalledPackages(0)
		packages.asSequence().map {
			it.applicationInfo
		}.filter {
			// Drops apps with the system flag and this app's own package, so it cannot offer
			// itself for uninstall.
			!hasSystemFlag(it.flags) && it.packageName != packageName
		}.asIterable().forEach {
			apps.add(it)
			// Each LiveData starts with a null value, which onBindViewHolder reads as not loaded
			// yet.
			labels.add(MutableLiveData<CharSequence?>().also { liveData ->
				this.launch {
					liveData.setValue(withContext(Dispatchers.IO) {
						it.loadLabel(packageManager)
					})
				}
			})
			icons.add(MutableLiveData<Drawable?>().also { liveData ->
				this.launch {
					liveData.setValue(withContext(Dispatchers.IO) {
						it.loadIcon(packageManager)
					})
				}
			})
			sizes.add(MutableLiveData<Long>().also { liveData ->
				this.launch {
					liveData.setValue(withContext(Dispatchers.IO) {
						PackageUtils.getAppSize(this@GameUninstallActivity, it)
					})
				}
			})
			// Notifying per app makes each row appear as soon as it is appended, at index
			// apps.size - 1.
			adapter.notifyItemInserted(apps.size - 1)
		}
	}
	
	
	private fun hasSystemFlag(flags: Int): Boolean {
		// Masks flags with FLAG_SYSTEM; for example flags 0x81 keep 0x1 and count as system.
		return (flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
				|| (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_SYSTEM
	}
	
	private inner class AppAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		
		}
		
		override fun onCreateViewHolder(
			parent: ViewGroup,
			viewType: Int
		): RecyclerView.ViewHolder {
			return AppViewHolder(
				LayoutInflater.from(parent.context).inflate(
					R.layout.item_game_uninstall,
					parent, false
				)
			)
		}
		
		@SuppressLint("SetTextI18n")
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val info = apps[position]
			val itemView = holder.itemView
			// A recycled row may still be observed for its former app: those late values are skipped.
			itemView.tag = info
			labels[position].apply {
				// Clears the observers this activity left on this position's data in earlier
				// binds, so they don't pile up.
				removeObservers(this@GameUninstallActivity)
			}.let {
				// A non-null value means loading finished, so it is shown at once; otherwise the
				// row waits for it.
				val live = it.getValue()
				if (null == live) it.observe(this@GameUninstallActivity, Observer<CharSequence?> {
					if (itemView.tag === info) itemView.tv_title.text = it
				}) else itemView.tv_title.text = live
			}
			icons[position].apply {
				removeObservers(this@GameUninstallActivity)
			}.let {
				val live = it.getValue()
				if (null == live) it.observe(this@GameUninstallActivity, Observer<Drawable?> {
					if (itemView.tag === info) itemView.iv_icon.setImageDrawable(it)
				}) else itemView.iv_icon.setImageDrawable(live)
			}
			sizes[position].apply {
				removeObservers(this@GameUninstallActivity)
			}.let {
				val live = it.getValue()
				if (null == live) {
					// Placeholder until the size load completes.
					itemView.tv_size.text = "获取中"
					it.observe(this@GameUninstallActivity, Observer<Long> { size ->
						if (itemView.tag === info) itemView.tv_size.text = "占用存储: ${formatSize(size.toDouble())}"
					})
				} else {
					itemView.tv_size.text = "占用存储: ${formatSize(live.toDouble())}"
				}
			}
			// Opens the system uninstall dialog for this package; its return, with request code
			// 10001, is handled in onActivityResult.
			itemView.tv_uninstall.setOnClickListener {
				selectedInfo = info
				val packageUri = Uri.parse("package:${info.packageName}")
				startActivityForResult(Intent(Intent.ACTION_DELETE, packageUri), 10001)
			}
		}
		
		
		override fun getItemCount(): Int {
			// apps drives the count; the other three lists always have the same length.
			return apps.size
		}
	}
	
	companion object
}
