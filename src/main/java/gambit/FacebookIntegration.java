/*
 * Bridges native game code to the Facebook SDK's Session, Graph Request and WebDialog APIs. Native
 * code calls the public static methods for login, friends, invites, posts, fetches and likes. Most
 * of them check the active session, then build a request or dialog on the UI thread. Each result
 * goes through passResult, which queues the matching native callback on the view's event queue
 * with an error code and an optional JSON string. Session changes arrive through statusCallback
 * and onSessionStateChange, which load the current user's id and name into static fields that the
 * login callback reports. onRequestResult must be fed the activity's results so the SDK can finish
 * its login and permission flows.
 */
package gambit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class FacebookIntegration {

	public static int REQUEST_CODE = 0xface;

	/**
	 * Pairs an error code with a response string; the one-argument constructor stores an empty
	 * string, so failure callbacks pass "" to native code rather than null.
	 */
	private static class FacebookResult {
		int error;
		String response;

		public FacebookResult(int err, String resp) {
			error = err;
			response = resp;
		}

		public FacebookResult(int err) {
			this(err, "");
		}
	}

	private static String app_id = "";
	/**
	 * Set once a publish-permission prompt has been shown, so checkPublishPermissions asks at most
	 * once until facebookLogout clears it.
	 */
	private static boolean is_asked_permissions_once = false;
	/**
	 * Filled from the /me request after a session opens and cleared when login fails or the
	 * session closes; most writes go through the view's event queue, the thread that also runs the
	 * queued native callbacks.
	 */
	public static String current_user_id = "";
	public static String current_user_name = "";

	/**
	 * The one callback handed to the interactive and silent opens in facebookLogin and
	 * facebookCheckSession, so their session transitions all reach onSessionStateChange.
	 */
	private static Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	// ///////////////////////////////////////
	// NATIVE METHODS
	// ///////////////////////////////////////

	public static native void facebookDidLogin(String access_token, int error, String user_id, String user_name);

	/**
	 * These native entry points are mostly reached from the runnables queued in passResult;
	 * facebookLogin and facebookCheckLike call facebookDidLogin and facebookOnLikeCheck directly
	 * on their own threads.
	 */
	public static native void facebookDidLogout();

	public static native void facebookRequestLoggedInUserFriendsResponse(int error, String response);

	public static native void facebookInvitableFriendsResponse(int error, String response);

	public static native void facebookDidInvite(int error);

	public static native void facebookDidPost(int error);

	public static native void facebookFetchUsersResponse(int error, String response);

	public static native void facebookFetchRequestsResponse(int error, String response);

	public static native void facebookOnLikeCheck(int error, boolean like);

	// ///////////////////////////////////////
	// ACTIVITY EVENTS
	// ///////////////////////////////////////

	public static void logWrite(String log) {
		Log.v(BaseHelper.TAG, log);
	}

	/**
	 * Must be called with the host activity's onActivityResult arguments; otherwise the SDK's
	 * login and permission screens never report back to the session. With no active session the
	 * call is ignored.
	 */
	public static void onRequestResult(int req, int res, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(BaseHelper.getActivity(), req, res, data);
		}
	}

	// ///////////////////////////////////////
	// HELPERS
	// ///////////////////////////////////////

	public static final int CMD_LOGIN = 1;
	/**
	 * Command codes tell passResult which native callback to run; CMD_LOGIN also reads the live
	 * access token when the queued runnable executes.
	 */
	public static final int CMD_GET_FRIENDS = 2;
	public static final int CMD_INVITE = 3;
	public static final int CMD_POST = 4;
	public static final int CMD_FETCH_USERS = 5;
	public static final int CMD_FETCH_REQUESTS = 6;
	public static final int CMD_INVITABLE_FRIENDS = 7;

	// CHECK IF USER HAS ACCEPTED REQUIRED CUSTOM PERMISSIONS
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// True when every element of subset is in superset, and true for an empty subset; for
		// example [publish_actions, user_friends] checked against [public_profile, user_friends]
		// fails on publish_actions.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	// CHECK PERMISSIONS
	private static void checkPublishPermissions() {
		// Only the first check that finds permissions missing shows a prompt; every later call
		// returns here until logout resets the flag.
		if (is_asked_permissions_once) {
			return;
		}

		Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			// Check for publish permissions
			List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions", "user_friends");
			List<String> permissions = session.getPermissions();
			FacebookIntegration.logWrite("FB PERMISSIONS:" + permissions.toString());

			// Both permissions are requested together even if only one is missing. The flag is set
			// before the request because the token update it causes re-enters
			// onSessionStateChange, which runs this check again.
			if (!isSubsetOf(PUBLISH_PERMISSIONS, permissions)) {
				is_asked_permissions_once = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(BaseHelper.getActivity(), PUBLISH_PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
	}

	// SHOW FACEBOOK DIALOG FOR INVITING FRIENDS
	private static void showInviteDialog(final String action, final Bundle params) {

		// This session only decides whether to show the dialog; the builder reads
		// Session.getActiveSession() again when it runs on the UI thread.
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {
			// This thread only prepares a looper and posts the dialog to the UI thread;
			// Looper.loop then blocks it until the dialog completes and quits its looper.
			new Thread() {
				@Override
				public void run() {
					// prepare must come before myLooper, which returns null on a thread with no
					// looper; quit in onComplete needs the real looper.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					BaseHelper.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Create a new request and set the callback
							// method on main UI thread.
							WebDialog requestsDialog = new WebDialog.Builder(BaseHelper.getContext(), Session.getActiveSession(), action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values, FacebookException error) {
									logWrite("FB WEB DIALOG COMPLETE");
									// Quitting first lets Looper.loop on the helper thread return,
									// so that thread ends whichever result is reported next.
									looper.quit();

									// Success needs a non-null "request" id in the returned
									// values; anything else falls through to the error or cancel
									// branch.
									if (error == null && values != null) {
										String requestId = values.getString("request");
										if (requestId != null) {
											// Request sent successfully.
											passResult(CMD_INVITE, new FacebookResult(0));
											return;
										}
									}
									// Invite codes: 0 sent, 1 a real error, 2 a cancel exception
									// or a completion with no request id and no error, 3 no open
									// session.
									if (error != null && !(error instanceof FacebookOperationCanceledException)) {
										// Open error.
										passResult(CMD_INVITE, new FacebookResult(1));
									} else {
										// User canceled.
										passResult(CMD_INVITE, new FacebookResult(2));
									}
								}
							}).build();

							// The flags are set after build and before show, so the dialog window
							// opens fullscreen.
							requestsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							requestsDialog.show();
						}
					});
					Looper.loop();
				}
			}.start();

		} else {

			passResult(CMD_INVITE, new FacebookResult(3));
		}
	}

	/**
	 * Queues the dispatch on the view's event queue, so native callbacks run on that thread and
	 * not on the UI or network thread. For CMD_LOGIN the token is read from the active session
	 * when the runnable executes. A missing session reports token "?" with error 9999. Unknown
	 * command codes do nothing.
	 */
	private static void passResult(final int cmd, final FacebookResult res) {

		BaseHelper.getView().queueEvent(new Runnable() {
			@Override
			public void run() {
				if (cmd == CMD_LOGIN) {
					if (Session.getActiveSession() != null) {
						facebookDidLogin(Session.getActiveSession().getAccessToken(), res.error, current_user_id, current_user_name);
					} else {
						facebookDidLogin("?", 9999, current_user_id, current_user_name);
					}
				} else if (cmd == CMD_GET_FRIENDS) {
					facebookRequestLoggedInUserFriendsResponse(res.error, res.response);
				} else if (cmd == CMD_INVITABLE_FRIENDS) {
					facebookInvitableFriendsResponse(res.error, res.response);
				} else if (cmd == CMD_FETCH_USERS) {
					facebookFetchUsersResponse(res.error, res.response);
				} else if (cmd == CMD_INVITE) {
					facebookDidInvite(res.error);
				} else if (cmd == CMD_POST) {
					facebookDidPost(res.error);
				} else if (cmd == CMD_FETCH_REQUESTS) {
					facebookFetchRequestsResponse(res.error, res.response);
				}
			}
		});
	}

	// ///////////////////////////////////////
	// SESSION STATE
	// ///////////////////////////////////////

	private static void onSessionStateChange(Session session, SessionState state, Exception exception) {

		logWrite("FB SESSION STATE CHANGE TO: " + state.toString());

		// Any opened state, including the token update after a permission request, triggers a /me
		// fetch; login is reported only when that fetch returns, so it can be reported more than
		// once.
		if (state.isOpened()) { // get info about the user

			Request req = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(final GraphUser user, Response response) {
					if (user != null) {

						// The id and name are queued before passResult queues the login callback
						// on the same queue, so native code receives the new values because the
						// queue runs in order.
						BaseHelper.getView().queueEvent(new Runnable() {
							@Override
							public void run() {
								current_user_id = user.getId();
								current_user_name = user.getName();
							}
						});

						passResult(CMD_LOGIN, new FacebookResult(0));
						// Runs after the login result is queued, so any permission prompt follows
						// a reported login.
						checkPublishPermissions();
					} else {
						// A missing user clears the fields directly on the callback thread, not
						// through the queue, and reports login error 2.
						current_user_id = "";
						current_user_name = "";

						passResult(CMD_LOGIN, new FacebookResult(2));
					}
				}
			});
			req.executeAsync();
		}

		// The failure is queued before the clear, so native code still receives any earlier id and
		// name with error 1. CLOSED_LOGIN_FAILED also counts as closed, so the block below queues
		// a second clear.
		if (state == SessionState.CLOSED_LOGIN_FAILED) { // login failed,
															// clear user info
			passResult(CMD_LOGIN, new FacebookResult(1));
			BaseHelper.getView().queueEvent(new Runnable() {
				@Override
				public void run() {
					current_user_id = "";
					current_user_name = "";
				}
			});
		}

		// Any closed state, including a normal logout, wipes the cached user.
		if (state.isClosed()) {
			BaseHelper.getView().queueEvent(new Runnable() {
				@Override
				public void run() {
					current_user_id = "";
					current_user_name = "";
				}
			});
		}
	}

	// ///////////////////////////////////////////
	// OPEN GRAPH STUFF
	// ///////////////////////////////////////////

	private static void fbPublishStory(String name, String caption, String description, String link, String picture) {
		// Posts a link story to me/feed without a dialog and does nothing without an open session;
		// results are routed as CMD_GET_FRIENDS, so native code receives them through the friends
		// callback.
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			final Bundle postParams = new Bundle();
			postParams.putString("name", name);
			postParams.putString("caption", caption);
			postParams.putString("description", description);
			postParams.putString("link", link);
			postParams.putString("picture", picture);

			// Make the request
			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {
							GraphObject obj = response.getGraphObject();
							if (obj != null) {
								passResult(CMD_GET_FRIENDS, new FacebookResult(0, obj.getInnerJSONObject().toString()));
							} else {
								passResult(CMD_GET_FRIENDS, new FacebookResult(1));
							}
						}
					};

					Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			});
		}
	}

	/**
	 * Posts an Open Graph action to me/<action_name> with object_uid under field_name and
	 * frictionless set; the response is only logged and no native callback follows.
	 */
	private static void facebookPublishOgStory(final String action_name, final String object_uid, final String field_name) {
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			// Make the request
			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Bundle postParams = new Bundle();
					postParams.putString(field_name, object_uid);
					postParams.putString("frictionless", "1");

					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {
							FacebookIntegration.logWrite("FB publish OG complete: " + response.toString());
						}
					};

					Request request = new Request(session, "me/" + action_name, postParams, HttpMethod.POST, callback);

					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			});
		}
	}

	/**
	 * Posts an achievement URL to /me/achievements when a session is open; as with the Open Graph
	 * story, the outcome is only logged.
	 */
	private static void facebookPublishAchievement(final String object_url) {

		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("achievement", object_url);
					Request request = new Request(session, "/me/achievements", params, HttpMethod.POST, new Request.Callback() {
						public void onCompleted(Response response) {
							FacebookIntegration.logWrite("FB publish OG complete: " + response.toString());
						}
					});
					request.executeAsync();
				}
			});
		}
	}

	// ///////////////////////////////////////
	// HELPER FUNCTIONS FOR AUTHORIZATION
	// ///////////////////////////////////////

	public static void facebookInit(String fb_app_id) {
		app_id = fb_app_id;
	}

	/**
	 * Valid means opened, not just not closed; a created but unopened session counts as invalid
	 * here, unlike the !isClosed checks elsewhere.
	 */
	public static boolean facebookIsSessionValid() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}

	public static void facebookCheckSession() {
		logWrite("FB SESSION AUTO OPEN");
		// Passing false opens only from a cached token with no login UI. When there is none it
		// returns null, and the synthetic CLOSED_LOGIN_FAILED reports error 1 and clears the user.
		Session session = Session.openActiveSession(BaseHelper.getActivity(), false, statusCallback);
		if (session == null) {
			statusCallback.call(null, SessionState.CLOSED_LOGIN_FAILED, null);
		}
	}

	public static void facebookLogin() {
		// When already logged in, the answer goes out at once on the caller's thread with the
		// cached id and name, and no /me fetch is made.
		if (facebookIsSessionValid()) {
			facebookDidLogin(Session.getActiveSession().getAccessToken(), 0, current_user_id, current_user_name);
		} else {
			logWrite("FB SESSION OPEN");
			// Interactive open; the outcome arrives later through statusCallback once
			// onRequestResult passes the activity result on.
			Session.openActiveSession(BaseHelper.getActivity(), true, statusCallback);
		}
	}

	public static void facebookLogout() {
		// Resetting lets the next login prompt for publish permissions again.
		is_asked_permissions_once = false;
		logWrite("FB LOGOUT");
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		} else {
			// With no active session, a cached one is opened silently only so its stored token can
			// be cleared; the null callback means no state events fire.
			Session cachedSession = Session.openActiveSession(BaseHelper.getActivity(), false, null);
			if (cachedSession != null)
				cachedSession.closeAndClearTokenInformation();
		}
		// Later getActiveSession calls return null, so the session-checking operations report
		// error 3 until the next login.
		Session.setActiveSession(null);
	}

	/**
	 * Fetches the user's friends with id, name and picture; the raw Graph JSON goes to native code
	 * as error 0, a missing graph object as 1 and no open session as 3.
	 */
	public static void facebookRequestLoggedInUserFriends() {

		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			logWrite("FB START FRIEND REQUEST");

			final Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {

					GraphObject obj = response.getGraphObject();

					if (obj != null) {
						passResult(CMD_GET_FRIENDS, new FacebookResult(0, obj.getInnerJSONObject().toString()));
					} else {
						passResult(CMD_GET_FRIENDS, new FacebookResult(1));
					}

				}
			});

			Bundle params = new Bundle();
			params.putString("fields", "id, name, picture");
			// Fields are set before the request runs; executeAsync is started from the UI thread.
			friendRequest.setParameters(params);

			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					friendRequest.executeAsync();
				}
			});
		} else {
			passResult(CMD_GET_FRIENDS, new FacebookResult(3));
		}
	}

	/**
	 * Unlike the other fetches, there is no session check: the request is built with whatever
	 * session exists, and any response without a graph object reports error 1.
	 */
	public static void facebookRequestInvitableFriends() {

		final Session session = Session.getActiveSession();

		final Request friendRequest = new Request(session, "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {

				GraphObject obj = response.getGraphObject();

				if (obj != null) {
					passResult(CMD_INVITABLE_FRIENDS, new FacebookResult(0, obj.getInnerJSONObject().toString()));
				} else {
					passResult(CMD_INVITABLE_FRIENDS, new FacebookResult(1));
				}
			}
		});

		Bundle params = new Bundle();
		params.putString("fields", "id, name, picture");

		friendRequest.setParameters(params);

		BaseHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				friendRequest.executeAsync();
			}
		});
	}

	// ///////////////
	// FETCH USERS
	// ///////////////

	public static void facebookFetchUsers(String ids) {
		// Looks up several users in one GET on the root path with an ids parameter; for example
		// ids "12,34" returns one object keyed by each id, holding that user's id and name.
		logWrite("FB START FETCH USERS");
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			final Bundle params = new Bundle();
			params.putString("ids", ids);
			params.putString("fields", "id,name");

			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {

							GraphObject obj = response.getGraphObject();

							if (obj != null) {
								passResult(CMD_FETCH_USERS, new FacebookResult(0, obj.getInnerJSONObject().toString()));
							} else {
								passResult(CMD_FETCH_USERS, new FacebookResult(1));
							}
						}
					};

					Request request = new Request(session, "/", params, HttpMethod.GET, callback);

					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			});

		} else {
			passResult(CMD_FETCH_USERS, new FacebookResult(3));
		}
	}

	/**
	 * Shows the feed dialog filled with the story fields. Codes are 0 when a post_id comes back, 1
	 * when the dialog finishes without one, 2 on any error including closing it, and 3 with no
	 * open session.
	 */
	public static void facebookPublishStoryOnWall(String name, String caption, String description, String link, String picture) {
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			final Bundle postParams = new Bundle();
			postParams.putString("name", name);
			postParams.putString("caption", caption);
			postParams.putString("description", description);
			postParams.putString("link", link);
			postParams.putString("picture", picture);

			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(BaseHelper.getActivity(), session, postParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (error == null) {
								// Story posted when a post id comes back
								final String postId = values.getString("post_id");
								if (postId != null) {
									passResult(CMD_POST, new FacebookResult(0));
								} else {
									// User clicked the Cancel button
									passResult(CMD_POST, new FacebookResult(1));
								}
							} else {
								// Error or dialog closed
								passResult(CMD_POST, new FacebookResult(2));
							}
						}

					}).build();

					feedDialog.show();

				}
			});
		} else {
			passResult(CMD_POST, new FacebookResult(3));
		}
	}

	public static void facebookInviteFriends(String uids, String message) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("frictionless", "1");
		// An empty uids string leaves out the "to" parameter, so the request names no recipients;
		// uids must not be null because its length is read.
		if (uids.length() > 0)
			parameters.putString("to", uids);
		showInviteDialog("apprequests", parameters);
	}

	/**
	 * Same invite dialog as facebookInviteFriends, plus action_type and, when og_object is
	 * non-empty, object_id; both og_object and uids are dereferenced, so neither may be null.
	 */
	public static void facebookInviteFriendsExtra(String uids, String message, String action, String og_object) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("action_type", action);
		parameters.putString("frictionless", "1");
		if (!og_object.isEmpty())
			parameters.putString("object_id", og_object);
		if (uids.length() > 0)
			parameters.putString("to", uids);
		logWrite("FB INVITE EXTRA: " + parameters.toString());
		showInviteDialog("apprequests", parameters);
	}

	// ///////
	// LIKE
	// ///////

	public static void facebookCheckLike(String page) {

		// page is appended as given, giving /me/likes/<page>; the user counts as liking it when
		// the returned data array is non-empty.
		final String req_path = "/me/likes/" + page;

		BaseHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No session check is made; any response without a graph object reports error 1
				// straight to native code, bypassing passResult's event queue.
				final Session session = Session.getActiveSession();
				new Request(session, req_path, null, HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {
						GraphObject obj = response.getGraphObject();
						if (obj == null) {
							// error
							facebookOnLikeCheck(1, false);
						} else {
							try {
								// A missing data array throws JSONException, which also reports
								// error 1.
								facebookOnLikeCheck(0, obj.getInnerJSONObject().getJSONArray("data").length() > 0);
							} catch (JSONException e) {
								facebookOnLikeCheck(1, false);
							}
						}
					}
				}).executeAsync();
			}
		});
	}

	public static void facebookFetchRequests() {
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {

			// Make the request
			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Empty parameter bundle: the GET sends no extra fields.
					Bundle postParams = new Bundle();

					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {

							GraphObject obj = response.getGraphObject();

							if (obj != null) {
								passResult(CMD_FETCH_REQUESTS, new FacebookResult(0, obj.getInnerJSONObject().toString()));
							} else {
								passResult(CMD_FETCH_REQUESTS, new FacebookResult(1));
							}
						}
					};

					Request request = new Request(session, "/me/apprequests", postParams, HttpMethod.GET, callback);

					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			});
		} else {
			passResult(CMD_FETCH_REQUESTS, new FacebookResult(3));
		}

	}

	/**
	 * Deletes the Graph object with this id when a session is open; the callback ignores the
	 * response and no native result is sent.
	 */
	public static void facebookDeleteRequest(final String id) {
		logWrite("[FB] START DELETE REQUEST " + id);
		final Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {
			BaseHelper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {
						}
					};

					Request request = new Request(session, "/" + id, null, HttpMethod.DELETE, callback);

					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			});
		}
	}

	// /////////////////
	// OPEN PROFILE
	// /////////////////

	public static void facebookOpenProfile(String id) {
		logWrite("[FB] open profile " + id);
		Activity activity = BaseHelper.getActivity();
		try {
			// Checks if Facebook App is installed.
			BaseHelper.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			// Yep, try to open Facebook App user page
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id)));
		} catch (Exception e) {
			// Nope, Facebook App isn't installed, open Facebook in mobile
			// browser
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
		}
	}
}
