package com.torvano.panchtantra

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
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
