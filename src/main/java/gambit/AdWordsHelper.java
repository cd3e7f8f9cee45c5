/*
 * Sends one AdWords conversion report through the conversion tracking library with the BaseHelper
 * context, after logging the IDs and value, and treats any positive only_once as true.
 */
package gambit;

import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class AdWordsHelper {

	public static void reportWithConversionId(String conversion_id, String conversion_label, String value, int only_once) {
		Log.d(BaseHelper.TAG, "ADWORDS reportWithConversionId: " + conversion_id + ", " + conversion_label + ", " + value);
		AdWordsConversionReporter.reportWithConversionId(BaseHelper.getContext(), conversion_id, conversion_label, value, only_once > 0);
	}

}
