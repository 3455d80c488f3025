/*
 * Declares PickCreateRequest, an empty public class with no members.
 */
package com.rennovio.android.request.rf.shipping;

public class PickCreateRequest {
}
