package com.pelmetro.app.utils;

/**
 * The billing answer "resultStatus={9000};memo={...};result={...}"; 9000 means paid.
 */
public class PayResult {

	private String rawResult;
	private String resultStatus;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * Reads resultStatus from the answer; stays null when the answer has none.
	 */
	public void parse() {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
