/*
 * A video entry that can travel in a Bundle as a Parcelable. writeToParcel writes title, subtitle
 * and videoId, and CREATOR reads them back in that same order. Changing one side without the other
 * would mix up the fields.
 */
package app.core.common.model

import android.os.Parcel
import android.os.Parcelable

class Song(val title: String?, val subtitle: String?, val videoId: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(videoId)
    }

    companion object CREATOR : Parcelable.Creator<Song> {
        override fun createFromParcel(source: Parcel) =
            Song(source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<Song>(size)
    }
}
