/*
 * Lists every video file under shared storage in a grid, and opens the preview for the tapped one.
 * The scan walks the whole tree once, in onCreate, and fills the adapter before the screen shows.
 */
package com.video.player.ui

import android.os.Bundle
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import app.adapter.Adapter
import app.adapter.setGridContent
import com.media.model.bean.VideoListBean
import java.net.URLConnection

/** The video files on the device's shared storage. */
class LocalVideoActivity : FragmentActivity() {
    val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "本地视频"
        setGridContent(adapter)
        adapter.setOnItemClickListener { _, _, position ->
            VideoPreviewActivity.start(this, adapter.data, position, null, 0)
        }
        val videos = Environment.getExternalStorageDirectory().walk()
            .filter { URLConnection.guessContentTypeFromName(it.name)?.startsWith("video/") == true }
            .map { VideoListBean.DataDTO(it.path, it.name, it.path, it.path) }
        adapter.setNewData(videos.toMutableList())
    }
}
