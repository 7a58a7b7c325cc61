package com.it.taxi40.utils;

import mx.lorneno.android.Openpay;

/** Holds the Openpay SDK client for the merchant keys that baseUrl.php gave. */
public class OpenPayApp {

	private final Openpay openpay;

	public OpenPayApp(String merchantId, String apiKey, boolean productionMode) {
		openpay = new Openpay(merchantId, apiKey, productionMode);
	}

	public Openpay getOpenpay() {
		return openpay;
	}
}
