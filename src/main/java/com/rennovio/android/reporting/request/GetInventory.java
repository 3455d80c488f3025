/*
 * Declares GetInventory as a public class with no fields or methods.
 */
package com.rennovio.android.reporting.request;

public class GetInventory {
}
