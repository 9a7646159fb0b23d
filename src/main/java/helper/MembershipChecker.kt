package helper

import com.beldedex.neatreader.utils.DateUtils
import sale.SalePromotion

object MembershipChecker {
    /** No sale, or its end has passed. */
    fun isSaleExpired(promotion: SalePromotion?): Boolean =
        promotion == null || !DateUtils.isFuture(promotion.endTime)
}
