/*
 * Declares no fields, so deserializing into it keeps no data.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkshopRecommendResourceResult implements Serializable {
}
