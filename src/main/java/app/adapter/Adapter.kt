/*
 * Binds video items into grid cells and reports taps to one listener, which callers may set after
 * the adapter is created. Each bind loads the cover through Glide and sets the title. It shows the
 * mark only when the item's id matches the id saved under CALL_SHOW_ID, so a redraw after that
 * value changes moves the mark.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.storage.KeyValueStore
import com.bumptech.glide.Glide
import com.media.model.bean.VideoListBean
import com.ys.callshow.musicdance.R

/** A grid of videos: cover and title, with a mark on the one set as the call show. */
class Adapter : RecyclerView.Adapter<Adapter.Holder>() {
    /**
     * Replaced as a whole by setNewData. The adapter keeps the caller's list object, so later
     * changes to that list show after a notify.
     */
    var data: MutableList<VideoListBean.DataDTO> = ArrayList()
        private set
    private var onItemClick: ((Adapter, View, Int) -> Unit)? = null

    /**
     * Redraws every cell, with no per-item diffing.
     */
    fun setNewData(list: MutableList<VideoListBean.DataDTO>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * Does the same as setNewData. HomeFragment calls it after appending a page.
     */
    fun setList(list: MutableList<VideoListBean.DataDTO>) = setNewData(list)

    fun setOnItemClickListener(listener: (Adapter, View, Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val cover = holder.itemView.findViewById<ImageView>(R.id.iv_cover)
        Glide.with(cover).load(item.cover).into(cover)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        // Reads the preferences on every bind. A null item id never matches, even when nothing is
        // stored.
        val chosen = item.id != null && item.id == KeyValueStore.of(CALL_SHOW).getString(CALL_SHOW_ID)
        holder.itemView.findViewById<View>(R.id.tv_mark).visibility = if (chosen) View.VISIBLE else View.GONE
        // The listener and the position are both read when the cell is tapped, so a listener set
        // after binding still works and the position follows the holder's current place.
        holder.itemView.setOnClickListener { onItemClick?.invoke(this, it, holder.bindingAdapterPosition) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /** Where the video set as the call show is kept. */
        const val CALL_SHOW = "call_show"
        /**
         * The key, inside the CALL_SHOW preferences, under which the chosen video's id is stored.
         */
        const val CALL_SHOW_ID = "video_id"
    }
}

/** Fills the activity with a two-column grid of the adapter, as the home shows its lists. */
fun Activity.setGridContent(adapter: Adapter) {
    setContentView(RecyclerView(this).apply {
        layoutManager = GridLayoutManager(context, 2)
        this.adapter = adapter
    })
}
