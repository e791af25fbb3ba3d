package dev.melsarex.spectre.server

import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalSpectreHttpApi::class)
class NormaliseBaseUrlTest {
  @Test
  fun `base path loses its trailing slash and an empty path adds none`() {
    assertEquals("http://h:1/api", HttpComposeAutomator.normaliseBaseUrl("h", 1, "/api/"))
    assertEquals("http://h:1", HttpComposeAutomator.normaliseBaseUrl("h", 1, ""))
    assertEquals("http://h:1", HttpComposeAutomator.normaliseBaseUrl("h", 1, "/"))
  }
}
