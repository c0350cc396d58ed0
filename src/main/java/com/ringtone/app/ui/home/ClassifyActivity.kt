/*
 * Shows the category grid. It loads the sub-columns of one fixed column, turns each into a
 * DataDTO, and opens VideoListActivity for the tapped one. The extras subid and name set here are
 * the ones VideoListActivity reads for its request and its title. Loading starts in onCreate on
 * the main dispatcher; the suspend call does the waiting.
 */
package com.ringtone.app.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.adapter.Adapter
import app.adapter.setGridContent
import app.network.api.AppApiClient
import com.media.model.bean.VideoListBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The categories under column 318629, the one the home reads its sub-columns from. */
class ClassifyActivity : FragmentActivity() {
    val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "分类"
        setGridContent(adapter)
        // The position indexes adapter.data, which holds the DataDTO list built below.
        adapter.setOnItemClickListener { _, _, position ->
            val category = adapter.data[position]
            startActivity(Intent(this, VideoListActivity::class.java).putExtra("subid", category.id).putExtra("name", category.title))
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = hashMapOf<String, Any>("id" to "318629", "px" to 0, "ps" to 20)
                // A null data or cols throws at the !!, and the empty catch leaves the grid as it
                // was.
                val cols = AppApiClient(4).getService().queryColumnSub(params).data!!.cols!!
                // Categories reuse DataDTO: id and name become id and title, while cover and url
                // stay null.
                adapter.setNewData(cols.map { VideoListBean.DataDTO(it.id, it.name, null, null) }.toMutableList())
            } catch (_: Exception) {
            }
        }
    }
}
