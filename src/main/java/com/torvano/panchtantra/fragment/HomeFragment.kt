/*
 * Shows a home screen with a horizontal row of artists and a vertical list of songs, both loaded
 * from the Backendless "Artists" and "Items" tables. The data binding and both lists live as long
 * as the fragment, so the view is built and its listeners are wired only once; later visits just
 * refresh the adapters. fetchSongs starts a new song query by replacing the shared
 * queryBuilderSongs. Each callback compares the builder it captured with that field and drops
 * stale results, while PAGE_END taps load the next 50 rows with the same builder. Row taps arrive
 * through onTap as a position and an action string.
 */
package com.torvano.panchtantra.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.common.adapter.ArtistAdapter
import app.core.common.adapter.SongAdapter
import app.core.common.model.Artist
import app.core.common.model.Song
import app.core.common.databinding.HomeBinding
import app.core.common.listener.TapListener
import app.core.common.loadFragment
import com.backendless.Backendless
import com.backendless.async.callback.AsyncCallback
import com.backendless.exceptions.BackendlessFault
import com.backendless.persistence.DataQueryBuilder
import com.torvano.panchtantra.MainActivity
import com.torvano.panchtantra.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class HomeFragment: BaseFragment(), TapListener {
    /**
     * onDestroyView does not clear this, so when the fragment returns, onCreateView hands back the
     * same root view and its RecyclerViews and listeners.
     */
    var binding: HomeBinding? = null
    var songAdapter: SongAdapter? = null
    var artistsAdapter: ArtistAdapter? = null

    /**
     * fetchSongs sets this, and the first response of the new query clears the old songs before
     * adding its own. Until then the previous songs stay on screen, and PAGE_END sends no request.
     */
    var clearSongs = false
    /**
     * This is true only right after onCreateView inflated a fresh binding, and onViewCreated
     * resets it. Fetching and listener setup therefore happen once per binding.
     */
    var initUI = false

    /**
     * The object's identity serves as a query token: every callback keeps the builder it was sent
     * with and ignores its result once this field points to a newer one.
     */
    var queryBuilderSongs: DataQueryBuilder = DataQueryBuilder.create()

    /**
     * These exact list instances are handed to the adapters in onCreate. They are mutated in place
     * and followed by notifyDataSetChanged, never reassigned.
     */
    var songList: MutableList<Song> = mutableListOf()
    var artistList: MutableList<Artist> = mutableListOf()

    /**
     * This stays true while more pages may exist. It turns false when a page brings fewer than 50
     * rows or a song request fails.
     */
    var songsPagination = true
    /**
     * This stays true until fetchArtists gets a non-empty response or a fault. Swipe refresh
     * retries the artists only while it is true.
     */
    var refreshArtist = true


    /**
     * The layout is inflated only when no binding exists yet. That is also the only place initUI
     * becomes true.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (binding == null) {
            initUI = true
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false,)
        }
        return binding!!.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        (activity as MainActivity).setToolbarTitle(getString(R.string.app_name), true)

        if (initUI) {
            initUI = false

            // When offline and no songs are held, the error view shows the no-internet text.
            // setEmptyView's no_items text is overwritten right after.
            if (isNetworkConnected()) {
                fetchArtists()
                fetchSongs("")
            } else {
                if (songList.isEmpty()) {
                    setEmptyView()
                    val errorTV: AppCompatTextView? = view.findViewById(R.id.errorTV)
                    errorTV?.text = getString(R.string.internet_not_connected)
                } else {
                    showInternetUnavailableMessage()
                }
            }

            val artistsRV: RecyclerView? = view.findViewById(R.id.artistsRV)
            if (artistsRV != null) {
                artistsRV.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // Both adapters were built in onCreate, which runs before this, so they wrap
                // songList and artistList.
                artistsRV.adapter = artistsAdapter
            }

            val songRV: RecyclerView? = view.findViewById(R.id.songRV)
            if (songRV != null) {
                songRV.layoutManager = LinearLayoutManager(activity)
                songRV.adapter = songAdapter
            }

            val goToTopFAB: FloatingActionButton? = view.findViewById(R.id.goToTopFAB)
            goToTopFAB?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    view.findViewById<RecyclerView>(R.id.songRV)?.scrollToPosition(0)
                    view.findViewById<AppBarLayout>(R.id.appBarAB)?.setExpanded(true)
                }
            })

            val swipeRefreshSRL: SwipeRefreshLayout? = view.findViewById(R.id.swipeRefreshSRL)
            swipeRefreshSRL?.setColorSchemeResources(R.color.colorAccent)


            val appBarAB: AppBarLayout? = view.findViewById(R.id.appBarAB)
            appBarAB?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                    // An offset of 0 means the app bar is fully expanded, so the go-to-top button
                    // shows only then and hides while the bar is collapsed.
                    if (verticalOffset == 0) {
                        view.findViewById<FloatingActionButton>(R.id.goToTopFAB)?.show()
                    } else {
                        view.findViewById<FloatingActionButton>(R.id.goToTopFAB)?.hide()
                    }
                }
            })


            view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    if (isNetworkConnected()) {
                        // More than one entry means artists have loaded: the "All" entry plus at
                        // least one real artist. The last selected entry's id is then reused, and
                        // an empty or null id falls back to the unfiltered query.
                        if (artistList.size > 1) {
                            var artistId = ""
                            artistList.forEach {
                                if (it.selected) {
                                    artistId = it.artistId ?: ""
                                }
                            }
                            fetchSongs(artistId)
                        } else {
                            // No artists are present, so songs load unfiltered, and the artists
                            // are requested again unless a previous attempt already finished.
                            fetchSongs("")
                            if (refreshArtist) {
                                fetchArtists()
                            }
                        }

                    } else {
                        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = false
                        showInternetUnavailableMessage()
                    }
                }
            })

        } else {
            // The lists may have changed while the view was gone, so both adapters redraw. The
            // artist row is unhidden if artists exist.
            songAdapter?.notifyDataSetChanged()
            artistsAdapter?.notifyDataSetChanged()

            if (artistList.size > 0) {
                val artistsRV: RecyclerView? = view.findViewById(R.id.artistsRV)
                if (artistsRV != null && artistsRV.visibility == View.GONE) {
                    view.findViewById<RecyclerView>(R.id.artistsRV)?.visibility = View.VISIBLE
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapters receive the live lists, so any change to songList or artistList shows after
        // a notify call.
        songAdapter = SongAdapter(songList, this)
        artistsAdapter = ArtistAdapter(this, artistList)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_activity_menu, menu)
    }


    /**
     * Both known items replace the container's fragment and report the event as handled by
     * returning true. Other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                activity?.let {
                    it.supportFragmentManager?.let { it2 ->
                        it2.loadFragment(R.id.container, SearchFragment())
                    }
                }
                true
            }
            R.id.action_setting -> {
                activity?.let {
                    it.supportFragmentManager?.let { it2 ->
                        it2.loadFragment(R.id.container, SettingsFragment())
                    }
                }
                true
            }
            else -> false
        }
    }


    /**
     * With no songs, the list hides and the error view shows no_items. Callers that need a
     * different message set errorTV after calling this.
     */
    fun setEmptyView() {
        if (songList.size > 0) {
            view?.findViewById<RecyclerView>(R.id.songRV)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.errorLL)?.visibility = View.GONE
        } else {
            view?.findViewById<RecyclerView>(R.id.songRV)?.visibility = View.GONE
            view?.findViewById<View>(R.id.errorLL)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.errorTV)?.text = getString(R.string.no_items)
        }
    }


    /**
     * This requests up to 100 artists with enable > 0, sorted by order. A non-empty result appends
     * an "All" entry and then one entry per row. Values read with as? become null if a field has
     * another type.
     */
    fun fetchArtists() {
        val queryBuilder = DataQueryBuilder.create()
        val dataStore = Backendless.Data.of("Artists")

        queryBuilder.setWhereClause("enable > 0")
        queryBuilder.setSortBy("order ASC")
        queryBuilder.setOffset(0)
        queryBuilder.setPageSize(100)

        dataStore.find(queryBuilder, object : AsyncCallback<List<MutableMap<Any?, Any?>>> {
            override fun handleResponse(response: List<MutableMap<Any?, Any?>>?) {
                if ((response?.size ?: 0) > 0) {
                    view?.findViewById<RecyclerView>(R.id.artistsRV)?.visibility = View.VISIBLE
                    refreshArtist = false
                    // artistList is not cleared before these adds. After this success
                    // refreshArtist is false, so swipe refresh does not call fetchArtists again.
                    artistList.add(Artist("", "", "All", "All", true))
                    response?.forEach {
                        artistList.add(Artist(
                            artistId = it["artist_id"] as? String,
                            imageUrl = it["image"] as? String,
                            name = it["name"] as? String,
                            nameHindi = it["name_hindi"] as? String
                        ))
                    }
                    artistsAdapter?.notifyDataSetChanged()
                }
            }

            override fun handleFault(fault: BackendlessFault?) {
                // A failure also stops swipe refresh from retrying the artists.
                refreshArtist = false
            }
        })
    }


    /**
     * This starts a fresh query at offset 0 with a page size of 50. A non-blank artistId keeps
     * rows whose artist_id contains it. For example, "o'k" gives "artist_id LIKE '%o''k%' and
     * enable > 0". A blank id keeps rows flagged isAll.
     */
    fun fetchSongs(artistId: String) {
        // Replacing the builder makes any request still in flight, from an earlier fetchSongs or a
        // PAGE_END, ignore its result.
        queryBuilderSongs = DataQueryBuilder.create()
        val builder = queryBuilderSongs

        clearSongs = true
        songsPagination = true

        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = true
        val dataStore = Backendless.Data.of("Items")

        if (artistId.isNotBlank()) {
            // Single quotes are doubled so the id cannot break out of the string literal
            queryBuilderSongs.setWhereClause("artist_id LIKE '%${artistId.replace("'", "''")}%' and enable > 0")
        } else {
            queryBuilderSongs.setWhereClause("enable > 0 and isAll > 0")
        }

        queryBuilderSongs.setSortBy("order ASC")
        queryBuilderSongs.setOffset(0)
        queryBuilderSongs.setPageSize(50)

        dataStore.find(queryBuilderSongs, object : AsyncCallback<List<MutableMap<Any?, Any?>>> {
            override fun handleResponse(response: List<MutableMap<Any?, Any?>>?) {
                // A response for a filter that fetchSongs has since replaced is dropped.
                if (builder !== queryBuilderSongs) return
                // A short page means the end has been reached. For example, a full page of 50 rows
                // calls prepareNextPage, which moves the offset to 50. If the next PAGE_END then
                // returns 12 rows, pagination stops.
                if ((response?.size ?: 0) < 50) {
                    songsPagination = false
                }

                if (clearSongs) {
                    songList.clear()
                    clearSongs = false
                }

                if ((response?.size ?: 0) > 0) {
                    response?.forEach {
                        songList.add(parseSongsData(it))
                    }

                    if ((response?.size ?: 0) >= 50) {
                        queryBuilderSongs.prepareNextPage()
                    }
                }

                // The spinner stops and the empty view is re-evaluated even when no rows came
                // back.
                songAdapter?.notifyDataSetChanged()
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = false
                setEmptyView()
            }

            override fun handleFault(fault: BackendlessFault?) {
                if (builder !== queryBuilderSongs) return
                // When the fault carries no message, "error" is shown.
                val message = fault?.message ?: "error"
                songsPagination = false
                // The former filter's songs go, and the fault's message shows in their place.
                songList.clear()
                songAdapter?.notifyDataSetChanged()
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = false
                setEmptyView()
                view?.findViewById<AppCompatTextView>(R.id.errorTV)?.text = message
            }
        })
    }


    /**
     * The item must hold at least two entries, an Int position first and a String action second.
     * The casts are unchecked.
     */
    override fun onTap(vararg item: Any?) {
        if (item.isNotEmpty()) {
            val pos = item[0] as Int
            val value = item[1] as String
            when (value) {
                "VIEW" -> {
                    if (isNetworkConnected()) {
                        if (pos < songList.size) {
                            // Each tap is logged with the song's title, video id and subtitle,
                            // using empty strings for nulls.
                            eventLog(songList[pos].title ?: "", songList[pos].videoId ?: "", songList[pos].subtitle ?: "")

                            val videoId = songList[pos].videoId ?: ""
                            val videoTitle = songList[pos].title ?: ""
                            activity?.let { it.supportFragmentManager?.let {
                                    it2 -> it2.loadFragment(R.id.container, ContentFragment().apply {
                                arguments = Bundle().apply {
                                    putString("videoId", videoId)
                                    putString("title", videoTitle)
                                    // The player fragment gets the tapped video's id and title,
                                    // together with a copy of the whole current song list.
                                    putParcelableArrayList("songList", ArrayList(songList))
                                }
                            }) } }
                        }
                    } else {
                        showInternetUnavailableMessage()
                    }
                }
                "PAGE_END" -> {
                    if (isNetworkConnected()) {
                        // songsPagination is false once the last page has arrived or a request has
                        // failed, and clearSongs is true while a new filter's first page is on its
                        // way; further PAGE_END taps then send no request.
                        if (songsPagination && !clearSongs) {
                            // The spinner turns on before the request and is turned off by either
                            // callback.
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = true
                            val dataStore = Backendless.Data.of("Items")

                            // This uses the shared builder as left by the previous response. If
                            // fetchSongs replaces it in between, this response is dropped.
                            val builder = queryBuilderSongs
                            // This request sends the same builder object, whose offset the
                            // previous full page advanced.
                            dataStore.find(queryBuilderSongs, object : AsyncCallback<List<MutableMap<Any?, Any?>>> {
                                override fun handleResponse(response: List<MutableMap<Any?, Any?>>?) {
                                    if (builder !== queryBuilderSongs) return
                                    if ((response?.size ?: 0) < 50) {
                                        songsPagination = false
                                    }

                                    if (clearSongs) {
                                        songList.clear()
                                        clearSongs = false
                                    }

                                    if ((response?.size ?: 0) > 0) {
                                        response?.forEach {
                                            songList.add(parseSongsData(it))
                                        }

                                        if ((response?.size ?: 0) >= 50) {
                                            queryBuilderSongs.prepareNextPage()
                                        }
                                    }

                                    songAdapter?.notifyDataSetChanged()
                                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = false
                                    setEmptyView()
                                }

                                // Unlike the fault in fetchSongs, this keeps the songs already
                                // loaded. setEmptyView changes the screen only if the list is
                                // empty.
                                override fun handleFault(fault: BackendlessFault?) {
                                    if (builder !== queryBuilderSongs) return
                                    songsPagination = false
                                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL)?.isRefreshing = false
                                    setEmptyView()
                                }
                            })
                        }
                    }
                }
                "VIEW_ARTISTS" -> {
                    if (isNetworkConnected()) {
                        // Only one artist stays selected: all flags are cleared and the tapped one
                        // is set. Swipe refresh later reads this flag to repeat the same filter.
                        if (pos < artistList.size) {
                            artistList.forEach {
                                it.selected = false
                            }
                            artistList[pos].selected = true
                            artistsAdapter?.notifyDataSetChanged()

                            // The "All" entry has an empty id, so tapping it runs the unfiltered
                            // isAll query.
                            fetchSongs(artistList[pos].artistId ?: "")
                            eventLog(artistList[pos].name ?: "", "", artistList[pos].artistId ?: "", "ARTIST_EVENT")
                        }
                    } else {
                        showInternetUnavailableMessage()
                    }
                }
            }
        }
    }
}
