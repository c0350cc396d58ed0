/*
 * Sends feedback and status-update requests to the remote service and turns each response into a
 * NetworkResult; feedback and getUpdateStatu run the direct calls inside safeApiCall.
 */
package app.feedback.remote

import app.common.util.safeApiCall
import app.network.api.AppApiClient
import com.app.network.model.ApiResponse
import com.app.data.model.UpdateStatusRequest
import com.app.data.model.NetworkResult
import com.app.data.model.FeedbackRequest
import com.app.data.model.UpdateStatusResult
import java.io.IOException

class FeedbackRepository {
    /**
     * Only response code 200 counts as success and passes on data, which may be null; any other
     * code yields an Error wrapping an IOException built from the server message.
     */
    suspend fun requestFeedback(bean: FeedbackRequest): NetworkResult<String?> {
        val response: ApiResponse<String> = AppApiClient(2).getService().addFeedback(bean)
        return if (response.code == 200) {
            NetworkResult.Success(response.data)
        } else {
            NetworkResult.Error(IOException("Failed to get feedback" + response.message))
        }
    }


    /**
     * Uses the same 200-or-Error mapping as requestFeedback, applied to updateStatus.
     */
    suspend fun updateStatu(body: UpdateStatusRequest): NetworkResult<UpdateStatusResult?> {
        val response: ApiResponse<UpdateStatusResult> = AppApiClient(2).getService().updateStatus(body)
        return if (response.code == 200) {
            NetworkResult.Success(response.data)
        } else {
            NetworkResult.Error(IOException("Failed to " + response.message))
        }
    }


    /**
     * Runs requestFeedback inside safeApiCall.
     */
    suspend fun feedback(bean: FeedbackRequest): NetworkResult<String?> {
        return safeApiCall {
            requestFeedback(bean)
        }
    }


    /**
     * Runs updateStatu inside safeApiCall.
     */
    suspend fun getUpdateStatu(body: UpdateStatusRequest): NetworkResult<UpdateStatusResult?> {
        return safeApiCall {
            updateStatu(body)
        }
    }
}
