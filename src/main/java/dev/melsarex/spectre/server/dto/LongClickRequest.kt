package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** Request body naming the node to long-click. [holdForMs] defaults to 500. */
@Serializable
@ExperimentalSpectreHttpApi
public data class LongClickRequest(val nodeKey: String, val holdForMs: Long = 500L)
