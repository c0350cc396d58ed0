/*
 * Local name for BaseResponse, the code, message and data envelope.
 */
package com.app.network.model

typealias ApiResponse<T> = com.common.http.response.BaseResponse<T>
