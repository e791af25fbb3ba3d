/*
 * Carries a PNG image as Base64 text plus its width and height, serializable with
 * kotlinx.serialization.
 */
package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

@ExperimentalSpectreHttpApi
@Serializable data class ScreenshotResponse(val pngBase64: String, val width: Int, val height: Int)
