/*
 * An artist row. selected is mutable so that list items can show the current pick.
 */
package app.core.common.model

class Artist(
    val artistId: String?,
    val imageUrl: String?,
    val name: String?,
    val nameHindi: String?,
    var selected: Boolean = false
)
