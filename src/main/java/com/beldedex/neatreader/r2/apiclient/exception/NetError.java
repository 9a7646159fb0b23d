/*
 * Enum that gives each kind of network failure a fixed numeric code, plus a cached list of entries
 * for Kotlin-style iteration.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 网络错误码
 */
public enum NetError {
    /**
     * Codes run from 1000 to 1009 in declaration order, so each code equals 1000 plus the ordinal;
     * reordering the constants breaks that.
     */
    UNKNOWN(1000),  //未知错误
    TIMEOUT_ERROR(1001),    //网络超时
    NULL_POINTER_EXCEPTION(1002),   //空指针
    SSL_ERROR(1003),    //证书出错
    CAST_ERROR(1004),   //类型转换错误
    PARSE_ERROR(1005),  //数据解析错误
    ILLEGAL_STATE_ERROR(1006),
    CONNECTION_INTERRUPT_ERROR(1007), //连接中断错误
    UPLOAD_CANCELLED_ERROR(1008),   //上传被取消
    CONNECTION_ABORT_ERROR(1009),   //连接中断
    ;

    private static final EnumEntries<NetError> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;

    private NetError(int code) {
        this.code = code;
    }

    public static EnumEntries<NetError> getEntries() {
        return ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }
}
