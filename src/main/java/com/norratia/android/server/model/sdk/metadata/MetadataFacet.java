package com.norratia.android.server.model.sdk.metadata;

import com.a.a.d.a_2;
import com.a.a.d.b_2;
import com.a.a.f;
import com.a.a.h;
import com.a.a.j;
import com.a.a.m;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * T follows type: Double for DOUBLE, Integer for INTEGER, String for STRING, and the adapter casts
 * values on that basis.
 */
public class MetadataFacet<T> {
	
	public String key;
	public MetadataType type = MetadataType.STRING;
	public int size = 0;
	public List<FacetValue<T>> values;
	
	public MetadataFacet() {
	}
	
	/**
	 * Writes and reads a facet as a JSON object with type, size, key and a values array of
	 * value/count pairs.
	 */
	public static m<MetadataFacet> newTypeAdapter() {
		
		return new m<MetadataFacet>() {

			@Override
			public void a(b_2 out, MetadataFacet facet) throws IOException {
				// A null facet or a null type is written as a JSON null, so the reader cannot
				// rebuild one.
				if(facet != null && facet.type != null) {
					out.d();
					out.a("type").b(facet.type.name());
					out.a("size").a(facet.size);
					out.a("key").b(facet.key);
					if(facet.values != null) {
						out.a("values");
						out.b();
						for(Object item : facet.values) {
							FacetValue v = (FacetValue) item;
							out.d();
							// The cast must match type; a value of another class throws
							// ClassCastException mid-write.
							switch(facet.type) {
							case DOUBLE:
								out.a("value").a(((Double) v.value).doubleValue());
								break;
							case INTEGER:
								out.a("value").a(((Integer) v.value).intValue());
								break;
							case STRING:
								out.a("value").b((String) v.value);
								break;
							}
							out.a("count").a(v.count);
							out.e();
						}
						out.c();
					}
					
					out.e();
				} else {
					out.f();
				}
				
			}

			@Override
			public MetadataFacet a(a_2 in) {
				com.b.a.a_2 p = new com.b.a.a_2();
				h element = p.a(in);

				if (element.i()) {
					MetadataFacet model = null;
					j jsonObr = element.l();

					// Without a type, or with an unknown type name, the whole facet reads as null.
					if (jsonObr.a("type")) {
						MetadataType type;
						try {
							type = MetadataType.valueOf(jsonObr.c("type").c());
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

						// size is taken as sent and not checked against the number of values.
						if (jsonObr.a("size")) {
							model.size = jsonObr.c("size").f();
						}

						if (jsonObr.a("key")) {
							model.key = jsonObr.c("key").c();
						}

						if (jsonObr.a("values")) {
							f array = jsonObr.d("values");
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

							for (int i = 0; i < array.a(); i++) {
								j v = array.a(i).l();
								// Entries missing value or count are skipped, so values can be
								// shorter than the array.
								if (v.a("value") && v.a("count")) {
									switch (type) {
									case DOUBLE:
										model.values.add(new FacetValue<Double>(v
												.b("value").d(), v
												.b("count").f()));
										break;
									case INTEGER:
										model.values.add(new FacetValue<Integer>(v
												.b("value").f(), v
												.b("count").f()));
										break;
									case STRING:
										model.values.add(new FacetValue<String>(v
												.b("value").c(), v.b("count")
												.f()));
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
	
	public static class FacetValue<T> {
		public T value;
		public int count;
		
		public FacetValue(T value, int count) {
			this.value = value;
			this.count = count;
		}
	}
	
}
