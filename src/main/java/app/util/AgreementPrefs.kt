/*
 * Reads and writes the user's agreement flag under key agreement_status in the app_config store;
 * reading defaults to false.
 */
package app.util

import app.storage.KeyValueStore

object AgreementPrefs {

	//获取用户是否同意协议
	fun getAgreementStatus():Boolean {
		return KeyValueStore.of("app_config").getBoolean(
				"agreement_status",
				false
		)
	}

	//设置用户同意协议
	fun setAgreementStatus(agree : Boolean) {
		KeyValueStore.of("app_config").putBoolean(
				"agreement_status",
				agree
		)
	}

}
