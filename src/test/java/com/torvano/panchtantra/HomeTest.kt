/*
 * Robolectric tests of HomeFragment against BackendlessStub. Its db is reached through sql, which
 * changes the Artists and Items tables before or during a test. loadedHome starts MainActivity and
 * waits for the swipe spinner to stop, which marks the first load as done. stub.requests counts
 * the backend calls, and the tests check that count to pin down paging and refresh behavior. The
 * stub is closed after each test.
 */
package com.torvano.panchtantra

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torvano.panchtantra.fragment.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.BackendlessStub

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own stub, and close
     * releases it.
     */
    val stub = BackendlessStub()

    @After
    fun close() = stub.close()

    fun sql(sql: String) = stub.db.createStatement().use { it.execute(sql) }

    fun loadedHome(): HomeFragment {
        val home = home(startMain(stub).get())
        // The spinner turning off marks the artist and video loads as settled.
        idleUntil { !home.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSRL).isRefreshing }
        return home
    }

    fun <T : View> HomeFragment.find(id: Int) = requireView().findViewById<T>(id)

    @Test
    fun listsEnabledArtistsWithAllSelectedFirstAndTheVideosOfAll() {
        val home = loadedHome()
        assertEquals(listOf("All", "Vishnu Sharma", "Tenali Raman", "Akbar Birbal"), home.artistList.map { it.name })
        assertEquals(listOf(true, false, false, false), home.artistList.map { it.selected })
        assertEquals(listOf("The Monkey and the Crocodile", "The Lion and the Rabbit", "The Thirsty Crow"),
            home.songList.map { it.title })
        assertEquals(3, home.find<RecyclerView>(R.id.songRV).childCount)
    }

    @Test
    fun pagesComeBy50UntilAShortPage() {
        // Replaces every item with 120 rows, Story 1 to Story 120, all for one artist and ordered
        // by X. Pages therefore come as 50, 50 and 20.
        sql("DELETE FROM Items; INSERT INTO Items SELECT 'Story ' || X, '', 'v' || X, 'a1', 1, 1, X FROM SYSTEM_RANGE(1, 120)")
        val home = loadedHome()
        // A page on its way when another artist is picked is dropped.
        home.onTap(0, "PAGE_END")
        // Picking artist 2 starts a new query. The page asked for just before must not land in
        // that artist's list, which ends up empty here.
        home.onTap(2, "VIEW_ARTISTS")
        idleUntil { home.find<View>(R.id.errorLL).isShown }
        // Gives a late page time to arrive, so that a wrong append would show.
        Thread.sleep(300)
        idleUntil { home.songList.isEmpty() }
        // Position 0, the "All" row, pages in the 120 stories.
        home.onTap(0, "VIEW_ARTISTS")
        for (size in listOf(50, 100, 120)) {
            // Each pass waits for one more page, at 50, then 100, then 120. The short page of 20
            // ends paging, so the last scroll asks for nothing.
            idleUntil { home.songList.size == size }
            // Binding the last row asks for the next page.
            home.find<RecyclerView>(R.id.songRV).scrollToPosition(size - 1)
        }
        idleUntil { true }
        // Lets any stray request land before the count is checked.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals((1..120).map { "Story $it" }, home.songList.map { it.title })
        // Two calls for the first load, one for the page that was dropped, one for artist 2, then
        // three pages of 50, 50 and 20.
        assertEquals(7, stub.requests.get())
    }

    @Test
    fun anArtistShowsOnlyItsVideosAndOneWithoutVideosShowsNoItems() {
        val home = loadedHome()
        val artists = home.find<RecyclerView>(R.id.artistsRV)
        clickItem(artists, 2)
        // No page is asked for before the new artist's first.
        home.onTap(0, "PAGE_END")
        idleUntil { home.songList.map { it.title } == listOf("The Thirsty Crow", "The Cat and the Bell") }
        assertEquals(listOf(false, false, true, false), home.artistList.map { it.selected })
        assertTrue(artists.findViewHolderForAdapterPosition(2)!!.itemView.isSelected)
        clickItem(artists, 3)
        idleUntil { home.find<View>(R.id.errorLL).isShown }
        assertEquals("No items", home.find<TextView>(R.id.errorTV).text.toString())
        // Two calls for the first load and one each for artists 2 and 3. The early PAGE_END adds
        // none.
        assertEquals(4, stub.requests.get())
    }

    @Test
    fun pullToRefreshReloadsArtistsThatCameBackEmptyAndTheVideos() {
        // Moves every artist into Kept, so the first load finds none.
        sql("CREATE TABLE Kept AS SELECT * FROM Artists; DELETE FROM Artists")
        val home = loadedHome()
        assertTrue(home.artistList.isEmpty())
        sql("INSERT INTO Artists SELECT * FROM Kept; INSERT INTO Items VALUES ('New Story', '', 'v6', 'a1', 1, 1, 0)")
        val swipe = home.find<SwipeRefreshLayout>(R.id.swipeRefreshSRL)
        pull(swipe)
        // A refresh must reload both lists: four artists, with the new story first because its
        // order is 0.
        idleUntil { home.artistList.size == 4 && home.songList.first().title == "New Story" && !swipe.isRefreshing }
        offline()
        pull(swipe)
        // When offline, the pull is refused: the spinner stops at once and the toast shows.
        assertFalse(swipe.isRefreshing)
        assertEquals("Internet not connected", ShadowToast.getTextOfLatestToast())
    }

    /** A finger's pull ends, after the spinner's view animation, in the layout's private listener. */
    fun pull(swipe: SwipeRefreshLayout) {
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Runs the work the refresh started on the main looper.
        idleUntil { true }
    }

    @Test
    fun offlineAtStartShowsInternetNotConnected() {
        offline()
        val home = home(startMain(stub).get())
        // When offline at start, the empty view and its message show without any waiting.
        assertTrue(home.find<View>(R.id.errorLL).isShown)
        assertEquals("Internet not connected", home.find<TextView>(R.id.errorTV).text.toString())
    }

    @Test
    fun goToTopScrollsUpAndExpandsTheAppBarWhoseCollapseHidesIt() {
        sql("INSERT INTO Items SELECT 'Story ' || X, '', 'v' || X, 'a1', 1, 1, X FROM SYSTEM_RANGE(10, 40)")
        val home = loadedHome()
        val songs = home.find<RecyclerView>(R.id.songRV)
        val fab = home.find<FloatingActionButton>(R.id.goToTopFAB)
        songs.scrollToPosition(30)
        // Collapses the app bar without animation. The FAB must hide as a result.
        home.find<AppBarLayout>(R.id.appBarAB).setExpanded(false, false)
        idleUntil { fab.visibility != View.VISIBLE }
        // The click must scroll to the top and expand the bar, which brings the FAB back.
        fab.performClick()
        idleUntil { fab.visibility == View.VISIBLE }
        assertEquals(0, (songs.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun aFaultTurnsPagingOffAndShowsTheEmptyView() {
        // With Items dropped, every song query faults.
        sql("DROP TABLE Items")
        val home = loadedHome()
        assertTrue(home.find<View>(R.id.errorLL).isShown)
        assertFalse(home.songsPagination)
        home.onTap(0, "PAGE_END")
        // Paging stays off after the fault, so this PAGE_END adds nothing to the two calls of the
        // first load.
        assertEquals(2, stub.requests.get())
    }
}
