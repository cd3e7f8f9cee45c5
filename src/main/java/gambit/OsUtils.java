/*
 * Static Android helpers for the native game code: paths, device and locale info, connectivity,
 * vibration, scheduled notifications, alert dialogs and external-storage tracking. They reach the
 * running app through BaseHelper's activity and context. init must run before the notification
 * methods, because it is the only place that sets the alarm manager, the notification manager and
 * the cancel-match intent. The dialog methods build their dialogs on the caller's thread and show
 * them on the UI thread. Button presses are reported back through the native response callbacks.
 * The storage flags are refreshed by a broadcast receiver between startWatchingExternalStorage and
 * stopWatchingExternalStorage.
 */
package gambit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.OpenUDID.OpenUDID_manager;

public class OsUtils {

  /**
   * Both flags stay false until updateExternalStorageState first runs; after that they mirror the
   * last known media state.
   */
  private static boolean mExternalStorageAvailable = false;
  private static boolean mExternalStorageWriteable = false;

  private static BroadcastReceiver mExternalStorageReceiver;
  private static AlarmManager alarmManager;
  private static NotificationManager notificationManager;
  /**
   * Carries only the notification action, so the alarm it cancels is matched on that action and
   * the request code.
   */
  private static Intent notificationMask;
  
  /**
   * Passed to the notification service as the "NotifIcon" extra; it stays 0 until something
   * assigns it.
   */
  public static int notification_icon;
  
  public static void init() {
   //initialize Alarm Manager
    alarmManager = (AlarmManager)BaseHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
    notificationManager = (NotificationManager)BaseHelper.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    // Must use the same action string as addNotification's intents, or removeNotification would
    // not find their pending intents.
    notificationMask = new Intent(BaseHelper.getActivity().getPackageName() + ".GameNotification");
  }
  
  /**
   * Implemented in native code; the dialog button listeners below call these to hand the user's
   * choice back to the game.
   */
  public native static void alertDialogResponse();
  public native static void alertDialogQuestionResponse(int res);

	// returns path to apk
	public static String getAPKPath() {
  	// Is there a better way to get this
  	// than get the user app name?
  	String appName = BaseHelper.getActivity().getApplication().getPackageName();
  	PackageManager pm = BaseHelper.getActivity().getApplication().getPackageManager();
  	ApplicationInfo ai = null;
  	try {
  		ai = pm.getApplicationInfo( appName, 0);
  	} catch (PackageManager.NameNotFoundException e) {
  		e.printStackTrace();
  		// Without its own package info there is no APK path to load assets from, so failure is
  		// fatal rather than returning null.
  		throw new RuntimeException("Unable to locate assets, aborting...");
  	}
  	return ai.sourceDir;
  }
	
	public static String getUDID() {
  	// Produces a new random value on every call, so two calls never return the same ID.
  	return UUID.randomUUID().toString();
	}
	
	public static int getTid() {
		int result = 0;
		try {
			result = android.os.Process.myTid();
		} catch(Exception ex) {
			Log.e(BaseHelper.TAG, ex.getMessage());
		}
  	
  	return result;
	}
	
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static boolean isExternalStorageAvailable() {
		return mExternalStorageAvailable;
	}
	
	public static boolean isExternalStorageWritable() {
		return mExternalStorageWriteable;
	}
		  
	public static String getExternalFilesStoragePath() {
		String path = "";
		try {
			// Returns null when shared storage is not mounted; in that case, and on any exception,
			// the caller gets "".
			File externalFileDir = BaseHelper.getContext().getExternalFilesDir(null);
			if(externalFileDir != null) {
				path = externalFileDir.getAbsolutePath();
			}
		} catch(Exception ex) {
		}
		
		return path;		
	}

	public static String getInternalFilesStoragePath() {
		String path = "";
		try {
			File internalFileDir = BaseHelper.getContext().getFilesDir();
			if(internalFileDir != null) {
				path = internalFileDir.getAbsolutePath();
			}
		} catch(Exception ex) {
		}
		
		// Fallback when the context gives no files dir: with the data dir "/data" and a package
		// "p", this yields "/data/data/p/files".
		if(path.equals("")) {
			File dataDirectory = Environment.getDataDirectory();
			String dataDirectoryPath = "/data";
			
			if(dataDirectory != null) {
				dataDirectoryPath = dataDirectory.getAbsolutePath();
			}
			
			String packageName = BaseHelper.getActivity().getPackageName();
			
			// [dataDirectory]/data/[packageName]/files
			path = dataDirectoryPath + "/data/" + packageName + "/files";
		}
		
		return path;		
	}
    
