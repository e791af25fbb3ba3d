/*
 * Serializable key press payload whose keyCode is required, while modifiers falls back to 0 when
 * omitted on decoding.
 */
package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

@ExperimentalSpectreHttpApi
@Serializable
data class PressKeyRequest(val keyCode: Int, val modifiers: Int = 0)
