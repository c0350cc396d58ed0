package com.common.http.response

/** The envelope of the ntyyap endpoints: code 200 is success. */
class BaseResponse<T>(val code: Int, val message: String?, val data: T?)
