/*
 * Holds a reader's display settings. These cover layout mode, theme, font, line height, day and
 * night light levels, page-turn switches, status items and screen-off time. They are stored as
 * JSON through fromJson and toJson, carried between components as a Parcelable, and created with
 * defaults by Builder. The parcel layout is hand-written, so createFromParcel and writeToParcel
 * must list fields in the same order.
 */
package com.beldedex.neatreader.r2.nrshared.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class BookSettings(
  @SerializedName("readerMode") var readerMode: String?,
  @SerializedName("colorTheme") var colorTheme: Int,
  @SerializedName("fontSize") var fontSize: Int,
  @SerializedName("fontFamily") var fontFamily: String?,
  @SerializedName("fontFamilyMap") var fontFamilyMap: Map<String, String>?,
  @SerializedName("lineHeight") var lineHeight: Float,
  @SerializedName("dayModeLight") var dayModeLight: Int,
  @SerializedName("nightModeLight") var nightModeLight: Int,
  @SerializedName("volumePageSwitch") var volumePageSwitch: Boolean,
  @SerializedName("tapLeftGoToNext") var tapLeftGoToNext: Boolean,
  @SerializedName("showContentTitle") var showContentTitle: Boolean,
  @SerializedName("showClock") var showClock: Boolean,
  @SerializedName("showBattery") var showBattery: Boolean,
  @SerializedName("offScreenTime") var offScreenTime: Int
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BookSettings> {
      override fun createFromParcel(parcel: Parcel): BookSettings {
        val readerMode = parcel.readString()
        val colorTheme = parcel.readInt()
        val fontSize = parcel.readInt()
        val fontFamily = parcel.readString()
        // The map arrives as a presence flag (0 for null), then its size, then key and value
        // strings in turn; for example {"a": "b"} is read from 1, 1, "a", "b". The unchecked cast
        // treats the read strings as non-null.
        val fontFamilyMap = if (parcel.readInt() == 0) null else {
          val mapSize = parcel.readInt()
          val map = LinkedHashMap<String?, String?>(mapSize)
          repeat(mapSize) { map[parcel.readString()] = parcel.readString() }
          @Suppress("UNCHECKED_CAST")
          map as Map<String, String>
        }
        val lineHeight = parcel.readFloat()
        val dayModeLight = parcel.readInt()
        val nightModeLight = parcel.readInt()
        // Booleans travel as ints; any non-zero value reads as true.
        val volumePageSwitch = parcel.readInt() != 0
        val tapLeftGoToNext = parcel.readInt() != 0
        val showContentTitle = parcel.readInt() != 0
        val showClock = parcel.readInt() != 0
        val showBattery = parcel.readInt() != 0
        val offScreenTime = parcel.readInt()

        return BookSettings(readerMode, colorTheme, fontSize, fontFamily, fontFamilyMap, lineHeight, dayModeLight, nightModeLight, volumePageSwitch, tapLeftGoToNext, showContentTitle, showClock, showBattery, offScreenTime)
      }

      override fun newArray(size: Int) = arrayOfNulls<BookSettings>(size)
    }

    /**
     * Gson fills the fields straight from the JSON, so keys missing from the string are not given
     * the Builder defaults.
     */
    fun fromJson(jsonStr: String, gson: Gson): BookSettings {
      return gson.fromJson<BookSettings>(jsonStr, BookSettings::class.java)
    }

    fun toJson(bookSetting: BookSettings, gson: Gson): String {
      return gson.toJson(bookSetting)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(output: Parcel, flags: Int) {
    output.writeString(readerMode)
    output.writeInt(colorTheme)
    output.writeInt(fontSize)
    output.writeString(fontFamily)
    // The property is a var, so it is re-read with `!!` after the null check instead of being
    // smart-cast; the 0/1 flag lets createFromParcel tell a null map from an empty one.
    if (fontFamilyMap == null) {
      output.writeInt(0)
    } else {
      output.writeInt(1)
      output.writeInt(fontFamilyMap!!.size)
      fontFamilyMap!!.forEach { (key, value) ->
        output.writeString(key)
        output.writeString(value)
      }
    }
    output.writeFloat(lineHeight)
    output.writeInt(dayModeLight)
    output.writeInt(nightModeLight)
    // Each flag is written as 1 or 0, matching the non-zero test on read.
    output.writeInt(if (volumePageSwitch) 1 else 0)
    output.writeInt(if (tapLeftGoToNext) 1 else 0)
    output.writeInt(if (showContentTitle) 1 else 0)
    output.writeInt(if (showClock) 1 else 0)
    output.writeInt(if (showBattery) 1 else 0)
    output.writeInt(offScreenTime)
  }

  /**
   * Supplies defaults: horizontal mode, theme 1, size 20, normal line height, both light levels 0,
   * an empty font map, volume and tap-left switches off, title, clock and battery shown, and
   * offScreenTime 30. Only mode, theme, size, line height and the two light levels can be changed.
   */
  class Builder {
    private var readerMode = ReaderMode.HORIZONTAL.value
    private var colorTheme = 1
    private var fontSize = 20
    private var fontFamilyMap: Map<String, String> = mutableMapOf()
    private var lineHeight = LineHeight.NORMAL.value
    private var dayModeLight = 0
    private var nightModeLight = 0
    private var volumePageSwitch = false
    private var tapLeftGoToNext = false
    private var showContentTitle = true
    private var showClock = true
    private var showBattery = true
    private var offScreenTime = 30

    /**
     * A null mode is ignored, keeping the current value.
     */
    fun withReaderMode(mode: String?) = apply { mode?.let { this.readerMode = it } }

    fun withColorTheme(theme: Int) = apply { this.colorTheme = theme }

    fun withFontSize(fontSize: Int) = apply { this.fontSize = fontSize }

    fun withLineHeight(height: Float) = apply { this.lineHeight = height }

    fun withDayModeLight(light: Int) = apply { this.dayModeLight = light }

    fun withNightModeLight(light: Int) = apply { this.nightModeLight = light }

    /**
     * fontFamily is always null in a built object, while fontFamilyMap is passed through.
     */
    fun build(): BookSettings {
      return BookSettings(
        readerMode, colorTheme, fontSize, null, fontFamilyMap, lineHeight, dayModeLight,
        nightModeLight, volumePageSwitch, tapLeftGoToNext, showContentTitle, showClock,
        showBattery, offScreenTime
      )
    }
  }
}
