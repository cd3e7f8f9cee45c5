package gambit;

import android.app.Activity;
import android.os.Bundle;

import org.OpenUDID.OpenUDID_manager;

/**
 * Base activity of the engine: registers itself with BaseHelper, prepares OsUtils and OpenUDID,
 * and lets the subclass build the view in createView.
 */
public class GambitActivity extends Activity {

	protected GambitView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseHelper.activity = this;
		OsUtils.init();
		OpenUDID_manager.sync(this);
		createView();
	}

	/**
	 * Subclasses set view and the content here.
	 */
	protected void createView() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}
}
