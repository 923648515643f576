package app.core.common

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Replaces what containerId shows and adds the change to the back stack. */
fun FragmentManager.loadFragment(containerId: Int, fragment: Fragment) {
    beginTransaction().replace(containerId, fragment).addToBackStack(null).commit()
}

fun FragmentManager.currentFragment(containerId: Int): Fragment? = findFragmentById(containerId)

fun String.showMessage(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}
