/*
 * Moshi adapter that converts ProblemJsonData to and from a JSON object with the fields status,
 * title, detail, type and violations. fromJson keeps each field in a nullable local while it walks
 * the object, and builds the result only after endObject. An explicit JSON null fails at once. An
 * absent field fails only after the whole object has been read. title, detail and type share one
 * String adapter. toJson writes all five fields in one fixed order.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ProblemJsonDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProblemJsonData>() {
  /**
   * The position of each name here is the index that selectName returns, so 0 is status and 4 is
   * violations. Reordering this list without changing the when branches would send values to the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "title", "detail",
      "type", "violations")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  /**
   * This single adapter is reused for title, detail and type; the "title" argument only labels it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val setOfViolationAdapter: JsonAdapter<Set<Violation>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, Violation::class.java), emptySet(),
      "violations")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProblemJsonData").append(')') }

  public override fun fromJson(reader: JsonReader): ProblemJsonData {
    var status: Int? = null
    var title: String? = null
    var detail: String? = null
    var type: String? = null
    var violations: Set<Violation>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name that is not in options. That case is handled by the
      // skip branch below.
      when (reader.selectName(this.options)) {
        0 -> status = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        1 -> title = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "title", reader)
        2 -> detail = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detail",
            "detail", reader)
        3 -> type = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        // If a key appears twice, the later value overwrites the earlier one, so the last
        // occurrence wins.
        4 -> violations = this.setOfViolationAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("violations", "violations", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects or arrays. This keeps the
          // reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are checked in declaration order, so only the first absent one, starting from
    // status, is reported.
    return ProblemJsonData(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        detail = detail ?: throw Util.missingProperty("detail", "detail", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        violations = violations ?: throw Util.missingProperty("violations", "violations", reader)
        )
  }

  public override fun toJson(writer: JsonWriter, value_: ProblemJsonData?) {
    if (value_ == null) {
      // Null is rejected rather than written as JSON null. Callers that need null output must use
      // the nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    this.intAdapter.toJson(writer, value_.status)
    writer.name("title")
    this.stringAdapter.toJson(writer, value_.title)
    writer.name("detail")
    this.stringAdapter.toJson(writer, value_.detail)
    writer.name("type")
    this.stringAdapter.toJson(writer, value_.type)
    writer.name("violations")
    this.setOfViolationAdapter.toJson(writer, value_.violations)
    writer.endObject()
  }
}
