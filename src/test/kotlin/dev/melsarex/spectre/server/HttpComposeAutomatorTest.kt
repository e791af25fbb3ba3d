/*
 * Runs HttpComposeAutomator against a StandInServer that is built from stubs/sample-ui.json and
 * started on loopback, and checks four things: the URL it builds, what its find calls return,
 * which input lines reach the server, and the screenshot it decodes. The server is started when
 * the class is constructed, and the client is created from the port the server resolved. The
 * @AfterTest step closes the client and then stops the server.
 */
package dev.melsarex.spectre.server

import dev.melsarex.spectre.stub.StandInServer
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

@OptIn(ExperimentalSpectreHttpApi::class)
class HttpComposeAutomatorTest {
  private val stub = StandInServer(File("stubs/sample-ui.json"), 0).apply { server.start() }
  /**
   * Port 0 lets the system pick a free port, so the connector that was actually bound is asked for
   * its port before the client is created.
   */
  private val port = runBlocking { stub.server.engine.resolvedConnectors().first().port }
  private val client = HttpComposeAutomator.create("127.0.0.1", port, "/")

  @AfterTest
  fun stop() {
    client.close()
    // Both zero arguments are milliseconds, so the server stops with no grace period and no
    // timeout.
    stub.server.stop(0, 0)
  }

  @Test
  fun `base path loses its trailing slash and an empty path adds none`() {
    assertEquals("http://h:1/api", HttpComposeAutomator.normaliseBaseUrl("h", 1, "/api/"))
    assertEquals("http://h:1", HttpComposeAutomator.normaliseBaseUrl("h", 1, ""))
    assertEquals("http://h:1", HttpComposeAutomator.normaliseBaseUrl("h", 1, "/"))
  }

  @Test
  fun `discovery lists windows and nodes and finds by each property`() = runBlocking {
    assertEquals(listOf("Notes"), client.windows().map { it.title })
    assertEquals(listOf("label", "field", "save"), client.allNodes().map { it.key })
    assertEquals(listOf(), client.findByText("New").map { it.key })
    // The non-exact match finds "new" inside the label's text although its case differs, while the
    // exact search for "New" above returns nothing.
    assertEquals(listOf("label"), client.findByText("new", exact = false).map { it.key })
    assertEquals(listOf("save"), client.findByText("Save").map { it.key })
    assertEquals(listOf("field"), client.findByContentDescription("Note text").map { it.key })
    assertEquals(listOf("save"), client.findByRole("Button").map { it.key })
    assertEquals(listOf("field"), client.findByTestTag("noteField").map { it.key })
  }

  @Test
  fun `each input arrives with its values and typed text can be found`() = runBlocking {
    client.click("field")
    client.typeText("hello")
    client.doubleClick("save")
    client.longClick("save", holdForMs = 800)
    client.swipe("label", "save", steps = 5, durationMs = 100)
    client.swipe(1, 2, 3, 4)
    client.scrollWheel("label", -3)
    client.pressKey(10, modifiers = 2)
    // Each point is the centre of a node's bounds, and the swipe by coordinates shows the defaults
    // steps=12 and durationMs=200.
    val expected = listOf(
      "click field (160, 76)",
      "typeText field text=hello",
      "doubleClick save (50, 112)",
      "longClick save (50, 112) holdForMs=800",
      "swipe label (160, 42) -> save (50, 112) steps=5 durationMs=100",
      "swipe (1, 2) -> (3, 4) steps=12 durationMs=200",
      "scrollWheel label (160, 42) wheelClicks=-3",
      "pressKey keyCode=10 modifiers=2",
    )
    assertEquals(expected, stub.inputs)
    // The typed text is added to the end of the focused node's text, so an exact search for it now
    // finds the field.
    assertEquals(listOf("field"), client.findByText("hello").map { it.key })
  }

  @Test
  fun `screenshot has the window's size and is drawn`() = runBlocking {
    val image = client.screenshot()
    // The image size is the furthest right and bottom edges of the windows.
    assertEquals(320 to 160, image.width to image.height)
    // More than one colour on row 42 shows that something was drawn on the white fill.
    assertTrue((0 until 320).map { image.getRGB(it, 42) }.toSet().size > 1)
  }

  @Test
  fun `refused input names its route and status, and a closed client fails`() = runBlocking {
    val error = assertFailsWith<IllegalStateException> { client.click("missing") }
    assertEquals("click failed: 404 Not Found", error.message)
    client.close()
    // Once the client is closed, any call to it fails; assertFails accepts any Throwable.
    assertFails { client.windows() }
    // Unit makes the runBlocking body return Unit instead of the Throwable that assertFails
    // returned.
    Unit
  }
}
