package com.torvano.panchtantra

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.torvano.panchtantra.fragment.HomeFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.BackendlessStub

/** Runs the main looper until the condition holds; Backendless answers from its own threads. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("condition not met in time", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Points the app at the stand-in, as the "backendless_url" setting does, and starts MainActivity. */
fun startMain(stub: BackendlessStub, intent: Intent? = null): ActivityController<MainActivity> {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("backendless_url", stub.url).commit()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

fun home(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment

fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(null)

/** Brings a list's row into view and taps it. */
fun clickItem(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    idleUntil { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
