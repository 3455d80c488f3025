/*
 * Declares an empty shipping class that has no fields or methods.
 */
package com.rennovio.android.request.rf.shipping;

public class DoDirectedScanRequest {
}
