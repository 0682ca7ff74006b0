// Stand-in for the Alipay billing SDK: no payment service here, so pay() answers unpaid (6001) unless a test switches it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTests;

	public PayTask(Activity activity) {
	}

	/** For tests alone: make pay() answer paid (9000). Default unpaid. */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paidForTests) return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={payment service not available};result={}";
	}
}
