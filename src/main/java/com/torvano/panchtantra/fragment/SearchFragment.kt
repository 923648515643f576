/*
 * Searches table Items by title through Backendless and lists the hits, opening a tapped one in
 * ContentFragment. A submitted query runs search only when the device is online. The async
 * response replaces songList, which songAdapter shows by reference, and shows the "no items" text
 * only when the list is empty. A tap hands ContentFragment the video id, the title and a copy of
 * the whole result list, and adds the change to the back stack.
 */
package com.torvano.panchtantra.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.common.adapter.SongAdapter
import app.core.common.listener.TapListener
import app.core.common.loadFragment
import app.core.common.model.Song
import com.backendless.Backendless
import com.backendless.async.callback.AsyncCallback
import com.backendless.exceptions.BackendlessFault
import com.backendless.persistence.DataQueryBuilder
import com.torvano.panchtantra.R

/** Finds videos of table Items by title; a result opens as it does from home. */
class SearchFragment : BaseFragment(), TapListener {
    val songList: MutableList<Song> = mutableListOf()
    /**
     * The adapter is created with the fragment, not with the view, so the same adapter and results
     * are reattached when the view is rebuilt.
     */
    val songAdapter = SongAdapter(songList, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.songRV).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = songAdapter
        }
        view.findViewById<SearchView>(R.id.searchSV).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (isNetworkConnected()) search(query) else showInternetUnavailableMessage()
                // Returning true marks the submit as handled here.
                return true
            }

            // Returning false leaves typing to SearchView's default handling, so a search runs
            // only on submit.
            override fun onQueryTextChange(newText: String) = false
        })
    }

    fun search(text: String) {
        val queryBuilder = DataQueryBuilder.create()
        // Single quotes are doubled so the text cannot break out of the string literal.
        queryBuilder.setWhereClause("title LIKE '%${text.replace("'", "''")}%' and enable > 0")
        // Results come sorted by the order column, at most 50 per search, and no further page is
        // ever asked for.
        queryBuilder.setSortBy("order ASC")
        queryBuilder.setPageSize(50)
        Backendless.Data.of("Items").find(queryBuilder, object : AsyncCallback<List<MutableMap<Any?, Any?>>> {
            override fun handleResponse(response: List<MutableMap<Any?, Any?>>?) {
                // Each response replaces the list rather than adding to it, so a new search drops
                // the old hits.
                songList.clear()
                response?.forEach { songList.add(parseSongsData(it)) }
                songAdapter.notifyDataSetChanged()
                // view is null when the response arrives after the view is gone. In that case only
                // the list and adapter are updated.
                view?.findViewById<TextView>(R.id.errorTV)?.let {
                    it.text = getString(R.string.no_items)
                    it.visibility = if (songList.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            // A fault leaves the previous results in the list and shows the fault's message, or
            // "error" when there is none.
            override fun handleFault(fault: BackendlessFault?) {
                view?.findViewById<TextView>(R.id.errorTV)?.let {
                    it.text = fault?.message ?: "error"
                    it.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onTap(vararg item: Any?) {
        val pos = item[0] as Int
        // Ignores the adapter's "PAGE_END" calls and any position past the end of the list.
        if (item[1] != "VIEW" || pos >= songList.size) return
        if (!isNetworkConnected()) return showInternetUnavailableMessage()
        val song = songList[pos]
        eventLog(song.title ?: "", song.videoId ?: "", song.subtitle ?: "")
        parentFragmentManager.loadFragment(R.id.container, ContentFragment().apply {
            arguments = Bundle().apply {
                putString("videoId", song.videoId ?: "")
                putString("title", song.title ?: "")
                // This is a copy, so a later search doesn't change the list the content screen was
                // given.
                putParcelableArrayList("songList", ArrayList(songList))
            }
        })
    }
}
