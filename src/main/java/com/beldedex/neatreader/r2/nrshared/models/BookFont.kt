/*
 * Lists selectable reader fonts, each paired with the family name string that stands for it.
 */
package com.beldedex.neatreader.r2.nrshared.models

enum class BookFont(var value: String) {
  DEFAULT("default"),
  YAHEI("Microsoft Yahei"),
  HEITI_JIAN("FangZhengHeiTiJian"),
  FANGSONG_JIAN("FangZhengFangSongJian"),
  SHUSONG_JIAN("FangZhengShuSongJian"),
  KAITI_JIAN("FangZhengKaiTiJian"),
  SANS_SERIF("sans-serif"),
  MONOSPACE("monospace"),
  LATO("LatoRegular"),
  OPEN_SANS("OpenSansRegular")
}
