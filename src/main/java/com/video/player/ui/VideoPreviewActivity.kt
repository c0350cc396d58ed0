/*
 * Preview screen. start packs a list and a position into the intent, and onCreate reads them back
 * to pick one video. It plays that video's url in a loop. The button stores the video's id under
 * Adapter.CALL_SHOW and Adapter.CALL_SHOW_ID, then broadcasts setCallPhone over EventBus.
 */
package com.video.player.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import app.adapter.Adapter
import app.storage.KeyValueStore
import com.media.model.bean.MessageEvent
import com.media.model.bean.VideoListBean
import com.ys.callshow.musicdance.R
import org.greenrobot.eventbus.EventBus

/** Plays the video it was handed and sets it as the call show. */
class VideoPreviewActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val list = intent.getSerializableExtra("list") as List<VideoListBean.DataDTO>
        // A position outside the list throws here, so callers must pass an index that is in range.
        val video = list[intent.getIntExtra("position", 0)]
        title = video.title
        findViewById<VideoView>(R.id.video_view).apply {
            setVideoURI(Uri.parse(video.url))
            // Looping is set once the player is prepared, so playback restarts at the end.
            setOnPreparedListener { it.isLooping = true }
            start()
        }
        findViewById<Button>(R.id.btn_set_call_show).setOnClickListener {
            // The id is written before the event is posted, so a subscriber that reads the store
            // for this event finds the new id.
            KeyValueStore.of(Adapter.CALL_SHOW).putString(Adapter.CALL_SHOW_ID, video.id)
            EventBus.getDefault().post(MessageEvent("setCallPhone"))
            Toast.makeText(this, "已设为来电秀", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        fun start(activity: Activity, list: List<VideoListBean.DataDTO>, position: Int, subId: String?, pageIndex: Int) {
            activity.startActivity(
                Intent(activity, VideoPreviewActivity::class.java)
                    .putExtra("list", ArrayList(list))
                    .putExtra("position", position)
                    .putExtra("subid", subId)
                    .putExtra("pageIndex", pageIndex)
            )
        }
    }
}
