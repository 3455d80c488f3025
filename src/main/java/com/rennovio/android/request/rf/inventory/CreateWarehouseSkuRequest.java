/*
 * Declares an empty public class in this package, holding no state or behavior.
 */
package com.rennovio.android.request.rf.inventory;

public class CreateWarehouseSkuRequest {
}
