package com.rennovio.android.base.request;

/**
 * A business request whose data list holds one TableDataSet per record to send.
 */
public class BaseDataRequest extends BaseBusinessRequest {
	private static final long serialVersionUID = 1L;
}
