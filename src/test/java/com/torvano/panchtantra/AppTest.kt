/*
 * Robolectric tests of start-up: SplashActivity's animation and its hand-off to MainActivity, then
 * MainActivity showing HomeFragment under the app name with the action bar visible. The second
 * test opens a BackendlessStub with use, so the stub is closed when the test ends.
 */
package com.torvano.panchtantra

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.torvano.panchtantra.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BackendlessStub

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun splashStartsMainActivityAfterItsAnimationAndFinishes() {
        val start = SystemClock.uptimeMillis()
        // Robolectric's looper runs the animation's frames, advancing its clock as it goes.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At least 1300 ms must pass on the looper's clock, and the logo must end at scale 1.
        assertTrue(SystemClock.uptimeMillis() - start >= 1300)
        assertEquals(1f, splash.findViewById<View>(R.id.logoIV).scaleX)
        // The next started intent must target MainActivity, and the splash must be finishing
        // itself.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainActivityShowsHomeWithTheAppName() = BackendlessStub().use { stub ->
        val main = startMain(stub).get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        assertEquals(main.getString(R.string.app_name), main.findViewById<TextView>(R.id.toolbar_title).text)
        assertTrue(main.supportActionBar!!.isShowing)
    }
}
