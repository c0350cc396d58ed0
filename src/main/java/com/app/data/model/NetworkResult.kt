/*
 * Gives request and result beans local aliases and defines the success-or-error wrapper that
 * repository calls return.
 */
package com.app.data.model

typealias FeedbackRequest = com.feature.api.bean.FeedbackBody
typealias UpdateStatusRequest = com.feature.api.bean.UpdateStatusRequest
typealias UpdateStatusResult = com.feature.api.bean.UpdateStatusResult

sealed class NetworkResult<out T> {
    class Success<T>(val data: T) : NetworkResult<T>()

    /**
     * Typed as NetworkResult<Nothing>, so through the out variance one Error fits any
     * NetworkResult<T>.
     */
    class Error(val exception: Exception) : NetworkResult<Nothing>()
}
