/*
 * A started service that downloads an APK on a worker thread and hands it to the system installer.
 * The link comes from a static Version set before start, and the body is streamed to update.apk.
 * Both outcomes post back to the main thread, which either installs or shows a toast, then stops
 * the service.
 */
package com.galtatra.lehuijiayou.module.base.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.FileProvider
import cn.jx.android.util.UiUtil
import com.galtatra.lehuijiayou.module.base.bean.Version
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads the new version's app_link (set with setVersion before the service is started) into
 * the app's external files folder as update.apk on a background thread,
 * then offers the install through a FileProvider uri, and stops itself.
 */
class UpdateAppService : Service() {

    companion object {
        /**
         * Static, so the version passes from the caller to onStartCommand without Intent extras;
         * it is read again at each start.
         */
        private var mVersion: Version? = null

        fun setVersion(version: Version) {
            mVersion = version
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val link = mVersion?.app_link
        val handler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val file = File(getExternalFilesDir(null), "update.apk")
                // A null link throws here and takes the same failure path as a network error.
                val response = OkHttpClient().newCall(Request.Builder().url(link!!).build()).execute()
                response.use {
                    if (!it.isSuccessful) throw IllegalStateException("download failed: " + it.code())
                    it.body()!!.byteStream().use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }
                }
                handler.post {
                    install(file)
                    stopSelf()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post {
                    UiUtil.showToast("新版本下载失败")
                    stopSelf()
                }
            }
        }.start()
        return START_NOT_STICKY
    }

    private fun install(file: File) {
        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // external files folder.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed to start an activity from a Service context; the read grant lets the
        // installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }
}
