// Stand-in for the Openpay Android SDK's Openpay class (mx.openpay.android, repackaged as mx.lorneno.android): a billing
// stand-in. It reaches no Openpay server. Device sessions get generated ids. Card tokens are refused (error 3001, "declined")
// unless a test has called Openpay.setAcceptTokens(true); then a token id is generated. The app never calls setAcceptTokens.
package mx.lorneno.android;

import java.util.Calendar;
import java.util.UUID;

public class Openpay {
	/** What createToken reports, as the real SDK's OperationCallBack does (success, or an Openpay error code and its description). */
	public interface TokenCallback {
		void onSuccess(String tokenId);

		void onError(int errorCode, String description);
	}

	private static volatile boolean acceptTokens;
	private final DeviceCollectorDefaultImpl deviceCollector;

	public Openpay(String merchantId, String apiKey, boolean productionMode) {
		deviceCollector = new DeviceCollectorDefaultImpl(merchantId);
	}

	/** For tests only: whether the stand-in gives card tokens (default false: every valid card is declined). */
	public static void setAcceptTokens(boolean accept) {
		acceptTokens = accept;
	}

	public DeviceCollectorDefaultImpl getDeviceCollectorDefaultImpl() {
		return deviceCollector;
	}

	/**
	 * Tokenizes a card. The callback is called before this returns, on the calling thread. Errors: 2004 bad card number
	 * (Luhn), 2005 expired (month 1-12, year of 2 or 4 digits), 2006 CVV not 3-4 digits, 3001 declined (tokens not accepted).
	 */
	public void createToken(String holderName, String cardNumber, String expirationMonth, String expirationYear, String cvv2, TokenCallback callback) {
		if (!luhnValid(cardNumber)) {
			callback.onError(2004, "The card number verification digit is invalid");
		} else if (!notExpired(expirationMonth, expirationYear)) {
			callback.onError(2005, "The expiration date has already passed");
		} else if (cvv2 == null || !cvv2.matches("\\d{3,4}")) {
			callback.onError(2006, "The security code (CVV2) is invalid");
		} else if (!acceptTokens) {
			callback.onError(3001, "The card was declined");
		} else {
			callback.onSuccess("k" + UUID.randomUUID().toString().replace("-", "").substring(0, 19));
		}
	}

	private static boolean luhnValid(String number) {
		if (number == null || !number.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? digit : (digit * 2 > 9 ? digit * 2 - 9 : digit * 2);
		}
		return sum % 10 == 0;
	}

	private static boolean notExpired(String month, String year) {
		if (month == null || year == null || !month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) {
			return false;
		}
		int m = Integer.parseInt(month);
		int y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
		Calendar now = Calendar.getInstance();
		return m >= 1 && m <= 12 && y * 12 + m >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}
}
