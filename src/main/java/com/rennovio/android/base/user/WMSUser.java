/*
 * A user that marks itself verified when initialised and accepts every request, since its request
 * validation does nothing.
 */
package com.rennovio.android.base.user;

import com.rennovio.android.base.request.BaseRequest;
import com.rennovio.android.security.User;

import java.io.Serializable;

public class WMSUser extends User implements Serializable
{
	private static final long serialVersionUID = 1L;

	public void init() throws Exception { setVerified(true); }

	public void validateRequest(BaseRequest theRequest) throws Exception { }
}
