// Small replacement for the Kotlin Android Extensions synthetic views of layout item_game_uninstall (View receivers): only what this app uses.
package kotlinx.android.synthetic.main.item_game_uninstall.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xiawaninstall.tool.R

/**
 * A missing id throws here, where the plugin's property would give null.
 */
val View.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val View.iv_icon: ImageView get() = findViewById<ImageView>(R.id.iv_icon)!!
val View.tv_size: TextView get() = findViewById<TextView>(R.id.tv_size)!!
val View.tv_uninstall: TextView get() = findViewById<TextView>(R.id.tv_uninstall)!!
