/*
 * Maps language codes and alternate spellings to constants: Chinese has six values and English
 * two, each its own constant.
 */
package com.beldedex.neatreader.r2.nrshared.models

enum class Language(var value: String) {
    CHINA("zh"),
    CHINA_ALIAS1("中文"),
    CHINA_ALIAS2("简体中文"),
    CHINA_ALIAS3("台简"),
    CHINA_ALIAS4("ch"),
    CHINA_ALIAS5("cn"),
    ENGLISH("en"),
    ENGLISH_ALIAS2("english"),
    SPANISH("es"),
    GERMAN("de"),
    FRENCH("fr"),
    ITALIAN("it"),
    SWEDISH("sv"),
    RUSSIAN("ru"),
    PORTUGUESE("pt"),
    DANISH("da")
}
