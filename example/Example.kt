// A short caller of HttpComposeAutomator, run against the stand-in server as the README shows.
@file:OptIn(ExperimentalSpectreHttpApi::class)

package dev.melsarex.spectre.example

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import dev.melsarex.spectre.server.HttpComposeAutomator
import java.awt.event.KeyEvent
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking

/** Takes the server's base URL and the path of the PNG to write the screenshot to. */
fun main(args: Array<String>) = runBlocking {
  val baseUrl = args.getOrNull(0) ?: "http://localhost:${HttpComposeAutomator.DEFAULT_PORT}"
  val png = File(args.getOrNull(1) ?: "screenshot.png")
  HttpComposeAutomator(baseUrl).use { client ->
    client.windows().forEach { println("window: $it") }
    client.allNodes().forEach { println("node: $it") }
    val save = client.findByText("Save").single().also { println("found by text: $it") }
    val field = client.findByTestTag("noteField").single().also { println("found by test tag: $it") }
    client.click(field.key)
    client.typeText("Hello")
    client.pressKey(KeyEvent.VK_ENTER)
    client.swipe(field.key, save.key)
    println("clicked, typed Hello, pressed Enter, swiped; field: ${client.findByTestTag("noteField")}")
    val image = client.screenshot()
    ImageIO.write(image, "png", png)
    println("wrote a ${image.width}x${image.height} screenshot to $png")
  }
}
