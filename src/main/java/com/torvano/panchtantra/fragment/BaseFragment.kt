/*
 * Shared helpers for the app's fragments: a connectivity check with its toast, forwarding
 * analytics to MainActivity, and turning a row map of table Items into a Song.
 */
package com.torvano.panchtantra.fragment

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import app.core.common.model.Song
import app.core.common.showMessage
import com.torvano.panchtantra.MainActivity
import com.torvano.panchtantra.R

open class BaseFragment : Fragment() {

    fun isNetworkConnected(): Boolean {
        val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showInternetUnavailableMessage() {
        getString(R.string.internet_not_connected).showMessage(requireContext())
    }

    /**
     * Nothing is logged when the fragment has no activity or the activity isn't a MainActivity.
     */
    fun eventLog(name: String, videoId: String, artistId: String, event: String = "VIDEO_EVENT") {
        (activity as? MainActivity)?.logAnalyticsEvent(name, videoId, artistId, event)
    }

    /** One row of table Items. */
    fun parseSongsData(row: Map<Any?, Any?>) =
        Song(row["title"] as? String, row["subtitle"] as? String, row["video_id"] as? String)
}
