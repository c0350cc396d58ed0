/*
 * A selectable list row that wraps either a daily bill detail or a single account entry. Each
 * constructor fills only one of them and leaves the other null, and private setters keep that
 * choice fixed.
 */
package app.bill.dialog.bean

import app.adapter.SelectableItem

class BillItem : SelectableItem {
    override var isSelected = false
    var dailyBillDetail: JZHomeBillBean.DailyBillDetail? = null
        private set
    var userAccountBook: JZHomeBillBean.DailyBillDetail.UserAccountBook? = null
        private set

    constructor(selected: Boolean,dailyBillDetail: JZHomeBillBean.DailyBillDetail) {
        this.isSelected = selected
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * Entry rows always start unselected, because isSelected keeps its false default.
     */
    constructor(userAccountBook: JZHomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
