package com.galdarix.clothes.service.model;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * The server's reply envelope {"code": int, "jsonData": any}. code 0 = success.
 * jsonData keeps the JSON as sent: callers read it back with getJsonData().toString(), which gives
 * JSON text for an object or array, the plain text for a string and the number as written for a number.
 */
public class Message {

	private Integer code;
	@JsonAdapter(JsonDataAdapter.class)
	private Object jsonData;

	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public Object getJsonData() {
		return jsonData;
	}
	/**
	 * Also takes org.json values (JSONObject/JSONArray/String/Number), whose toString() is the same text.
	 */
	public void setJsonData(Object jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * Reads a string as String, true/false as Boolean, a number as a JsonPrimitive (toString = the number
	 * as written), an object or array as a JsonElement (toString = compact JSON).
	 */
	public static class JsonDataAdapter extends TypeAdapter<Object> {

		@Override
		public Object read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.STRING) {
				return in.nextString();
			}
			if (token == JsonToken.BOOLEAN) {
				return in.nextBoolean();
			}
			return TypeAdapters.JSON_ELEMENT.read(in);
		}

		@Override
		public void write(JsonWriter out, Object value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else if (value instanceof JsonElement) {
				TypeAdapters.JSON_ELEMENT.write(out, (JsonElement) value);
			} else if (value instanceof String) {
				out.value((String) value);
			} else if (value instanceof Number) {
				out.value((Number) value);
			} else if (value instanceof Boolean) {
				out.value((Boolean) value);
			} else {
				TypeAdapters.JSON_ELEMENT.write(out, JsonParser.parseString(value.toString()));
			}
		}
	}
}
