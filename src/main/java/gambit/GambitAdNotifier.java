package gambit;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

/**
 * Receives Tapjoy's answer to a full-screen ad request: a ready ad is shown, a failure logged.
 */
public class GambitAdNotifier implements TapjoyFullScreenAdNotifier {

	private static final GambitAdNotifier instance = new GambitAdNotifier();

	public static GambitAdNotifier getInstance() {
		return instance;
	}

	@Override
	public void getFullScreenAdResponse() {
		Log.d(BaseHelper.TAG, "Tapjoy fullscreen ad ready");
		TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
	}

	@Override
	public void getFullScreenAdResponseFailed(int error) {
		Log.e(BaseHelper.TAG, "Tapjoy fullscreen ad failed: " + error);
	}
}
