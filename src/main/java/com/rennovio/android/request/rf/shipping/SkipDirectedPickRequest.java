/*
 * Declares an empty class with no fields or methods.
 */
package com.rennovio.android.request.rf.shipping;

public class SkipDirectedPickRequest {}
