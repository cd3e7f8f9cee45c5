package gambit;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The engine's rendering surface; events queued on it run on its GL thread.
 */
public class GambitView extends GLSurfaceView {

	public GambitView(Context context) {
		super(context);
	}

	public void setGambitRenderer(GambitRenderer renderer) {
		setRenderer(renderer);
	}

	/**
	 * Ends the game by finishing the activity that holds this view.
	 */
	public void quit() {
		((Activity) getContext()).finish();
	}
}
