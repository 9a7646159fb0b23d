package sale

/**
 * A sale the server offers the user: ends at [expireTime] (Unix seconds); [updateTime] is the day
 * (DateUtils.currentDate) the membership page last refreshed it.
 */
class SalePromotion(var updateTime: String?, val expireTime: Long) {
    val endTime: Long
        get() = expireTime
}
