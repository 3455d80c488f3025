/*
 * Abstract base that stores a user's name, password and verified flag for subclasses. Subclasses
 * must supply init and validateRequest, which checks a BaseRequest and may throw; here the fields
 * are only written.
 */
package com.rennovio.android.security;

import com.rennovio.android.base.request.BaseRequest;

import java.io.Serializable;

public abstract class User implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String userName;
	protected String password;
	protected boolean verified;

	public abstract void init() throws Exception;

	public abstract void validateRequest(BaseRequest theRequest) throws Exception;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
