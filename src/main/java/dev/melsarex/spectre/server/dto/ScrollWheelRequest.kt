/*
 * A serializable request that names a node by its key and gives a scroll-wheel click count.
 */
package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

@ExperimentalSpectreHttpApi
@Serializable data class ScrollWheelRequest(val nodeKey: String, val wheelClicks: Int)