	/**
	 * The result has a 4-int header (padded width, padded height, real width, real height)
	 * followed by the pixels. It is null on any error, an undecodable image, or a width or height
	 * of 1 or less.
	 */
	public static int[] loadImageFromURL(String path) {
		int[] result = null;
		try {
			URL urlReader = new URL(path);
    
			URLConnection conn = urlReader.openConnection();
			// Only a single redirect is followed, by reading the Location header and opening a
			// second connection.
			String redirectedLocation = conn.getHeaderField("Location"); //Note; Not using Set-Cookie header value.
			
			if(redirectedLocation != null) {
				Log.i(BaseHelper.TAG, "image redirect to " + redirectedLocation);
				urlReader = new URL(redirectedLocation);
				((HttpURLConnection) conn).disconnect();
				conn = urlReader.openConnection();
			}
    	
	    InputStream input = conn.getInputStream();
	    Bitmap bmp = BitmapFactory.decodeStream(input);
	    input.close();
	    if(bmp != null) {
	    	// round dimensions up to the next power of two
	    	int	aimWidth = (int)Math.pow(2, Math.ceil(Math.log(bmp.getWidth())/Math.log(2))),
	    				  aimHeight = (int)Math.pow(2, Math.ceil(Math.log(bmp.getHeight())/Math.log(2)));
    	
	    	int dataWidth = bmp.getWidth();
	    	int dataHeight = bmp.getHeight();
    	
	    	if ((dataWidth > 1) && (dataHeight > 1)) {
	    		// Buffer sized to the padded area, so 100x60 gives 4 + 128*64 = 8196 ints; the
	    		// cells outside the real image stay 0.
	    		result = new int[ 4 + (aimWidth*aimHeight)];
	    		// Uses a stride of aimWidth starting at offset 4, so row r of the image begins at
	    		// index 4 + r*aimWidth inside the padded square.
	    		bmp.getPixels(result, 4, aimWidth, 0, 0, dataWidth, dataHeight);
    	
	    		result[0] = aimWidth;
	    		result[1] = aimHeight;
	    		result[2] = dataWidth;
	    		result[3] = dataHeight;
	    	}
	    }
		} catch (Exception e) {
    	Log.e(BaseHelper.TAG, e.toString());
		}
		
		return result;
	}
	
	public static String getVersionName() {
		String versionName;
    Activity activity = BaseHelper.getActivity();
		try {
      PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      versionName = pinfo.versionName;
    } catch(Exception e) {
      Log.e(BaseHelper.TAG, e.toString());
      // A readable placeholder is returned instead of null when the package info lookup fails.
      versionName = "0.0 Error";
    }
    
    return versionName;
	}
	
	public static void vibrate(int duration) {
    Vibrator vi = (Vibrator) BaseHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    vi.vibrate(duration);
	}
	
	public static long getUptimeMillis() {
		// elapsedRealtime keeps counting while the device sleeps, despite the method's name.
		return SystemClock.elapsedRealtime();
	}
	
	/**
	 * time is wall-clock milliseconds since the epoch, because the alarm uses RTC_WAKEUP and wakes
	 * the device. The id serves as both the notification id and the PendingIntent request code.
	 */
	public static void addNotification(String title, String text, long time, int id) {
		String packageName = BaseHelper.getActivity().getPackageName();
  	Intent i = new Intent(packageName + ".GameNotification");
  	i.putExtra("NotifID", id);
  	// supply the notification icon id
    i.putExtra("NotifIcon", OsUtils.notification_icon);
  	i.putExtra("NotifText", text);
	  i.putExtra("GameActivity", packageName + ".GameActivity");
  	// A null or empty title falls back to the app's "app_name" string resource, looked up by name
  	// in this package.
  	if ((title != null) && (title.length() > 0))
  		i.putExtra("NotifTitle", title);
  	else {
  		Resources res = BaseHelper.getActivity().getResources();
      CharSequence defaultTitle =
      res.getText(res.getIdentifier("app_name","string", packageName));
      i.putExtra("NotifTitle", defaultTitle);
  	}
  	
  	// FLAG_UPDATE_CURRENT means a second call with the same id reuses the pending intent and
  	// replaces its extras; the alarm manager then replaces the earlier alarm.
  	alarmManager.set(AlarmManager.RTC_WAKEUP,
    time,
    PendingIntent.getService(BaseHelper.getContext(), id, i, PendingIntent.FLAG_UPDATE_CURRENT));
  	
  	Log.i(BaseHelper.TAG, "Alarm is set with id " + id + " at " +time);
	}
	
