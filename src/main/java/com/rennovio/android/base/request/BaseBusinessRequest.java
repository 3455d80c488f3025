/*
 * Extends BaseRequest with the requested action, job status, column names, data list, Android
 * context and requested class name that request tasks read and fill in. clear() resets the action,
 * status, job status, data, message and stack trace before calling the superclass's clear(), and
 * leaves column names, context and class name as they were.
 */
package com.rennovio.android.base.request;

import android.content.Context;

import java.util.ArrayList;

public class BaseBusinessRequest extends BaseRequest {

	/**
	 * Same numbering as in BaseAndroidRequest, so a code keeps its meaning when passed between the
	 * two classes.
	 */
	public static final int SELECT = 1;
	public static final int SAVE = 2;
	public static final int DELETE = 3;
	public static final int SELECT_ALL = 4;
	public static final int CLONE = 5;
	public static final int IMPORT = 6;
	public static final int EXPORT = 7;
	public static final int REPLACE = 8;
	
	public static final int JOB_STATUS_NONE = 0;
	public static final int JOB_DISCREPANCY = 1;
	public static final int JOB_COMPLETE = 2;
	public static final int JOB_CONFIRMATION_REQUIRED = 3;
	public static final int JOB_ADDITIONAL_INFO_REQUIRED = 4;
	public static final int JOB_PROGRESS_NEXT = 5;
	
	private static final long serialVersionUID = 1L;
	
	protected int requestedAction;
	protected int jobStatus;
	
	protected ArrayList columnNames;
	protected ArrayList data;
	protected Context context;
	
	protected String requestedClassName;
	
	public int getRequestedAction() {
		return requestedAction;
	}
	
	
	
	public void setRequestedAction(int requestedAction) {
		this.requestedAction = requestedAction;
	}



	public int getJobStatus() {
		return jobStatus;
	}



	public void setJobStatus(int jobStatus) {
		this.jobStatus = jobStatus;
	}



	public ArrayList getColumnNames() {
		return columnNames;
	}
	public void setColumnNames(ArrayList columnNames) {
		this.columnNames = columnNames;
	}
	public ArrayList getData() {
		return data;
	}
	public void setData(ArrayList data) {
		this.data = data;
	}	
	
	/**
	 * NO_STATUS, setStatus and setStackTrace come from the superclass; because super.clear() runs
	 * last, any field it also resets ends in the superclass's cleared state.
	 */
	public void clear() {
		setRequestedAction(0);
		setStatus(NO_STATUS);
		setJobStatus(JOB_STATUS_NONE);
		setData(null);
		setMessage(null);
		setStackTrace(null);
		super.clear();		
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setRequestedClassName(String requestedClassName){
		this.requestedClassName = requestedClassName;
	}
	
	 public String getRequestedClassName(){
		return requestedClassName;
	}
	 
	 public void setContext(Context context){
			this.context = context;
		}
	 
	 public Context getContext(){
			return context;
		}
}
