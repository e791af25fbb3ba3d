package dev.melsarex.spectre.server

/** Marks the Spectre HTTP API, which callers must opt in to. */
@RequiresOptIn(message = "The Spectre HTTP API is experimental.")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalSpectreHttpApi
