/*
 * Declares an empty public class with no fields or methods.
 */
package com.rennovio.android.request.rf.receiving;

public class GetReceiptLinesRequest {
}
