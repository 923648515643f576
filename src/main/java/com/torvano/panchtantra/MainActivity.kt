/*
 * Hosts a single fragment container and switches it between a home screen and a content screen.
 * onCreate sets up Backendless and the toolbar, then opens ContentFragment when a notification
 * supplied a videoId and HomeFragment otherwise. Back presses depend on the fragment shown:
 * content in landscape first rotates back to portrait, and home exits only on a second press
 * within two seconds. Orientation changes hide or show the status bar and, on the content screen,
 * the toolbar, while a back-stack listener keeps the Up arrow in step with the stack depth.
 */
package com.torvano.panchtantra

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.core.common.currentFragment
import app.core.common.loadFragment
import app.core.common.showMessage

import com.backendless.Backendless
import com.torvano.panchtantra.fragment.ContentFragment
import com.torvano.panchtantra.fragment.HomeFragment
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity() {

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed() {
        val f = supportFragmentManager.currentFragment(R.id.container)
        if (f is ContentFragment) {
            with(resources) {
                // In landscape the first back press only forces portrait; the content fragment
                // stays on screen.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    return
                } else if (supportFragmentManager.backStackEntryCount <= 1) {
                    onBackPressedDispatcher.onBackPressed()
                    loadHomeFragment()
                    return
                }
            }
        } else if (f is HomeFragment) {
            // The first press shows a hint and sets the flag; a second press within 2000 ms
            // finishes the activity, and the delayed task clears the flag otherwise.
            if (backPressedOnce) { finish(); return }
            backPressedOnce = true
            getString(R.string.press_click_back).showMessage(this)
            Handler().postDelayed({ backPressedOnce = false }, 2000)
            return
        }
        // Other fragments, and ContentFragment in portrait with a deeper stack, fall through to
        // the default back handling.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        with(supportFragmentManager) {
            val currentFragment = currentFragment(R.id.container)
            val windowInsetsController: WindowInsetsController?
            newConfig.let { config ->
                val isPortrait =
                    config.orientation != Configuration.ORIENTATION_LANDSCAPE
                val sdk = Build.VERSION.SDK_INT
                val w = window
                if (isPortrait) {
                    // From API 30 the status bar is toggled through the insets controller; older
                    // versions add or clear FLAG_FULLSCREEN instead.
                    if (sdk >= Build.VERSION_CODES.R) {
                        windowInsetsController = w.insetsController
                        windowInsetsController?.show(WindowInsets.Type.statusBars())
                    } else w?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                } else {
                    if (sdk >= Build.VERSION_CODES.R) {
                        windowInsetsController = w.insetsController
                        windowInsetsController?.hide(WindowInsets.Type.statusBars())
                    } else w?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
                // Only the content screen hides its toolbar in landscape; other fragments keep
                // whatever toolbar state they set.
                if (currentFragment is ContentFragment)
                    setToolbarVisible(isPortrait)
            }
        }
    }

    private var backPressedOnce = false
    // The one listener that onCreate adds and onDestroy removes.
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        // The Up arrow shows whenever the stack has at least one entry, for example after a
        // fragment is pushed over home.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val applicationId: String = "YOUR_BACKENDLESS_APP_ID"
        val apiKey: String = "YOUR_BACKENDLESS_ANDROID_API_KEY"
        Backendless.initApp(applicationContext, applicationId, apiKey)
        // setUrl needs the app initialised. The "backendless_url" setting points the app at
        // another server, such as a local one.
        Backendless.setUrl(PreferenceManager.getDefaultSharedPreferences(this)
            .getString("backendless_url", "https://api.backendless.com"))
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar becomes the support action bar, so setToolbarVisible shows and hides this
        // toolbar.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
        with(intent) {
            // The notification path needs a non-empty videoId; a missing or empty one, such as "",
            // loads HomeFragment instead.
            if (extras?.containsKey("videoId") == true && extras?.getString("videoId", "")
                    ?.isNotEmpty() == true
            ) {
                extras?.let {
                    val title = it.getString("title", "")
                    val videoId = it.getString("videoId", "")
                    // The event is logged with an empty artist id under the name
                    // NOTIFICATION_EVENT before the content screen opens.
                    logAnalyticsEvent(title, videoId, "", "NOTIFICATION_EVENT")
                    supportFragmentManager.loadFragment(
                        R.id.container,
                        ContentFragment().apply {
                            arguments = bundleOf(
                                "videoId" to it.getString("videoId"),
                                "title" to it.getString("title", "")
                            )
                        })
                    // Returning here skips loading home, since the content fragment already fills
                    // the container.
                    return
                }
            } else {
                loadHomeFragment()
            }
        }
    }

    override fun onDestroy() {
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroy()
    }

    /**
     * Any exception from analytics is printed and swallowed, so logging never interrupts the
     * caller's navigation.
     */
    fun logAnalyticsEvent(name: String, videoId: String, artistId: String, event: String) {
        val params = bundleOf(
            "title" to name,
            "videoId" to videoId,
            "artistID" to artistId,
        )
        try {
            FirebaseAnalytics.getInstance(this).logEvent(event, params)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setToolbarTitle(title: String, showToolbar: Boolean) {
        // The title goes to a TextView inside the toolbar layout rather than the action bar's own
        // title.
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        setToolbarVisible(showToolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The Up arrow goes through onBackPressed, so it follows the same per-fragment rules as
        // the back key.
        if (id == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    fun loadHomeFragment() {
        supportFragmentManager.loadFragment(R.id.container, HomeFragment())
    }

    fun setToolbarVisible(showToolbar: Boolean) {
        if (showToolbar) supportActionBar?.show()
        else supportActionBar?.hide()
    }

    companion object {
        const val initialFlag = 0
    }
}
