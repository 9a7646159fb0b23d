/*
 * Describes the app and device as a Gson-mapped object that can also be sent as a Parcelable.
 * Builder fixes the app name, the OS type and a FeatureConfig of three false values, and fills the
 * rest from its setters. Only the two webview dimensions stay writable after building. The nested
 * FeatureConfig is written inline, so its read and write orders are part of this parcel layout.
 */
package com.beldedex.neatreader.r2.nrshared.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeviceInfo(
  @SerializedName("appInfo") private val appInfo: String,
  @SerializedName("featureConfig") private val featureConfig: FeatureConfig,
  @SerializedName("osType") private val osType: String,
  @SerializedName("osVersion") private val osVersion: String?,
  @SerializedName("deviceType") private val deviceType: String?,
  @SerializedName("model") private val model: String?,
  @SerializedName("webviewHeight") var webviewHeight: Int,
  @SerializedName("webviewWidth") var webviewWidth: Int,
  @SerializedName("unsafeTopHeight") private val unsafeTopHeight: Int,
  @SerializedName("language") private val language: String?
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<DeviceInfo> {
      // Reads in writeToParcel's order. FeatureConfig.CREATOR consumes its own values from the
      // same parcel at the second position, so it must read exactly what
      // FeatureConfig.writeToParcel wrote. appInfo and osType must be non-null, while the other
      // strings may come back null.
      override fun createFromParcel(parcel: Parcel): DeviceInfo {
        return DeviceInfo(
          parcel.readString()!!,
          FeatureConfig.CREATOR.createFromParcel(parcel),
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readString()
        )
      }
      override fun newArray(size: Int) = arrayOfNulls<DeviceInfo>(size)
    }
  }

  class Builder {
    private var appInfo = "NeatReader"
    private var featureConfig = FeatureConfig(false, false, false)
    private var osType = "android"
    private var osVersion: String? = null
    private var deviceType: String? = null
    private var model: String? = null
    private var webviewHeight = 0
    private var webviewWidth = 0
    private var unsafeTopHeight = 0
    /**
     * Strings that are never set stay null and round-trip through the parcel as null; sizes
     * default to 0.
     */
    private var language: String? = null

    fun withOsVersion(osVersion: String) = apply { this.osVersion = osVersion }
    fun withDeviceType(deviceType: String) = apply { this.deviceType = deviceType }
    fun withModel(model: String) = apply { this.model = model }
    fun withWebviewHeight(height: Int) = apply { this.webviewHeight = height }
    fun withWebviewWidth(width: Int) = apply { this.webviewWidth = width }
    fun withUnsafeTopHeight(height: Int) = apply { this.unsafeTopHeight = height }
    fun withLanguage(language: String) = apply { this.language = language }

    fun build(): DeviceInfo {
      return DeviceInfo(
        appInfo, featureConfig, osType, osVersion, deviceType, model,
        webviewHeight, webviewWidth, unsafeTopHeight, language
      )
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(output: Parcel, flags: Int) {
    output.writeString(appInfo)
    featureConfig.writeToParcel(output, flags)
    output.writeString(osType)
    output.writeString(osVersion)
    output.writeString(deviceType)
    output.writeString(model)
    output.writeInt(webviewHeight)
    output.writeInt(webviewWidth)
    output.writeInt(unsafeTopHeight)
    output.writeString(language)
  }
}
