/*
 * Robolectric tests of moving between MainActivity's screens: home to content, search, settings,
 * launches that carry a video, back handling and orientation. The helpers read the fragment
 * currently in R.id.container, the URL its WebView last loaded, the toolbar title and the song
 * list. Every test runs against BackendlessStub, which is closed after each one.
 */
package com.torvano.panchtantra

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvano.panchtantra.fragment.ContentFragment
import com.torvano.panchtantra.fragment.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.BackendlessStub

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    val stub = BackendlessStub()

    @After
    fun close() = stub.close()

    fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)!!

    fun MainActivity.playing() = shadowOf(shown().requireView().findViewById<WebView>(R.id.playerWV)).lastLoadedUrl

    fun MainActivity.title() = findViewById<TextView>(R.id.toolbar_title).text.toString()

    fun MainActivity.list() = shown().requireView().findViewById<RecyclerView>(R.id.songRV)

    @Test
    fun aVideoOpensWithTheWholeListAndAnotherPlaysFromIt() {
        val main = startMain(stub).get()
        idleUntil { home(main).songList.size == 3 }
        clickItem(main.list(), 1)
        idleUntil { main.shown() is ContentFragment }
        // Row 1 of three opens vid0000002, and the content list keeps all three songs.
        assertEquals("https://www.youtube.com/embed/vid0000002", main.playing())
        assertEquals("The Lion and the Rabbit", main.title())
        assertEquals(3, main.list().adapter!!.itemCount)
        clickItem(main.list(), 2)
        // A tap inside the content screen swaps the video in place, without opening another
        // screen.
        assertEquals("https://www.youtube.com/embed/vid0000003", main.playing())
        assertEquals("The Thirsty Crow", main.title())
    }

    @Test
    fun searchFindsVideosByTitleAndOpensOne() {
        val main = startMain(stub).get()
        shadowOf(main).clickMenuItem(R.id.action_search)
        idleUntil { true }
        val search = main.shown().requireView()
        // Passing true submits the query. A title that matches nothing shows "No items".
        search.findViewById<SearchView>(R.id.searchSV).setQuery("nothing like it", true)
        idleUntil { search.findViewById<TextView>(R.id.errorTV).visibility == View.VISIBLE }
        assertEquals("No items", search.findViewById<TextView>(R.id.errorTV).text.toString())
        search.findViewById<SearchView>(R.id.searchSV).setQuery("the", true)
        // "the" matches four titles, and row 3 opens vid0000004.
        idleUntil { main.list().adapter!!.itemCount == 4 }
        clickItem(main.list(), 3)
        idleUntil { main.shown() is ContentFragment }
        assertEquals("https://www.youtube.com/embed/vid0000004", main.playing())
    }

    @Test
    fun theSettingShowsArtistNamesInHindi() {
        val main = startMain(stub).get()
        shadowOf(main).clickMenuItem(R.id.action_setting)
        idleUntil { true }
        // The switch is turned on and the screen goes back to home, where artist row 1 must show
        // its Hindi name.
        main.findViewById<SwitchCompat>(R.id.hindiSW).performClick()
        main.onBackPressed()
        idleUntil { main.shown() is HomeFragment && home(main).artistList.size == 4 }
        val artists = main.findViewById<RecyclerView>(R.id.artistsRV)
        // Waits for row 1 to be laid out before its text is read.
        idleUntil { artists.findViewHolderForAdapterPosition(1) != null }
        assertEquals("विष्णु शर्मा", (artists.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text)
    }

    @Test
    fun aLaunchWithVideoIdOpensItsContentAndBackGoesHome() {
        // An empty videoId counts as no video, so home shows.
        val empty = startMain(stub, Intent().putExtra("videoId", "")).get()
        assertTrue(empty.shown() is HomeFragment)
        val main = startMain(stub, Intent().putExtra("videoId", "vid0000003").putExtra("title", "Crow")).get()
        assertEquals("https://www.youtube.com/embed/vid0000003", main.playing())
        assertEquals("Crow", main.title())
        // Back from a content screen opened at launch goes to home instead of leaving the app.
        main.onBackPressed()
        idleUntil { true }
        assertTrue(main.shown() is HomeFragment)
        assertFalse(main.isFinishing)
    }

    @Test
    fun backTwiceOnHomeFinishes() {
        val main = startMain(stub).get()
        // On home, the first back only shows a toast, and the second one finishes the activity.
        main.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The toolbar's up arrow takes the same path.
        shadowOf(main).clickMenuItem(android.R.id.home)
        assertTrue(main.isFinishing)
    }

    @Test
    fun landscapeHidesTheToolbarOnContentAndBackTurnsToPortrait() {
        val controller = startMain(stub, Intent().putExtra("videoId", "vid0000001"))
        val main = controller.get()
        val config = Configuration(main.resources.configuration)
        controller.configurationChange(config.apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // In landscape, the content screen hides the action bar.
        assertFalse(main.supportActionBar!!.isShowing)
        main.onBackPressed()
        // Back in landscape turns the screen to portrait and stays on the content screen rather
        // than leaving it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        assertTrue(main.shown() is ContentFragment)
        controller.configurationChange(config.apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        // Once back in portrait, the action bar shows again.
        assertTrue(main.supportActionBar!!.isShowing)
    }
}
