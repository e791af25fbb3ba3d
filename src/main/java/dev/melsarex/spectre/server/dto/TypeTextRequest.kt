package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** Request body holding the text to type. */
@ExperimentalSpectreHttpApi
@Serializable
data class TypeTextRequest(val text: String)
