// Stand-in for the app's servers, which can't be had here: the content server (columns and
// videos), the ntyyap service (agreement links, feedback, config values), the phone-area lookup
// and the picture compose service. One small HTTP server on this machine, answering from
// data/standin/data.json; feedback is kept in memory while it runs.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object StandInServer {
    private const val RUNNING = "standin.server"
    private val gson = Gson()
    private val data: JsonObject = gson.fromJson(resource("data.json").decodeToString(), JsonObject::class.java)
    private val feedback = ConcurrentHashMap<String, JsonObject>()

    /** The last compose request received, as a test looks at what was sent. */
    @Volatile
    var lastCompose: JsonObject? = null

    /**
     * Starts the server on this machine's loopback. One that an earlier start in this JVM left
     * running (Robolectric loads this class again for each of its sandboxes) is stopped first.
     */
    fun start(port: Int) {
        (System.getProperties()[RUNNING] as HttpServer?)?.stop(0)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        System.getProperties()[RUNNING] = server
        server.createContext("/") { exchange ->
            try {
                val (status, body, type) = answer(exchange)
                exchange.responseHeaders.add("Content-Type", type)
                exchange.sendResponseHeaders(status, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } catch (e: Exception) {
                exchange.sendResponseHeaders(500, -1)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange): Triple<Int, ByteArray, String> {
        val path = exchange.requestURI.path.trimStart('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = if (body.startsWith("{")) gson.fromJson(body, JsonObject::class.java) else JsonObject()
        val base = "http://" + exchange.requestHeaders.getFirst("Host") + "/"
        if (path.startsWith("media/")) {
            val type = if (path.endsWith(".png")) "image/png" else "video/mp4"
            return Triple(200, resource(path.removePrefix("media/")), type)
        }
        val json: Any = when (path) {
            "p/q_col_sub" -> mapOf("data" to mapOf("cols" to page(column(data["columns"].asJsonObject, query["id"])?.get("cols"), query)))
            "p/q_colres_vr" -> mapOf("data" to page(videos(query["id"], base), query))
            "ntyyap/agmbrv/protocol/config/getConfig.json" -> ok(data["protocols"])
            "ntyyap/agmbrv/feedback/add.json" -> addFeedback(request)
            "ntyyap/agmbrv/feedback/updateStatus.json" -> updateStatus(request)
            "ntyyap/agmbrv/configInfo/list.json" ->
                ok(mapOf("values" to request["keys"].asJsonArray.map { it.asString }
                    .filter { data["configs"].asJsonObject.has(it) }
                    .associateWith { data["configs"].asJsonObject[it].asString }))
            "phonearea.php" -> mapOf("phone" to query["phone"], "area" to data["phoneAreas"].asJsonObject.entrySet()
                .firstOrNull { query["phone"].orEmpty().startsWith(it.key) }?.value?.asString)
            "compose" -> return compose(request)
            else -> return Triple(404, "{}".toByteArray(), "application/json")
        }
        return Triple(200, gson.toJson(json).toByteArray(), "application/json")
    }

    private fun ok(value: Any?) = mapOf("code" to 200, "message" to "ok", "data" to value)

    private fun refused(code: Int, message: String) = mapOf("code" to code, "message" to message)

    private fun column(node: JsonObject, id: String?): JsonObject? =
        if (node["id"].asString == id) node
        else node["cols"]?.asJsonArray?.firstNotNullOfOrNull { column(it.asJsonObject, id) }

    private fun videos(id: String?, base: String): JsonArray {
        val list = JsonArray()
        data["videos"].asJsonObject[id]?.asJsonArray?.forEachIndexed { i, title ->
            list.add(gson.toJsonTree(mapOf("id" to "$id-$i", "title" to title.asString, "cover" to base + "media/cover.png", "url" to base + "media/video.mp4")))
        }
        return list
    }

    private fun page(items: JsonElement?, query: Map<String, String>): List<JsonElement> {
        val size = query["ps"]?.toInt() ?: 10
        val from = (query["px"]?.toInt() ?: 0) * size
        return items?.asJsonArray?.drop(from)?.take(size).orEmpty()
    }

    private fun addFeedback(request: JsonObject): Any {
        if (request["content"]?.asString.isNullOrBlank()) return refused(400, "反馈内容不能为空")
        val id = (feedback.size + 1).toString()
        feedback[id] = JsonObject().apply { addProperty("id", id); addProperty("status", 0) }
        return ok(id)
    }

    private fun updateStatus(request: JsonObject): Any {
        val kept = feedback[request["id"]?.asString] ?: return refused(404, "反馈不存在")
        kept.addProperty("status", request["status"].asInt)
        return ok(kept)
    }

    /** Answers the first image again, or for mode 7 the two images side by side, as Base64 PNG. */
    private fun compose(request: JsonObject): Triple<Int, ByteArray, String> {
        lastCompose = request
        val images = listOf("image", "image2").map { request[it]?.asString.orEmpty() }.filter { it.isNotEmpty() }
            .map { ImageIO.read(Base64.getMimeDecoder().decode(it).inputStream()) }
        if (images.isEmpty() || images.any { it == null }) {
            return Triple(500, gson.toJson(refused(500, "图片无法读取")).toByteArray(), "application/json")
        }
        val parts = if (request["mode"].asInt == 7) images else images.take(1)
        val out = BufferedImage(parts.sumOf { it.width }, parts.maxOf { it.height }, BufferedImage.TYPE_INT_RGB)
        var x = 0
        parts.forEach { out.graphics.drawImage(it, x, 0, null); x += it.width }
        val png = ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
        return Triple(200, gson.toJson(ok(Base64.getEncoder().encodeToString(png))).toByteArray(), "application/json")
    }

    private fun resource(name: String) = StandInServer::class.java.getResourceAsStream("/standin/$name")!!.readBytes()
}
