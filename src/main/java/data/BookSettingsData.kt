/*
 * Stores one book's reader settings: mode, theme, font, line height, light levels, tap and display
 * switches, and screen-off time. It converts them to and from JSON through a caller-supplied Gson,
 * or through a Parcel. writeToParcel and CREATOR share a fixed field order, in which the font map
 * is prefixed by a null flag and booleans travel as ints. Builder produces a settings object from
 * defaults and lets callers override only mode, theme, font size, line height and the two light
 * levels.
 */
package data

import com.beldedex.neatreader.r2.nrshared.models.LineHeight
import com.beldedex.neatreader.r2.nrshared.models.ReaderMode

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class BookSettingsData constructor(
    @field:SerializedName("readerMode")
    var readerMode: String?,
    @field:SerializedName("colorTheme")
    var colorTheme: Int,
    @field:SerializedName("fontSize")
    var fontSize: Int,
    @field:SerializedName("fontFamily")
    var fontFamily: String?,
    @field:SerializedName("fontFamilyMap")
    var fontFamilyMap: Map<String, String>?,
    @field:SerializedName("lineHeight")
    var lineHeight: Float,
    @field:SerializedName("dayModeLight")
    var dayModeLight: Int,
    @field:SerializedName("nightModeLight")
    var nightModeLight: Int,
    @field:SerializedName("volumePageSwitch")
    var volumePageSwitch: Boolean,
    @field:SerializedName("tapLeftGoToNext")
    var tapLeftGoToNext: Boolean,
    @field:SerializedName("showContentTitle")
    var showContentTitle: Boolean,
    @field:SerializedName("showClock")
    var showClock: Boolean,
    @field:SerializedName("showBattery")
    var showBattery: Boolean,
    @field:SerializedName("offScreenTime")
    var offScreenTime: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BookSettingsData> {
            override fun createFromParcel(`in`: Parcel): BookSettingsData {
                return BookSettingsData(
                    `in`.readString(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readString(),
                    if (`in`.readInt() == 0)
                        null
                    else {
                        // Reached after a flag of 1: the next int is the entry count, then keys
                        // and values alternate, so a map of "a" to "x" reads as 1, 1, "a", "x". A
                        // LinkedHashMap keeps written order.
                        val size = `in`.readInt()
                        LinkedHashMap<String, String>(size).apply {
                            for (i in 0 until size)
                                put(`in`.readString(), `in`.readString())
                        }
                    },
                    `in`.readFloat(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt()
                )
            }

            override fun newArray(size: Int): Array<BookSettingsData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson maps JSON keys to fields by their serialized names, and the caller supplies the
         * Gson instance to use.
         */
        fun fromJson(jsonStr: String, gson: Gson): BookSettingsData {
            return gson.fromJson(jsonStr, BookSettingsData::class.java)
        }

        fun toJson(bookSetting: BookSettingsData, gson: Gson): String {
            return gson.toJson(bookSetting)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(readerMode)
        out.writeInt(colorTheme)
        out.writeInt(fontSize)
        out.writeString(fontFamily)
        // The local copy lets Kotlin smart-cast the var property after the null check. A null map
        // writes only the flag 0.
        val map = fontFamilyMap
        if (map == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(map.size)
            for (pair in map) {
                out.writeString(pair.key)
                out.writeString(pair.value)
            }
        }
        out.writeFloat(lineHeight)
        out.writeInt(dayModeLight)
        out.writeInt(nightModeLight)
        // Booleans go out as 1 or 0 so that CREATOR can read them back with readInt.
        out.writeInt(if (volumePageSwitch) 1 else 0)
        out.writeInt(if (tapLeftGoToNext) 1 else 0)
        out.writeInt(if (showContentTitle) 1 else 0)
        out.writeInt(if (showClock) 1 else 0)
        out.writeInt(if (showBattery) 1 else 0)
        out.writeInt(offScreenTime)
    }

    /**
     * Collects settings from defaults and passes them to the constructor in build. The font map,
     * the volume and tap switches, the title, clock and battery flags, and the screen-off time
     * have no setter and keep their defaults.
     */
    class Builder {
        private var readerMode: String = ReaderMode.HORIZONTAL.value
        /**
         * These defaults apply when no setter is called: theme 1, font size 20, both light levels
         * 0, volume and tap switches off, title, clock and battery shown, and screen-off time 30.
         */
        private var colorTheme: Int = 1
        private var fontSize: Int = 20
        private var fontFamilyMap: Map<String, String> = mutableMapOf()
        private var lineHeight: Float = LineHeight.NORMAL.value
        private var dayModeLight: Int = 0
        private var nightModeLight: Int = 0
        private var volumePageSwitch: Boolean = false
        private var tapLeftGoToNext: Boolean = false
        private var showContentTitle: Boolean = true
        private var showClock: Boolean = true
        private var showBattery: Boolean = true
        private var offScreenTime: Int = 30

        /**
         * A null mode is ignored, so the horizontal default or an earlier value stays.
         */
        fun setReaderMode(readerMode: String?): Builder {
            readerMode?.also { this.readerMode = it }
            return this
        }

        fun setColorTheme(colorTheme: Int): Builder {
            this.colorTheme = colorTheme
            return this
        }

        fun setFontSize(fontSize: Int): Builder {
            this.fontSize = fontSize
            return this
        }

        fun setLineHeight(lineHeight: Float): Builder {
            this.lineHeight = lineHeight
            return this
        }

        fun setDayModeLight(dayModeLight: Int): Builder {
            this.dayModeLight = dayModeLight
            return this
        }

        fun setNightModeLight(nightModeLight: Int): Builder {
            this.nightModeLight = nightModeLight
            return this
        }

        /**
         * fontFamily is always null in built objects, and fontFamilyMap starts empty rather than
         * null, so parcelling a fresh build writes flag 1 and size 0 for it.
         */
        fun build(): BookSettingsData {
            return BookSettingsData(
                readerMode = readerMode,
                colorTheme = colorTheme,
                fontSize = fontSize,
                fontFamily = null,
                fontFamilyMap = fontFamilyMap,
                lineHeight = lineHeight,
                dayModeLight = dayModeLight,
                nightModeLight = nightModeLight,
                volumePageSwitch = volumePageSwitch,
                tapLeftGoToNext = tapLeftGoToNext,
                showContentTitle = showContentTitle,
                showClock = showClock,
                showBattery = showBattery,
                offScreenTime = offScreenTime
            )
        }

    }
}
