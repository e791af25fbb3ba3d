// Stand-in for the automation server that runs inside a desktop UI host, which is not rebuilt
// here. It serves the routes that HttpComposeAutomator calls from a JSON UI description file.
@file:OptIn(ExperimentalSpectreHttpApi::class)

package dev.melsarex.spectre.stub

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import dev.melsarex.spectre.server.HttpComposeAutomator
import dev.melsarex.spectre.server.dto.ClickRequest
import dev.melsarex.spectre.server.dto.DoubleClickRequest
import dev.melsarex.spectre.server.dto.LongClickRequest
import dev.melsarex.spectre.server.dto.NodeSnapshotDto
import dev.melsarex.spectre.server.dto.NodesResponse
import dev.melsarex.spectre.server.dto.PressKeyRequest
import dev.melsarex.spectre.server.dto.ScreenshotResponse
import dev.melsarex.spectre.server.dto.ScrollWheelRequest
import dev.melsarex.spectre.server.dto.SwipeRequest
import dev.melsarex.spectre.server.dto.TypeTextRequest
import dev.melsarex.spectre.server.dto.WindowSummaryDto
import dev.melsarex.spectre.server.dto.WindowsResponse
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The UI description file: its windows and their nodes. */
@Serializable data class UiModel(val windows: List<WindowSummaryDto>, val nodes: List<NodeSnapshotDto>)

private class Refused(val status: HttpStatusCode) : Exception()

class StandInServer(uiFile: File, port: Int) {
  private val model = Json.decodeFromString<UiModel>(uiFile.readText())
  private val nodes = model.nodes.associateBy { it.key }.toMutableMap()
  @Volatile private var focused: String? = null

  /** One line for each input accepted, as printed. */
  val inputs = CopyOnWriteArrayList<String>()

  val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
    install(ContentNegotiation) { json() }
    routing {
      get("/windows") { call.respond(WindowsResponse(model.windows)) }
      get("/nodes") {
        val q = call.request.queryParameters
        val exact = q["exact"] != "false"
        call.respond(NodesResponse(nodes.values.filter { n ->
          val text = q["text"]?.let { if (exact) n.text == it else n.text?.contains(it, true) == true } ?: true
          text && listOf("contentDescription" to n.contentDescription, "role" to n.role, "testTag" to n.testTag)
            .all { (name, value) -> q[name]?.equals(value) ?: true }
        }))
      }
      input<ClickRequest>("click") { r -> at(r.nodeKey).also { focused = r.nodeKey } }
      input<DoubleClickRequest>("doubleClick") { at(it.nodeKey) }
      input<LongClickRequest>("longClick") { "${at(it.nodeKey)} holdForMs=${it.holdForMs}" }
      input<ScrollWheelRequest>("scrollWheel") { "${at(it.nodeKey)} wheelClicks=${it.wheelClicks}" }
      input<PressKeyRequest>("pressKey") { "keyCode=${it.keyCode} modifiers=${it.modifiers}" }
      input<TypeTextRequest>("typeText") {
        val key = focused ?: throw Refused(HttpStatusCode.BadRequest)
        nodes[key] = nodes.getValue(key).let { n -> n.copy(text = (n.text ?: "") + it.text) }
        "$key text=${it.text}"
      }
      input<SwipeRequest>("swipe") {
        val keys = listOfNotNull(it.fromNodeKey, it.toNodeKey)
        val xy = listOfNotNull(it.startX, it.startY, it.endX, it.endY)
        when {
          keys.size == 2 && xy.isEmpty() -> "${at(keys[0])} -> ${at(keys[1])}"
          xy.size == 4 && keys.isEmpty() -> "(${xy[0]}, ${xy[1]}) -> (${xy[2]}, ${xy[3]})"
          else -> throw Refused(HttpStatusCode.BadRequest)
        } + " steps=${it.steps} durationMs=${it.durationMs}"
      }
      get("/screenshot") { call.respond(screenshot()) }
    }
  }

  /** A node's key and the centre of its bounds; an unknown key is refused with 404. */
  private fun at(key: String): String {
    val b = nodes[key]?.bounds ?: throw Refused(HttpStatusCode.NotFound)
    return "$key (${(b.x + b.width / 2).toInt()}, ${(b.y + b.height / 2).toInt()})"
  }

  private inline fun <reified T : Any> Route.input(path: String, crossinline act: (T) -> String) =
    post("/$path") {
      try {
        val line = "$path ${act(call.receive<T>())}"
        println(line)
        inputs += line
        call.respond(HttpStatusCode.OK)
      } catch (e: Refused) {
        call.respond(e.status)
      }
    }

  /** Draws every window and node outlined at its bounds, with its title or text written in. */
  private fun screenshot(): ScreenshotResponse {
    val width = model.windows.maxOf { it.bounds.x + it.bounds.width }.toInt()
    val height = model.windows.maxOf { it.bounds.y + it.bounds.height }.toInt()
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color.WHITE
    g.fillRect(0, 0, width, height)
    g.color = Color.BLACK
    (model.windows.map { it.bounds to it.title } + nodes.values.map { it.bounds to it.text }).forEach { (b, text) ->
      g.drawRect(b.x.toInt(), b.y.toInt(), b.width.toInt() - 1, b.height.toInt() - 1)
      if (text != null) g.drawString(text, b.x.toInt() + 4, b.y.toInt() + 16)
    }
    g.dispose()
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return ScreenshotResponse(Base64.getEncoder().encodeToString(png), width, height)
  }
}

/** Serves the UI file named by the first argument on loopback, at the port in the second. */
fun main(args: Array<String>) {
  val port = args.getOrNull(1)?.toInt() ?: HttpComposeAutomator.DEFAULT_PORT
  StandInServer(File(args[0]), port).server.start(wait = true)
}
