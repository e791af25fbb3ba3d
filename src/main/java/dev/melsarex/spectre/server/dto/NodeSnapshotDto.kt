package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** One UI node: its [key], the properties the find calls filter on and its [bounds]. */
@ExperimentalSpectreHttpApi
@Serializable
data class NodeSnapshotDto(
  val key: String,
  val text: String? = null,
  val contentDescription: String? = null,
  val role: String? = null,
  val testTag: String? = null,
  val bounds: RectangleDto,
)
