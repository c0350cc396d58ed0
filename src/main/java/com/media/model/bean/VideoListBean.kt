/*
 * Holds DataDTO, the Serializable item that the grids and the preview pass around.
 */
package com.media.model.bean

import java.io.Serializable

class VideoListBean {
    class DataDTO(val id: String?, val title: String?, val cover: String?, val url: String?) : Serializable
}
