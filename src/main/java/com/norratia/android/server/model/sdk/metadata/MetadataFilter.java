package com.norratia.android.server.model.sdk.metadata;

import com.a.a.d.a_2;
import com.a.a.d.b_2;
import com.a.a.h;
import com.a.a.j;
import com.a.a.m;

import java.io.IOException;

/**
 * T follows type: Double, Integer or String.
 */
public class MetadataFilter<T> {

	public String key;
	public MetadataType type = MetadataType.STRING;
	public MetadataOperator operator = MetadataOperator.EQ;
	public T value;
	
	public MetadataFilter() {
		
	}
	
	/**
	 * Writes and reads a filter as a JSON object with type, operator, key and value.
	 */
	public static m<MetadataFilter> newTypeAdapter() {
		
		return new m<MetadataFilter>() {

			@Override
			public void a(b_2 out, MetadataFilter filter)
					throws IOException {
				if(filter != null && filter.type != null) {
					out.d();
					out.a("type").b(filter.type.name());
					out.a("operator").b(filter.operator.name());
					out.a("key").b(filter.key);
					// For DOUBLE and INTEGER the value is parsed from its String form, so value must hold
					// a number or a numeric String there; a non-numeric String throws NumberFormatException.
					switch(filter.type) {
					case DOUBLE:
						out.a("value").a(Double.parseDouble(String.valueOf(filter.value)));
						break;
					case INTEGER:
						out.a("value").a(Integer.parseInt(String.valueOf(filter.value)));
						break;
					case STRING:
						out.a("value").b((String) filter.value);
						break;
					}
					out.e();
				} else {
					out.f();
				}
			}

			@Override
			public MetadataFilter a(a_2 in) {
				com.b.a.a_2 p = new com.b.a.a_2();
				h element = p.a(in);

				if (element.i()) {
					MetadataFilter model = null;
					j jsonObr = element.l();

					// Without a type, or with an unknown type name, the filter reads as null.
					if (jsonObr.a("type")) {
						MetadataType type;
						try {
							type = MetadataType.valueOf(jsonObr.c("type").c());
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
						
						if (jsonObr.a("operator")) {
							// An unknown operator name throws IllegalArgumentException, which is
							// not caught here, unlike the type.
							model.operator = MetadataOperator.valueOf(jsonObr.c("operator").c());
						}

						if (jsonObr.a("key")) {
							model.key = jsonObr.c("key").c();
						}
						
						// The value read back is a Double, Integer or String.
						if (jsonObr.a("value")) {
							Object value = null;
							switch(type) {
							case DOUBLE:
								value = jsonObr.c("value").d();
								break;
							case INTEGER:
								value = jsonObr.c("value").f();
								break;
							case STRING:
								value = jsonObr.c("value").c();
								break;
							default:
								return model;
							}
							model.value = value;
						}
						return model;
					} else {
						return null;
					}
				}

				return null;
			}
			
		};
	}
	
}
