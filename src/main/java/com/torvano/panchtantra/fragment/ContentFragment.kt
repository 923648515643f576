/*
 * Plays one video in a WebView and lists the songs it was opened with, playing another on tap.
 * onViewCreated copies the "songList" argument into playList, which SongAdapter shows by
 * reference, and then plays the "videoId" argument. play loads the embed URL and sets
 * MainActivity's toolbar title, asking for the toolbar to show only when the screen is not in
 * landscape.
 */
package com.torvano.panchtantra.fragment

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.common.adapter.SongAdapter
import app.core.common.listener.TapListener
import app.core.common.model.Song
import com.torvano.panchtantra.MainActivity
import com.torvano.panchtantra.R

/** Plays the video of "videoId" and lists "songList", from which another can be played. */
class ContentFragment : BaseFragment(), TapListener {
    val playList: MutableList<Song> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_content, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clearing first keeps a rebuilt view from listing the songs twice.
        playList.clear()
        arguments?.getParcelableArrayList<Song>("songList")?.let { playList.addAll(it) }
        view.findViewById<WebView>(R.id.playerWV).settings.javaScriptEnabled = true
        view.findViewById<RecyclerView>(R.id.songRV).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = SongAdapter(playList, this)
        }
        // When arguments are missing, an empty id and an empty title are used.
        play(arguments?.getString("videoId") ?: "", arguments?.getString("title") ?: "")
    }

    fun play(videoId: String, title: String) {
        view?.findViewById<WebView>(R.id.playerWV)?.loadUrl("https://www.youtube.com/embed/$videoId")
        (activity as MainActivity).setToolbarTitle(title,
            resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onTap(vararg item: Any?) {
        val pos = item[0] as Int
        // Only "VIEW" taps act. The adapter's "PAGE_END" calls are ignored, because this list
        // doesn't page.
        if (item[1] == "VIEW" && pos < playList.size) {
            val song = playList[pos]
            // The song's subtitle is passed as the artistId argument of eventLog.
            eventLog(song.title ?: "", song.videoId ?: "", song.subtitle ?: "")
            play(song.videoId ?: "", song.title ?: "")
        }
    }
}
