package com.rennovio.android.base.request;

import java.io.Serializable;

/**
 * The status, message, stack trace and user of a request, as BaseAndroidRequest holds them.
 */
public class BaseRequest extends BaseAndroidRequest implements Serializable {
	private static final long serialVersionUID = 1L;
}
