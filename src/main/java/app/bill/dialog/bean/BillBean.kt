/*
 * Holds one bill record, and is Serializable so it can travel as an Intent or Bundle extra.
 */
package app.bill.dialog.bean

import java.io.Serializable
import java.math.BigDecimal

class BillBean : Serializable {
    var id: Long = 0
    var billDate: String? = ""
    /**
     * BigDecimal here, unlike the String amounts in UserAccountBook.
     */
    var billAmount: BigDecimal? = null
    var billType: Int? = null
    var billName: String? = ""
    var remarks: String? = ""
    var billTypeName: String? = ""


}
