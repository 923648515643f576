package app.core.common.listener

/** Receives list taps as (position, action name). */
interface TapListener {
    fun onTap(vararg item: Any?)
}
