/*
 * Callback contract through which finished asynchronous work hands back a string result.
 */
package com.rennovio.android.base.request;

public interface AsyncResponse {
    void processFinish(String output);
}
