/*
 * A serializable holder pairing a date string with one bill bean, which may be null.
 */
package app.bill.dialog.bean

import java.io.Serializable

class BillDateGroup : Serializable {
    var date: String = ""
    var JZHomeBillBean : JZHomeBillBean? = null
}
