/*
 * Declares an empty public class with no fields or methods.
 */
package com.rennovio.android.request.rf.physical;

public class PhysicalInquiryRequest {
}
