/*
 * Binds a fixed list of Artist rows to single TextView items and reports each tap to the
 * TapListener as (adapter position, "VIEW_ARTISTS"). Each bind reads the HINDI_NAMES flag from the
 * default SharedPreferences, so a change made in settings shows once the rows are bound again. The
 * artist's selected flag drives the view's selected state.
 */
package app.core.common.adapter

import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.listener.TapListener
import app.core.common.model.Artist
import com.torvano.panchtantra.R

/** Shows the artists of the given list; a tap sends (position, "VIEW_ARTISTS"). */
class ArtistAdapter(val listener: TapListener, val list: List<Artist>) :
    RecyclerView.Adapter<ArtistAdapter.Holder>() {

    class Holder(val nameTV: TextView) : RecyclerView.ViewHolder(nameTV)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_artist, parent, false) as TextView)
        /**
         * The listener is set once per holder and reads adapterPosition at tap time, so a recycled
         * holder reports the row it shows now, or NO_POSITION (-1) once it is detached.
         */
        holder.nameTV.setOnClickListener { listener.onTap(holder.adapterPosition, "VIEW_ARTISTS") }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val artist = list[position]
        val hindi = PreferenceManager.getDefaultSharedPreferences(holder.nameTV.context)
            .getBoolean(HINDI_NAMES, false)
        // With the setting on and nameHindi null, the plain name shows instead.
        holder.nameTV.text = if (hindi) artist.nameHindi ?: artist.name else artist.name
        holder.nameTV.isSelected = artist.selected
    }

    override fun getItemCount() = list.size

    companion object {
        /** The default SharedPreferences key of the "artist names in Hindi" setting. */
        const val HINDI_NAMES = "hindi_names"
    }
}
