/*
 * Converts ZonedDateTime to and from one string in ISO_ZONED_DATE_TIME form. This keeps the zone
 * ID and offset through a round trip, and HistoryItem uses it for its date field.
 */
package com.elnofen.qrtile.util

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class ZonedDateTimeSerializer : KSerializer<ZonedDateTime> {

    /**
     * Declared as a primitive STRING, so formats write a plain string. Its serial name is
     * "LocalDateTime".
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): ZonedDateTime {
        // Text not in ISO zoned form makes parse throw DateTimeParseException.
        return ZonedDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_ZONED_DATE_TIME)
    }

    override fun serialize(encoder: Encoder, value: ZonedDateTime) {
        encoder.encodeString(value.format(DateTimeFormatter.ISO_ZONED_DATE_TIME))
    }
}
