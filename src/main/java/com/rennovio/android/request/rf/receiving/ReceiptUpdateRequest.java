/*
 * Declares an empty public class in the receiving package, with no members.
 */
package com.rennovio.android.request.rf.receiving;

public class ReceiptUpdateRequest {
}
