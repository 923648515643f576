/*
 * Binds one switch to the HINDI_NAMES flag in the default SharedPreferences. The switch starts
 * from the stored value, which is false when the flag is absent, and writes each change with
 * apply. ArtistAdapter reads the same key on every bind, so artist names change once the list
 * binds again.
 */
package com.torvano.panchtantra.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.core.common.adapter.ArtistAdapter
import com.torvano.panchtantra.R

/** The app's one setting: artist names in Hindi, kept in the default SharedPreferences. */
class SettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        view.findViewById<SwitchCompat>(R.id.hindiSW).let {
            it.isChecked = preferences.getBoolean(ArtistAdapter.HINDI_NAMES, false)
            it.setOnCheckedChangeListener { _, checked ->
                preferences.edit().putBoolean(ArtistAdapter.HINDI_NAMES, checked).apply()
            }
        }
    }
}
