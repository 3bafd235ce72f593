/*
 * Reads and writes Dialog as a JSON object with five required keys, taking strings, statuses,
 * participant lists and timestamps from adapters that the given Moshi supplies. fromJson collects
 * each field into a nullable local and ignores unknown keys. Only after the object closes does it
 * check that all five keys were seen. toJson writes the same five names in a fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.OffsetDateTime

class DialogJsonAdapter(moshi: Moshi) : JsonAdapter<Dialog>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dialogId", "dialogStatus",
      "participants", "createdAt", "lastUpdatedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "dialogId")

  private val dialogStatusAdapter: JsonAdapter<DialogStatus> =
      moshi.adapter(DialogStatus::class.java, emptySet(), "dialogStatus")

  private val listOfParticipantAdapter: JsonAdapter<List<Participant>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Participant::class.java), emptySet(),
      "participants")

  /**
   * One adapter instance serves both createdAt and lastUpdatedAt, so the Moshi passed in must be
   * able to supply one for java.time.OffsetDateTime.
   */
  private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "createdAt")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Dialog").append(')')
    }

  public override fun fromJson(reader: JsonReader): Dialog {
    var dialogId: String? = null
    var dialogStatus: DialogStatus? = null
    var participants: List<Participant>? = null
    var createdAt: OffsetDateTime? = null
    var lastUpdatedAt: OffsetDateTime? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for any field fails at once with unexpectedNull. A repeated key
        // simply overwrites the earlier value.
        0 -> dialogId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dialogId",
            "dialogId", reader)
        1 -> dialogStatus = dialogStatusAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("dialogStatus", "dialogStatus", reader)
        2 -> participants = listOfParticipantAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("participants", "participants", reader)
        3 -> createdAt = offsetDateTimeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("createdAt", "createdAt", reader)
        4 -> lastUpdatedAt = offsetDateTimeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("lastUpdatedAt", "lastUpdatedAt", reader)
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which is reported here as missingProperty.
    // For example, an object lacking lastUpdatedAt is read in full and then fails.
    return Dialog(
      dialogId = dialogId ?: throw Util.missingProperty("dialogId", "dialogId", reader),
      dialogStatus = dialogStatus ?: throw Util.missingProperty("dialogStatus", "dialogStatus",
          reader),
      participants = participants ?: throw Util.missingProperty("participants", "participants",
          reader),
      createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
      lastUpdatedAt = lastUpdatedAt ?: throw Util.missingProperty("lastUpdatedAt", "lastUpdatedAt",
          reader)
    )
  }

  /**
   * Refuses null itself, so callers must wrap the adapter with nullSafe to write a null Dialog.
   */
  public override fun toJson(writer: JsonWriter, value_: Dialog?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dialogId")
    stringAdapter.toJson(writer, value_.dialogId)
    writer.name("dialogStatus")
    dialogStatusAdapter.toJson(writer, value_.dialogStatus)
    writer.name("participants")
    listOfParticipantAdapter.toJson(writer, value_.participants)
    writer.name("createdAt")
    offsetDateTimeAdapter.toJson(writer, value_.createdAt)
    writer.name("lastUpdatedAt")
    offsetDateTimeAdapter.toJson(writer, value_.lastUpdatedAt)
    writer.endObject()
  }
}
