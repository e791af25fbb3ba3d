/*
 * Serializable rectangle of four Doubles, position x and y plus width and height, all required
 * when decoded since none has a default.
 */
package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

@ExperimentalSpectreHttpApi
@Serializable
data class RectangleDto(val x: Double, val y: Double, val width: Double, val height: Double)
