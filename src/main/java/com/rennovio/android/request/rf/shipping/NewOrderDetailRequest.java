package com.rennovio.android.request.rf.shipping;

public class NewOrderDetailRequest {
	
}
