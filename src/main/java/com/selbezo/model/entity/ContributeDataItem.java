/*
 * Serializable class that declares no fields or methods of its own.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeDataItem implements Serializable {
}
