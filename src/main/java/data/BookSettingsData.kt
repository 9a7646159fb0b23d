package data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Reader settings as older versions stored them (before the volume, tap, title, clock, battery
 * and screen-off options). SharedPreferenceHelper reads such a string and carries these six
 * values into BookSettings.
 */
class BookSettingsData(
    @SerializedName("readerMode") val readerMode: String? = null,
    @SerializedName("colorTheme") val colorTheme: Int = 1,
    @SerializedName("fontSize") val fontSize: Int = 20,
    @SerializedName("lineHeight") val lineHeight: Float = 1.5f,
    @SerializedName("dayModeLight") val dayModeLight: Int = 0,
    @SerializedName("nightModeLight") val nightModeLight: Int = 0
) {
    companion object {
        fun fromJson(json: String, gson: Gson): BookSettingsData =
            gson.fromJson(json, BookSettingsData::class.java)
    }
}
