/*
 * Plain request and response shapes for the API calls, including the column tree and the column
 * video list.
 */
package com.feature.api.bean

import com.media.model.bean.VideoListBean

class ProtocolConfig(val protocolType: Int, val protocolUrl: String)

class FeedbackBody(val content: String)

/** A kept feedback's status, as updateStatus sets it. */
class UpdateStatusRequest(val id: String, val status: Int)

class UpdateStatusResult(val id: String, val status: Int)

class PhoneAreaResult(val phone: String?, val area: String?)

class ConfigInfoBody(val keys: List<String>)

class ConfigInfoList(val values: Map<String, String>?)

/**
 * Columns nest: each Column can hold its own child cols, forming a tree under data.
 */
class ColumnSubResult(val data: Data?) {
    class Data(val cols: List<Column>?)

    class Column(val id: String, val name: String?, val cols: List<Column>?)
}

/**
 * A mutable list, so VideoListActivity can hand it to adapter.setNewData as it is.
 */
class ColumnResourceResult(val data: MutableList<VideoListBean.DataDTO>?)
