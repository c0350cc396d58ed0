/*
 * A serializable model of one month of bills. It holds the month totals and the previous and next
 * month labels, then a list of daily records, and under each day its individual account entries.
 * Amounts are strings, not numbers.
 */
package app.bill.dialog.bean

import java.io.Serializable

class JZHomeBillBean : Serializable {
	 /**
	  * This stays null until assigned, so readers must handle a missing list as well as an empty
	  * one.
	  */
	 var dailyBillDetailList: List<DailyBillDetail>? = null
	 var totalExpenditureAmount: String = "0"
	 var totalIncomeAmount: String = "0"
	 var lastMonth: String? = ""
	 var nextMonth: String? = ""

	class DailyBillDetail : Serializable {
		 var id: Long = 0
		 var userAccountBooks: List<UserAccountBook>? = null
		 var billDate: String = ""
		 var weekFlag: String = ""
		 /**
		  * The daily income and expenditure default to the string "0", matching the month totals
		  * above.
		  */
		 var incomeAmount: String = "0"
		 var expenditureAmount: String = "0"
		 var userId: Int = 0
		val createTime: String? = ""
		val updateTime: String? = ""
		val appSource: String? = ""

		class UserAccountBook : Serializable {
			 var id: Long = 0
			 var dailyBillId: Long = 0
			 var userId: Int = 0
			 var billDate: String = ""
			 var billAmount: String = "0"
			 var billType: Int = 0
			 var billName: String = ""
			 var remarks: String = ""
			 var billTypeName: String = ""
			val createTime: String = ""
			val updateTime : String = ""
			val appSource : String = ""
		}
	}
}
