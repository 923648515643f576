/*
 * Runs the app from the splash screen to the home screen under Robolectric against a
 * BackendlessStub, then prints what the home screen shows and saves a screenshot. The splash's
 * next intent goes to startMain, which points the app at the stub, and idleUntil then waits for
 * HomeFragment's song list or its error panel. Nothing is asserted beyond that wait.
 */
package com.torvano.panchtantra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvano.panchtantra.fragment.HomeFragment
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.BackendlessStub

/** The start: the app in its host, Robolectric, against the Backendless stand-in's sample data. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() = BackendlessStub().use { stub ->
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        // This is null if the splash started nothing during the idled time, and startMain accepts
        // a null intent.
        val intent = shadowOf(splash).nextStartedActivity
        val main = startMain(stub, intent).get()
        val home = main.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        // Either outcome ends the wait, so a failed load is still printed and captured; after ten
        // seconds idleUntil fails the test.
        idleUntil { home.view!!.findViewById<RecyclerView>(R.id.songRV).isShown || home.view!!.findViewById<View>(R.id.errorLL).isShown }
        val screen = main.window.decorView
        println("Title: " + main.findViewById<TextView>(R.id.toolbar_title).text)
        println("Artists: " + home.artistList.joinToString { (if (it.selected) "*" else "") + it.name })
        home.songList.forEach { println("Video: ${it.title} (${it.subtitle}) ${it.videoId}") }
        if (home.view!!.findViewById<View>(R.id.errorLL).isShown)
            println("Error: " + home.view!!.findViewById<TextView>(R.id.errorTV).text)
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream fails if the
        // target directory does not exist.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
    }
}
