/*
 * Empty Serializable type: a submit result with no fields to read.
 */
package com.selbezo.model.result;

import java.io.Serializable;

public class ContributeSubmitResult implements Serializable {
}
