/*
 * Grid of the videos in one column. The column id arrives as the subid extra, and the fetched list
 * goes to the adapter unchanged. A tap opens VideoPreviewActivity with the whole list and the
 * tapped position.
 */
package com.ringtone.app.ui.home

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.adapter.Adapter
import app.adapter.setGridContent
import app.network.api.AppApiClient
import com.video.player.ui.VideoPreviewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The videos of the column in the extra subid, titled by the extra name. */
class VideoListActivity : FragmentActivity() {
    val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("name")
        val subId = intent.getStringExtra("subid")
        setGridContent(adapter)
        adapter.setOnItemClickListener { _, _, position ->
            VideoPreviewActivity.start(this, adapter.data, position, subId, 0)
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A missing subid extra throws here; the catch leaves the grid empty.
                val params = hashMapOf<String, Any>("id" to subId!!, "px" to 0, "ps" to 20)
                adapter.setNewData(AppApiClient(4).getService().queryColumnResources(params).data!!)
            } catch (_: Exception) {
            }
        }
    }
}
