/*
 * Describes one filter condition on a keyed value: an operator, EQ by default, applied to a value
 * whose Java class follows type. The Gson adapter from newTypeAdapter writes type, operator, key
 * and value as a JSON object. On read it picks the value's class from type, so the value comes
 * back as a Double, Integer or String.
 */
package com.norratia.android.server.model.sdk.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MetadataFilter<T> {

	public String key;
	public MetadataType type = MetadataType.STRING;
	/**
	 * read keeps EQ when the JSON has no "operator" key.
	 */
	public MetadataOperator operator = MetadataOperator.EQ;
	public T value;
	
	public MetadataFilter() {
		
	}
	
	public static TypeAdapter<MetadataFilter> newTypeAdapter() {
		
		return new TypeAdapter<MetadataFilter>() {

			@Override
			public void write(JsonWriter out, MetadataFilter filter)
					throws IOException {
				// A null filter or a null type is written as JSON null.
				if(filter != null && filter.type != null) {
					out.beginObject();
					out.name("type").value(filter.type.name());
					out.name("operator").value(filter.operator.name());
					out.name("key").value(filter.key);
					// For DOUBLE and INTEGER the value is parsed from its String form, so value must hold
					// a number or a numeric String there; a non-numeric String throws NumberFormatException.
					switch(filter.type) {
					case DOUBLE:
						// For example, an Integer 7 becomes "7" and is written as 7.0.
						out.name("value").value(Double.parseDouble(String.valueOf(filter.value)));
						break;
					case INTEGER:
						// A Double such as 2.5 becomes "2.5", and parseInt throws on it, so
						// INTEGER needs a whole-number value.
						out.name("value").value(Integer.parseInt(String.valueOf(filter.value)));
						break;
					case STRING:
						// STRING needs an actual String in value; an Integer here throws
						// ClassCastException.
						out.name("value").value((String) filter.value);
						break;
					}
					out.endObject();
				} else {
					out.nullValue();
				}
			}

			@Override
			public MetadataFilter read(JsonReader in) {
				JsonElement element = JsonParser.parseReader(in);

				if (element.isJsonObject()) {
					MetadataFilter model = null;
					JsonObject jsonObr = element.getAsJsonObject();

					if (jsonObr.has("type")) {
						MetadataType type;
						try {
							// An unknown type name makes read return null instead of throwing.
							type = MetadataType.valueOf(jsonObr.get("type").getAsString());
						} catch (IllegalArgumentException iae) {
							return null;
						}
						switch (type) {
						case DOUBLE:
							model = new MetadataFilter<Double>();
							break;
						case INTEGER:
							model = new MetadataFilter<Integer>();
							break;
						case STRING:
							model = new MetadataFilter<String>();
							break;
						default:
							break;
						}
						model.type = type;
						
						if (jsonObr.has("operator")) {
							// This name lookup is not guarded, so an unknown operator name throws
							// IllegalArgumentException out of read.
							model.operator = MetadataOperator.valueOf(jsonObr.get("operator").getAsString());
						}

						if (jsonObr.has("key")) {
							model.key = jsonObr.get("key").getAsString();
						}
						
						// The value read back is a Double, Integer or String.
						if (jsonObr.has("value")) {
							Object value = null;
							switch(type) {
							case DOUBLE:
								value = jsonObr.get("value").getAsDouble();
								break;
							case INTEGER:
								value = jsonObr.get("value").getAsInt();
								break;
							case STRING:
								value = jsonObr.get("value").getAsString();
								break;
							default:
								return model;
							}
							model.value = value;
						}
						return model;
					} else {
						// An object without "type" yields null.
						return null;
					}
				}

				return null;
			}
			
		};
	}
	
}
