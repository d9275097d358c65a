/*
 * Describes a facet: a key and a list of values, each paired with a count, where type says whether
 * the values are Double, Integer or String. newTypeAdapter builds a Gson adapter that handles this
 * JSON shape by hand, because the generic value class is not known at runtime. write casts each
 * value according to type. read parses type first and then builds the matching typed list from it.
 */
package com.norratia.android.server.model.sdk.metadata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MetadataFacet<T> {
	
	public String key;
	public MetadataType type = MetadataType.STRING;
	/**
	 * Copied to and from JSON as it stands; nothing here ties it to the length of values.
	 */
	public int size = 0;
	/**
	 * When null, write omits the "values" key, and read leaves it null if the key is absent.
	 */
	public List<FacetValue<T>> values;
	
	public MetadataFacet() {
	}
	
	/**
	 * The adapter is raw-typed, so a Gson instance can use it once it is registered for
	 * MetadataFacet.
	 */
	public static TypeAdapter<MetadataFacet> newTypeAdapter() {
		
		return new TypeAdapter<MetadataFacet>() {

			@Override
			public void write(JsonWriter out, MetadataFacet facet) throws IOException {
				// A null facet or a null type is written as JSON null.
				if(facet != null && facet.type != null) {
					out.beginObject();
					out.name("type").value(facet.type.name());
					out.name("size").value(facet.size);
					out.name("key").value(facet.key);
					if(facet.values != null) {
						out.name("values");
						out.beginArray();
						for(Object item : facet.values) {
							// Each value must be of the class matching type (Double, Integer or
							// String), or the cast throws ClassCastException. A null value under
							// DOUBLE or INTEGER fails when it is unboxed.
							FacetValue v = (FacetValue) item;
							out.beginObject();
							switch(facet.type) {
							case DOUBLE:
								out.name("value").value(((Double) v.value).doubleValue());
								break;
							case INTEGER:
								out.name("value").value(((Integer) v.value).intValue());
								break;
							case STRING:
								out.name("value").value((String) v.value);
								break;
							}
							// Each item is written as an object like {"value":3,"count":2}, the
							// shape that read expects.
							out.name("count").value(v.count);
							out.endObject();
						}
						out.endArray();
					}
					
					out.endObject();
				} else {
					out.nullValue();
				}
				
			}

			@Override
			public MetadataFacet read(JsonReader in) {
				// Parses the whole element first. A non-object, such as JSON null, falls through
				// to the null return at the end.
				JsonElement element = JsonParser.parseReader(in);

				if (element.isJsonObject()) {
					MetadataFacet model = null;
					JsonObject jsonObr = element.getAsJsonObject();

					if (jsonObr.has("type")) {
						MetadataType type;
						try {
							// The name match is exact, so "double" is rejected. An unknown name
							// yields null rather than an exception.
							type = MetadataType.valueOf(jsonObr.get("type").getAsString());
						} catch (IllegalArgumentException iae) {
							return null;
						}
						switch (type) {
						case DOUBLE:
							model = new MetadataFacet<Double>();
							model.type = type;
							break;
						case INTEGER:
							model = new MetadataFacet<Integer>();
							model.type = type;
							break;
						case STRING:
							model = new MetadataFacet<String>();
							model.type = type;
							break;
						default:
							break;
						}

						// Without a "size" key the default of 0 stays.
						if (jsonObr.has("size")) {
							model.size = jsonObr.get("size").getAsInt();
						}

						if (jsonObr.has("key")) {
							model.key = jsonObr.get("key").getAsString();
						}

						if (jsonObr.has("values")) {
							JsonArray array = jsonObr.getAsJsonArray("values");
							switch (type) {
							case DOUBLE:
								model.values = new ArrayList<FacetValue<Double>>();
								break;
							case INTEGER:
								model.values = new ArrayList<FacetValue<Integer>>();
								break;
							case STRING:
								model.values = new ArrayList<FacetValue<String>>();
								break;
							}

							for (int i = 0; i < array.size(); i++) {
								JsonObject v = array.get(i).getAsJsonObject();
								// Items lacking either field are skipped. For INTEGER,
								// [{"value":3,"count":2},{"value":4}] gives one entry.
								if (v.has("value") && v.has("count")) {
									switch (type) {
									case DOUBLE:
										model.values.add(new FacetValue<Double>(v
												.get("value").getAsDouble(), v
												.get("count").getAsInt()));
										break;
									case INTEGER:
										model.values.add(new FacetValue<Integer>(v
												.get("value").getAsInt(), v
												.get("count").getAsInt()));
										break;
									case STRING:
										model.values.add(new FacetValue<String>(v
												.get("value").getAsString(), v.get("count")
												.getAsInt()));
										break;
									}
								}
							}
						}
						return model;
					}
				}

				return null;
			}
			
		};
	}
	
	/**
	 * Pairs one value with its count; the value's class follows the owning facet's type.
	 */
	public static class FacetValue<T> {
		public T value;
		public int count;
		
		public FacetValue(T value, int count) {
			this.value = value;
			this.count = count;
		}
	}
	
}
