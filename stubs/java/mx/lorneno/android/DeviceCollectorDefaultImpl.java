// Stand-in for the Openpay Android SDK's DeviceCollectorDefaultImpl (anti-fraud device data): collects nothing and
// names each device session with a generated id. As in the SDK, setup returns null on failure and getErrorMessage says why.
package mx.lorneno.android;

import java.util.UUID;

import android.app.Activity;

public class DeviceCollectorDefaultImpl {
	private final String merchantId;
	private String errorMessage;

	DeviceCollectorDefaultImpl(String merchantId) {
		this.merchantId = merchantId;
	}

	/** A new device session id, or null (see getErrorMessage) without a merchant id. */
	public String setup(Activity activity) {
		if (merchantId.trim().length() == 0) {
			errorMessage = "Merchant id is missing";
			return null;
		}
		errorMessage = null;
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
