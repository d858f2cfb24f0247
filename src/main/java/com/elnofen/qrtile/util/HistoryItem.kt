/*
 * A serializable text entry with a timestamp, written as an ISO zoned date-time string.
 */
package com.elnofen.qrtile.util

import java.time.ZonedDateTime
import kotlinx.serialization.Serializable

@Serializable
data class HistoryItem(
    val text: String,
    @Serializable(with = ZonedDateTimeSerializer::class)
    val date: ZonedDateTime,
)