	public static void removeNotification(int id) {
		Log.i(BaseHelper.TAG, "Cancelling note with id " + id);
  	// Clears a notification that has already been posted.
  	notificationManager.cancel(id);
  	// PendingIntent matching ignores extras, so the bare mask intent with the same id finds the
  	// alarm scheduled by addNotification.
  	alarmManager.cancel(PendingIntent.getService(BaseHelper.getContext(), id, notificationMask, 0));
  	Log.i(BaseHelper.TAG, "Done!");
	}
	
	public static void openUrl(String url) {
    Activity activity = BaseHelper.getActivity();    
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    activity.startActivity(browserIntent);
	}
	
	public static boolean checkInternetConnection() {
    Activity activity = BaseHelper.getActivity();
    boolean res = false;
    
    try {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns true only when an active network exists and reports both available and
	    // connected; a null manager, a missing network or any exception gives false.
	    if (cm != null && cm.getActiveNetworkInfo() != null &&
          cm.getActiveNetworkInfo().isAvailable() &&
          cm.getActiveNetworkInfo().isConnected()) {
                  res = true;
          }
    } catch (Exception ex) {
    }
    return res;	
	}
	
	public static void showAlertDialog(String title, String text, String result) {
		final Activity activity = BaseHelper.getActivity();
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(title);
    	builder.setMessage(text);
    	// Not cancelable, so the back key cannot close the dialog; it closes through its button,
    	// which triggers the native callback.
    	builder.setCancelable(false);
			builder.setNeutralButton(result, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
		  	OsUtils.alertDialogResponse();
		  }
		  });
	    	// The builder is filled on the calling thread, but creating and showing the dialog is
	    	// posted to the UI thread.
	    	activity.runOnUiThread(new Runnable() {
	      public void run() {
	    		try {
	    			AlertDialog alert = builder.create();
	    			alert.setOwnerActivity(activity);
	    			alert.show();
	      } catch (Exception ex) { Log.e("mygame", ex.toString()); }
	      }
	    });
	}
	
	public static void showAlertDialogQuestion(String title, String text, String result1, String result2) {
		final Activity activity = BaseHelper.getActivity();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(text);
    builder.setCancelable(false);
		builder.setPositiveButton(result1, new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int id) {
	  	// The positive button reports 0 and the negative button reports 1.
	  	OsUtils.alertDialogQuestionResponse(0);
	  }
	  });
		builder.setNegativeButton(result2, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
		  	OsUtils.alertDialogQuestionResponse(1);
		  }
		  });
	    	activity.runOnUiThread(new Runnable() {
	      public void run() {
	    		try{
	    			AlertDialog alert = builder.create();
	    			alert.setOwnerActivity(activity);
	    			alert.show();
	      } catch (Exception ex) { Log.e("mygame", ex.toString()); }
	    }
	  });		
	}
	
	public static void showAlertDialogQuestion(String title, String text, String result1, String result2, String result3) {
		final Activity activity = BaseHelper.getActivity();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(text);
    builder.setCancelable(false);
		// In the three-button form, positive reports 0, neutral reports 1 and negative reports 2.
		builder.setPositiveButton(result1, new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int id) {
	  	OsUtils.alertDialogQuestionResponse(0);
	  }
	  });
	builder.setNeutralButton(result2, new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int id) {
	  	OsUtils.alertDialogQuestionResponse(1);
	  }
	  });
		builder.setNegativeButton(result3, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
		  	OsUtils.alertDialogQuestionResponse(2);
		  }
		  });
	    	activity.runOnUiThread(new Runnable() {
	      public void run() {
	    		try {
	    			AlertDialog alert = builder.create();
	    			alert.setOwnerActivity(activity);
	    			alert.show();
	      } catch (Exception ex) { Log.e("mygame", ex.toString()); }
	    }
	  });		
	}
	
	public static String getCacheDirPath() {
	  Activity activity = BaseHelper.getActivity();
	  return activity.getCacheDir().getPath();
	}
	
	public static String getDeviceModel() {
		// When MODEL already starts with MANUFACTURER, the manufacturer is not repeated; product
		// and hardware names are added in parentheses either way.
		if (Build.MODEL.startsWith(Build.MANUFACTURER))
			return Build.MODEL + " (" + Build.PRODUCT + ", " + Build.HARDWARE + ")";
		else
			return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.PRODUCT + ", " + Build.HARDWARE + ")";
	}
	
	public static String getDeviceId() {
		String result = "";
		
		try {
			// Any exception gives "".
			result = Settings.Secure.getString(BaseHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);						
		} catch(Exception ex) {
		}
		
		return result;
	}

	public static String getPrimaryEmail() {
		String result = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		AccountManager accountManager = (AccountManager)BaseHelper.getActivity().getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccounts();		
		
		// Returns the first account whose name matches the platform email pattern, or "" when none
		// matches.
		for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		        result = account.name;
		        break;
		    }
		}
		
		return result;
	}

	public static String getOpenUDID() {
		// Returns "" until the OpenUDID manager has finished initializing, instead of calling it
		// early.
		if(OpenUDID_manager.isInitialized() == false)
			return "";
		
		return OpenUDID_manager.getOpenUDID();
	}
	
	/**
	 * The argument is used as a package name; the app counts as installed whenever its package
	 * info can be found.
	 */
	public static boolean appIsInstalled(String url) {
      PackageManager pm = BaseHelper.getActivity().getPackageManager();
      boolean app_installed = false;
      try {
    	  pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES );
    	  app_installed = true;
      }
      catch (PackageManager.NameNotFoundException e) {
         app_installed = false;
      }
      return app_installed;
	}
	
	public static void checkUpdates() {
	}
	
	public static void updateExternalStorageState() {
    String state = Environment.getExternalStorageState();
    // A mounted volume is readable and writable, a read-only mount is readable only, and every
    // other state clears both flags.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
        mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        mExternalStorageAvailable = true;
        mExternalStorageWriteable = false;
    } else {
        mExternalStorageAvailable = mExternalStorageWriteable = false;
    }
	}
	
	public static void startWatchingExternalStorage() {
    // The receiver only re-reads the current media state and ignores the broadcast's contents.
    mExternalStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateExternalStorageState();
        }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    // The media broadcasts carry file-scheme data, so without this scheme the filter would not
    // match them.
    filter.addDataScheme("file");
    BaseHelper.getActivity().registerReceiver(mExternalStorageReceiver, filter);
    // An immediate refresh sets the flags right away instead of leaving them at their old values
    // until the next mount or removal.
    updateExternalStorageState();
	}
	
	public static void stopWatchingExternalStorage() {
		// Needs startWatchingExternalStorage to have run first, since it is the only place that
		// creates the receiver.
		BaseHelper.getActivity().unregisterReceiver(mExternalStorageReceiver);
	}

	public static void quit() {
		BaseHelper.getView().quit();
	}
	
	// diagonal of the screen in inches
	public static double getScreenSizeInches() {
    DisplayMetrics dm = new DisplayMetrics();
    BaseHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width=dm.widthPixels;
    int height=dm.heightPixels;
    // For example, 1080x1920 pixels at 480 dpi gives 2.25 by 4 inches, and a diagonal of
    // sqrt(5.0625 + 16) ≈ 4.59.
    int dens=dm.densityDpi;
    double wi=(double)width/dens;
    double hi=(double)height/dens;
    double x = Math.pow(wi,2);
    double y = Math.pow(hi,2);
    return Math.sqrt(x+y);
	}
	
	/**
	 * Gives a per-installation ID that is kept in a file under the app's files dir, so it stays
	 * the same across launches until the app data is cleared.
	 */
	private static class Installation {
	    private static String sID = null;
	    private static final String INSTALLATION = "INSTALLATION";

	    /**
	     * Synchronized and cached in sID, so concurrent first calls cannot each create the file,
	     * and later calls skip disk access; any I/O failure is rethrown unchecked.
	     */
	    public synchronized static String id(Context context) {
	        if (sID == null) {  
	            File installation = new File(BaseHelper.getContext().getFilesDir(), INSTALLATION);
	            try {
	                if (!installation.exists())
	                    writeInstallationFile(installation);
	                sID = readInstallationFile(installation);
	            } catch (Exception e) {
	                throw new RuntimeException(e);
	            }
	        }
	        return sID;
	    }

	    private static String readInstallationFile(File installation) throws IOException {
	        RandomAccessFile f = new RandomAccessFile(installation, "r");
	        // Reads the whole file and decodes it with the platform default charset, which matches
	        // how writeInstallationFile encoded it.
	        byte[] bytes = new byte[(int) f.length()];
	        f.readFully(bytes);
	        f.close();
	        return new String(bytes);
	    }

	    private static void writeInstallationFile(File installation) throws IOException {
	        FileOutputStream out = new FileOutputStream(installation);
	        String id = UUID.randomUUID().toString();
	        out.write(id.getBytes());
	        out.close();
	    }
	}
}
