/*
 * Shows a non-cancelable dialog with an animated icon and a percentage while the shared
 * DownloadManager fetches one URL. onCreate registers a listener for that URL and starts the
 * download. Progress updates the text. Completion hands the file path to onDownloaded and closes
 * the dialog, and an error shows a toast and closes it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import app.download.task.DownloadListener
import app.download.task.DownloadManager
import e.a.a.launcher.ToastUtil
import app.ui.binding.DialogEmulatorDownloadBinding
import com.xiawaninstall.tool.R
import com.bumptech.glide.Glide

@Suppress("OVERRIDE_DEPRECATION")
class DownloadProgressDialog(
    private val url: String, context: Context, val onDownloaded: (filePath: String) -> Unit
) : Dialog(context) {
    private val binding by lazy {
        DialogEmulatorDownloadBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Glide.with(binding.progressIcon)
            .asGif().load(R.mipmap.ic_download_emulator_loading)
            .into(binding.progressIcon)
        binding.progressText.text =
            context.getString(R.string.downloading_emulator_progress, 0)

        val manager = DownloadManager.getInstance()
        manager.addListener(url, object : DownloadListener {
            override fun onProgress(fid: String, total: Long, completed: Long) {
                // Posted to the text view so the update runs on its UI thread, whatever thread
                // reports the progress.
                binding.progressText.post {
                    // Integer percentage: 512 completed of 2048 total shows 25.
                    binding.progressText.text = binding
                        .progressText
                        .context
                        .getString(
                            R.string.downloading_emulator_progress, completed * 100 / total
                        )
                }
            }

            override fun onComplete(fid: String, filePath: String) {
                // The callback runs before dismiss.
                onDownloaded(filePath)
                dismiss()
            }

            override fun onPending(fid: String) {

            }

            override fun onStart(fid: String) {
                super.onStart(fid)
            }

            override fun onPause(fid: String) {

            }

            override fun onExisting(fid: String, alreadyExist: Long) {
                super.onExisting(fid, alreadyExist)
            }

            override fun onError(fid: String, e: Exception) {
                ToastUtil.instance.makeToast("下载失败", Toast.LENGTH_LONG).show()
                dismiss()
            }
        })
        manager.start(url)
    }

    override fun onStart() {
        super.onStart()
        window?.setBackgroundDrawableResource(R.drawable.bg_round_white_radius_12)
        // Back presses and outside touches cannot close the dialog; within this code only
        // completion or error does.
        setCancelable(false)
    }
}
