/*
 * Empty request class with no fields or methods, so its instances carry no data.
 */
package com.rennovio.android.request.rf.task;

public class GetReplenishmentRequest {
}
