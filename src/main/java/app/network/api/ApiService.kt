/*
 * Declares the app's HTTP endpoints as suspend functions for Retrofit, with paths resolved against
 * the base URL passed to createService. Query-map endpoints take their parameters as a map, and
 * body endpoints send a Gson-serialized object. Each POST call returns a BaseResponse wrapper,
 * while the three GET calls return their result types directly.
 */
package app.network.api

import com.common.http.response.BaseResponse
import com.feature.api.bean.ColumnResourceResult
import com.feature.api.bean.ColumnSubResult
import com.feature.api.bean.ConfigInfoBody
import com.feature.api.bean.ConfigInfoList
import com.feature.api.bean.FeedbackBody
import com.feature.api.bean.PhoneAreaResult
import com.feature.api.bean.ProtocolConfig
import com.feature.api.bean.UpdateStatusRequest
import com.feature.api.bean.UpdateStatusResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Keeps Map<String, Any> from becoming a wildcard type in the Java signature, which Retrofit would
 * reject for the query maps.
 */
@JvmSuppressWildcards
interface ApiService {
    /*
        获取地区
    */
    @GET("phonearea.php")
    suspend fun getPhoneArea(@QueryMap map: Map<String, Any>): PhoneAreaResult

    /*
        获取配置信息
    */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getProtocolConfig(): BaseResponse<List<ProtocolConfig>>

    /*
        添加反馈
    */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(@Body body: FeedbackBody): BaseResponse<String>

    /*
        更新反馈状态
    */
    @POST("ntyyap/agmbrv/feedback/updateStatus.json")
    suspend fun updateStatus(@Body body: UpdateStatusRequest): BaseResponse<UpdateStatusResult>

    /*
        配置信息查询接口（批量）
    */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getConfigInfoList(@Body body: ConfigInfoBody): BaseResponse<ConfigInfoList>

    /*
        查询栏目
    */
    @GET("p/q_col_sub")
    suspend fun queryColumnSub(@QueryMap map: Map<String, Any>): ColumnSubResult

    /*
        查询栏目列表
    */
    @GET("p/q_colres_vr")
    suspend fun queryColumnResources(@QueryMap map: Map<String, Any>): ColumnResourceResult

}
