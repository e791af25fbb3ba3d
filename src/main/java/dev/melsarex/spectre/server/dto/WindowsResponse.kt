package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** Serialized as a JSON object holding one windows array field. */
@ExperimentalSpectreHttpApi
@Serializable
data class WindowsResponse(val windows: List<WindowSummaryDto>)
