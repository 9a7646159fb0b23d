/*
 * Lists the font choices the reader offers, each tied to a name string in value; value is a var,
 * so reassigning it changes the shared constant for all users.
 */
package com.beldedex.neatreader.r2.model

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
