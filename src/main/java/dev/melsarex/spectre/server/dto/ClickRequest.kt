package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** Request body naming the node to click. */
@Serializable @ExperimentalSpectreHttpApi public data class ClickRequest(val nodeKey: String)
