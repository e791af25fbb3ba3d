package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** One window: its key, title and bounds. */
@ExperimentalSpectreHttpApi
@Serializable
data class WindowSummaryDto(val key: String, val title: String, val bounds: RectangleDto)
