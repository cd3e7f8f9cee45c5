/*
 * Passes an event name unchanged to Amplitude's static logEvent.
 */
package gambit;

import com.amplitude.api.Amplitude;

public class AmplitudeIntegration {

	public static void LogEvent(String name) {
		Amplitude.logEvent(name);
	}
}
