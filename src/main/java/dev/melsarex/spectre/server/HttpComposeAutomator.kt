/*
 * Wraps a remote UI automation server behind suspend calls that send HTTP requests and decode JSON
 * replies. Discovery calls GET the windows and nodes endpoints, and narrow node results only
 * through query parameters. Input calls all go through postInput, which POSTs a JSON request
 * object and throws if the status is not 2xx. Every request shares one Ktor client, which stays
 * usable until close is called. The companion builds the base URL that every endpoint path is
 * appended to.
 */
package dev.melsarex.spectre.server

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

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Base64

import javax.imageio.ImageIO

/**
 * HTTP client for driving a Spectre HTTP server from a plain JVM process:
 * node discovery (`findByText`, `findByTestTag`, ...), input (`click`,
 * `swipe`, `pressKey`, `typeText`, ...) and screenshots.
 *
 * The automator owns its own [HttpClient]; call [close] to release the
 * underlying connection pool.
 */
@ExperimentalSpectreHttpApi
class HttpComposeAutomator(private val baseUrl: String) : AutoCloseable {

  /**
   * The CIO engine with JSON content negotiation serializes the request DTOs passed to setBody and
   * parses the response DTOs read through body().
   */
  private val client =
    HttpClient(CIO) { install(ContentNegotiation) { json() } }

  // ── Discovery ────────────────────────────────────────────────────────

  suspend fun windows(): List<WindowSummaryDto> =
    client.get("$baseUrl/windows").body<WindowsResponse>().windows

  /**
   * Hits the same endpoint as the find methods but sends no filter parameter.
   */
  suspend fun allNodes(): List<NodeSnapshotDto> =
    client.get("$baseUrl/nodes").body<NodesResponse>().nodes

  suspend fun findByText(text: String, exact: Boolean = true): List<NodeSnapshotDto> =
    client
      .get("$baseUrl/nodes") {
        parameter("text", text)
        // Sent as the literal string "true" or "false", so a default call adds
        // text=<text>&exact=true to the query.
        parameter("exact", exact.toString())
      }
      .body<NodesResponse>()
      .nodes

  /**
   * Each finder below sends exactly one filter parameter, so filters cannot be combined through
   * these methods.
   */
  suspend fun findByContentDescription(description: String): List<NodeSnapshotDto> =
    client
      .get("$baseUrl/nodes") { parameter("contentDescription", description) }
      .body<NodesResponse>()
      .nodes

  suspend fun findByRole(role: String): List<NodeSnapshotDto> =
    client.get("$baseUrl/nodes") { parameter("role", role) }.body<NodesResponse>().nodes

  suspend fun findByTestTag(tag: String): List<NodeSnapshotDto> =
    client.get("$baseUrl/nodes") { parameter("testTag", tag) }.body<NodesResponse>().nodes

  // ── Input ────────────────────────────────────────────────────────────

  suspend fun click(nodeKey: String) = postInput("click", ClickRequest(nodeKey))

  suspend fun doubleClick(nodeKey: String) = postInput("doubleClick", DoubleClickRequest(nodeKey))

  /**
   * holdForMs is passed through unchanged and defaults to 500 ms.
   */
  suspend fun longClick(nodeKey: String, holdForMs: Long = 500L) =
    postInput("longClick", LongClickRequest(nodeKey, holdForMs))

  /** Node-to-node swipe. */
  suspend fun swipe(fromNodeKey: String, toNodeKey: String, steps: Int = 12, durationMs: Long = 200L) =
    postInput(
      "swipe",
      SwipeRequest(
        fromNodeKey = fromNodeKey,
        toNodeKey = toNodeKey,
        steps = steps,
        durationMs = durationMs,
      ),
    )

  /** Raw-coordinate swipe. */
  suspend fun swipe(startX: Int, startY: Int, endX: Int, endY: Int, steps: Int = 12, durationMs: Long = 200L) =
    postInput(
      "swipe",
      SwipeRequest(
        startX = startX,
        startY = startY,
        endX = endX,
        endY = endY,
        steps = steps,
        durationMs = durationMs,
      ),
    )

  /**
   * wheelClicks is forwarded as given, with no range check on this side.
   */
  suspend fun scrollWheel(nodeKey: String, wheelClicks: Int) =
    postInput("scrollWheel", ScrollWheelRequest(nodeKey, wheelClicks))

  /**
   * modifiers defaults to 0, meaning no modifier bits are sent.
   */
  suspend fun pressKey(keyCode: Int, modifiers: Int = 0) =
    postInput("pressKey", PressKeyRequest(keyCode, modifiers))

  suspend fun typeText(text: String) = postInput("typeText", TypeTextRequest(text))

  /**
   * The path is appended after a single slash, so a baseUrl that ends in "/" produces "//" in the
   * URL.
   */
  private suspend fun postInput(path: String, body: Any) {
    val response = client.post("$baseUrl/$path") {
      contentType(ContentType.Application.Json)
      setBody(body)
    }
    // A non-2xx reply throws IllegalStateException with a message such as "click failed: 404 Not
    // Found". The response body is never read.
    check(response.status.isSuccess()) { "$path failed: ${response.status}" }
  }

  // ── Screenshot ───────────────────────────────────────────────────────

  suspend fun screenshot(): BufferedImage {
    val response = client.get("$baseUrl/screenshot").body<ScreenshotResponse>()
    // A pngBase64 value that is not valid Base64 makes decode throw IllegalArgumentException.
    val bytes = Base64.getDecoder().decode(response.pngBase64)
    // ImageIO.read returns null when no installed reader recognises the bytes, and error() turns
    // that null into an IllegalStateException.
    return ImageIO.read(ByteArrayInputStream(bytes))
      ?: error("Server returned an image we could not decode")
  }

  /**
   * Shuts down the shared client, so requests made after this call go through a closed client.
   */
  override fun close() {
    client.close()
  }

  companion object {
    const val DEFAULT_PORT: Int = 9274

    /**
     * Unlike the public constructor, which uses baseUrl verbatim, this path always normalises the
     * URL.
     */
    internal fun create(host: String, port: Int, basePath: String): HttpComposeAutomator =
      HttpComposeAutomator(normaliseBaseUrl(host, port, basePath))

    internal fun normaliseBaseUrl(host: String, port: Int, basePath: String): String {
      // Only leading and trailing slashes are stripped. For example, "/api/v1/" becomes "/api/v1",
      // while both "" and "/" become no path at all.
      val normalisedPath = basePath.trim('/').let { if (it.isEmpty()) "" else "/$it" }
      return "http://$host:$port$normalisedPath"
    }
  }
}
