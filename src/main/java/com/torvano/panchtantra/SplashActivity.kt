/*
 * Scales the logo to full size over 1300 ms with an overshoot, then starts MainActivity and
 * finishes itself, so that pressing back from the main screen does not return to the splash.
 */
package com.torvano.panchtantra

import android.content.Intent
import android.os.Bundle
import android.view.animation.OvershootInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<AppCompatImageView>(R.id.logoIV).let {
            it.animate().scaleX(1f).scaleY(1f).setDuration(1300).setInterpolator(
                OvershootInterpolator()
            ).withEndAction {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }.start()
        }
    }
}
