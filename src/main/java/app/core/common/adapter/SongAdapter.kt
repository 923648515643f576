/*
 * Binds Song titles and subtitles to item_song rows, and turns taps and reaching the end of the
 * list into TapListener calls. The list is held by reference, so a caller that changes it must
 * call notifyDataSetChanged for the rows to follow.
 */
package app.core.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.listener.TapListener
import app.core.common.model.Song
import com.torvano.panchtantra.R

/**
 * Shows the songs of the given list; a tap sends (position, "VIEW"), and binding the last one
 * sends (position, "PAGE_END").
 */
class SongAdapter(val list: List<Song>, val listener: TapListener) :
    RecyclerView.Adapter<SongAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTV: TextView = view.findViewById(R.id.titleTV)
        val subtitleTV: TextView = view.findViewById(R.id.subtitleTV)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_song, parent, false))
        holder.itemView.setOnClickListener { listener.onTap(holder.adapterPosition, "VIEW") }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.titleTV.text = list[position].title
        holder.subtitleTV.text = list[position].subtitle
        // This fires whenever the last row is bound, re-binds included, and also when the list
        // holds one song. For 3 songs it fires at position 2. Listeners use it to ask for the next
        // page.
        if (position == list.size - 1) listener.onTap(position, "PAGE_END")
    }

    override fun getItemCount() = list.size
}
