/*
 * Generic wrapper whose single public field items holds the payload, of whatever type T the caller
 * names.
 */
package com.selbezo.model.result;

import java.io.Serializable;

public class VideoApiResultWrapper<T> implements Serializable {
	public T items;
}
