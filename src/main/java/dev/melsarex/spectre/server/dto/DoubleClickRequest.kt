package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** Request body naming the node to double-click. */
@Serializable
@ExperimentalSpectreHttpApi
public data class DoubleClickRequest(val nodeKey: String)
