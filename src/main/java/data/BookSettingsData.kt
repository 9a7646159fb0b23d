package data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Reader settings as older versions stored them (before volumePageSwitch and the per-language
 * fonts); SharedPreferenceHelper.parseBookSettings carries these fields over into BookSettings.
 */
data class BookSettingsData(
    @SerializedName("readerMode") val readerMode: String?,
    @SerializedName("colorTheme") val colorTheme: Int,
    @SerializedName("lineHeight") val lineHeight: Float,
    @SerializedName("fontSize") val fontSize: Int,
    @SerializedName("dayModeLight") val dayModeLight: Int,
    @SerializedName("nightModeLight") val nightModeLight: Int
) {
    companion object {
        fun fromJson(json: String, gson: Gson): BookSettingsData = gson.fromJson(json, BookSettingsData::class.java)
    }
}
