package gambit;

import android.app.Activity;
import android.content.Context;

/**
 * Static access to the running game activity for the helpers and the native side, which have no
 * instance of their own. GambitActivity sets it when it is created.
 */
public class BaseHelper {

	public static String TAG = "gambit";

	static GambitActivity activity;

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * The activity itself, not the application, so dialogs can be built on it.
	 */
	public static Context getContext() {
		return activity;
	}

	public static GambitView getView() {
		return activity.view;
	}
}
