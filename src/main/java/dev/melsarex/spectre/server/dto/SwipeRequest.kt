package dev.melsarex.spectre.server.dto

import dev.melsarex.spectre.server.ExperimentalSpectreHttpApi
import kotlinx.serialization.Serializable

/** A swipe from one node to another, or between two points; only one form is filled. */
@ExperimentalSpectreHttpApi
@Serializable
data class SwipeRequest(
  val fromNodeKey: String? = null,
  val toNodeKey: String? = null,
  val startX: Int? = null,
  val startY: Int? = null,
  val endX: Int? = null,
  val endY: Int? = null,
  val steps: Int = 12,
  val durationMs: Long = 200L,
)
