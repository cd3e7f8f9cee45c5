/*
 * Runs the game as an Android activity. It loads two native libraries and stacks a GL rendering
 * view, a video layer and a hidden text field in one frame layout. It also ties billing, push
 * messaging and ads into the lifecycle callbacks. Native methods pass device ids, a push
 * registration id and a referrer post id to the native side. Keyboard input goes through static
 * methods that share one static EditText and two static flags: a caller shows the keyboard, polls
 * isDoneKeyboard, then reads the text with pollKeyboard. The show and hide work is posted to the
 * UI thread.
 */
package com.dalravia.funny2048;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dalravia.billing.BillingIntegration;

import gambit.BaseHelper;
import gambit.FacebookIntegration;
import gambit.GambitActivity;
import gambit.GambitRenderer;
import gambit.GambitView;
import gambit.OsUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameActivity extends GambitActivity {

    static { 
        // Both libraries load once, when the class is initialized, before any native method below
        // can be called; loading throws an UnsatisfiedLinkError if either is missing.
        System.loadLibrary("openal");
        System.loadLibrary("bridge");
    }

    private AdHelper ad_helper;
    /**
     * Static so that the static requestGCMRegId can reach it; it is only set in onCreate, so
     * calling that method earlier throws a NullPointerException.
     */
    private static MessagesHelper msg_helper;

    private FrameLayout video_layout;
    private FrameLayout vmanager;
    private FrameLayout text_edit_layout;

    /**
     * True once input ends through the Done action or loss of focus; reset to false each time
     * showKeyboard runs.
     */
    private static boolean kbd_done;
    /**
     * Set by showKeyboard and cleared by hideKeyboard; the click listener reads it to close an
     * open keyboard.
     */
    private static boolean kbd_shown;
    /**
     * The one hidden text field that every keyboard method reads or changes; replaced each time
     * initTextBox runs.
     */
    private static EditText tedit;

    private static GameActivity inst = null;

    @Override
    protected void onCreate(Bundle icicle) {
        BaseHelper.TAG = "funny2048";

        inst = this;
        // Read before super.onCreate runs, and passed to ad_helper.init below.
        boolean exists_state_file = existsStateFile();

        // Set before super.onCreate, so the value is in place while the base class runs.
        OsUtils.notification_icon = R.drawable.notification_icon;
        super.onCreate(icicle);

        // The same iap_store string picks the billing provider here and the messaging helper
        // below: exactly AMAZON selects the Amazon variants, and any other value selects the
        // Google Play ones.
        BillingIntegration.init(this,
                getResources().getString(R.string.iap_store).equals("AMAZON") ?
                        BillingIntegration.BillingProvider.AMAZON :
                        BillingIntegration.BillingProvider.GOOGLEPLAY,
                getResources().getString(R.string.google_play_key));

        // Handles a link in the launch intent; onNewIntent does the same for intents that arrive
        // later.
        parseIntent(getIntent());

        if(getResources().getString(R.string.iap_store).equals("AMAZON"))
            msg_helper = new ADMHelper(this);
        else
            msg_helper = new GCMHelper(this);
        ad_helper = new AdHelper(this);
        ad_helper.init(exists_state_file);

        Log.d(BaseHelper.TAG, "Activity created");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ad_helper.onPause();
        Log.d(BaseHelper.TAG, "Activity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ad_helper.onResume();
        Log.d(BaseHelper.TAG, "Activity onResume");
    }

    /**
     * Logs the SHA-1 digest, in Base64, of each signing certificate of the package; a failed
     * lookup or digest is swallowed, and then nothing is logged.
     */
    private void printApplicationKey()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dalravia.funny2048",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(BaseHelper.TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(BaseHelper.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Only billing and Facebook request codes are routed on; any other code gets just the base
        // handling and the log line.
        if (requestCode == BillingIntegration.REQUEST_CODE) {
            BillingIntegration.mHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FacebookIntegration.REQUEST_CODE) {
            FacebookIntegration.onRequestResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void createView() {
        // Children are stacked in index order: the rendering view at the bottom, the video layer
        // above it and the text field layer on top.
        vmanager = new FrameLayout(getApplication());

        // Extra layer for video playback.
        video_layout = new FrameLayout(getApplication());

        // Create the actual rendering view; it is added
        // below the video layout.
        view = new GambitView(this);
        view.setEGLContextClientVersion(2);
        view.setGambitRenderer(new GambitRenderer());

        // Edit text layout
        text_edit_layout = new FrameLayout(getApplication());
        // Must come after text_edit_layout is created, because initTextBox adds the field to it.
        initTextBox();

        vmanager.addView(view, 0);
        vmanager.addView(video_layout, 1);
        vmanager.addView(text_edit_layout, 2);
        setContentView(vmanager);

        Log.d(BaseHelper.TAG, "View created");
    }

    @Override
    protected void onDestroy() {
        BillingIntegration.destroy();
        super.onDestroy();
    }

    /**
     * Returns whether state file exists.
     */
    protected boolean existsStateFile() {
        try {
            // Any failure is caught and reported as false, including a null from
            // getExternalFilesDir when external storage is unavailable.
            String filePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath()
                    + "/" + getString(R.string.state_file_name);
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            // Ignore.
        }

        return false;
    }

    /*
     * Keyboard manipulation functions.
     */
    public static String pollKeyboard() {
        // Returns an empty string before initTextBox has run; otherwise it returns the current
        // contents, which are capped at 16 characters once showKeyboard has set the filter.
        if (tedit != null) {
            return tedit.getText().toString();
        } else {
            return "";
        }
    }
    
    private void initTextBox() {
        kbd_shown = false;

        Log.v(BaseHelper.TAG, "initTextBox tedit is initialized");
        tedit = new EditText(getApplication());
        // The 1x1 size, hidden state and transparent colors keep the field out of sight while it
        // still takes keyboard input.
        tedit.setHeight(1);
        tedit.setWidth(1);
        // Keep the keyboard from switching to the fullscreen
        // extract UI.
        tedit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        tedit.setLongClickable(false);
        tedit.setVisibility(View.INVISIBLE);
        // We want to request focus programmatically to
        // get full control of when the keyboard is shown.
        tedit.setFocusable(true);
        tedit.setFocusableInTouchMode(true);
        // Set all colors to the same to make the text element
        // invisible.
        tedit.setBackgroundColor(Color.TRANSPARENT);
        tedit.setTextColor(Color.TRANSPARENT);
        // Set TextView font size to the smallest
        // possible. Unfortunately, it looks like
        // that TextView does not support zero size font.
        tedit.setTextSize(1);
        tedit.setCursorVisible(false);

        kbd_done = false;
        // We use a listener for the Enter key.
        // Otherwise, Enter keyboard navigation is not possible.
        tedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action ends input, and it also hides the keyboard; other actions
                // return false and fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    kbd_done = true;
                    // Event handled as expected.
                    return true;
                }
                // User clicked something else - not handled by this callback.
                return false;
            }
        });

        // We want to know when we closed the keyboard by clicking
        // outside the edit element but it is quite complicated
        // to detect.
        tedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Input is finished once focus is lost.
                    kbd_done = true;
                }
            }
        });

        View.OnClickListener kbd_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field while the keyboard is up closes the keyboard.
                if (GameActivity.kbd_shown) {
                    GameActivity.hideKeyboard();
                }
            }
        };
        tedit.setOnClickListener(kbd_listener);
        text_edit_layout.addView(tedit);

        if (tedit == null) {
            Log.v(BaseHelper.TAG, "initTextBox tedit is NULL");
        }
    }

    /**
     * Returns if done with keyboard manipulation
     */
    public static boolean isDoneKeyboard(){
        // Input counts as done when the Done action or a focus loss set kbd_done, or when the
        // input method reports it is not active, so a keyboard closed some other way also ends
        // input.
        InputMethodManager imm = (InputMethodManager)BaseHelper.getContext().
            getSystemService(Context.INPUT_METHOD_SERVICE);
        return GameActivity.kbd_done || !imm.isActive();
    }

    /**
     * Brings up a numeric or text keyboard.
     */
    public static void showKeyboard(final String txt, final boolean num) 
    {
        // All view changes run later on the UI thread, so this method returns before the keyboard
        // appears and before the flags change.
        BaseHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (tedit == null) {
                    Log.v(BaseHelper.TAG, "showKeyboard tedit is NULL");
                } else {
                    tedit.setVisibility(View.VISIBLE);
                    if (num) {
                        tedit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        tedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // Each call replaces the filters and caps entry at 16 characters; setText
                    // below also passes txt through the filter, so a 20-character txt is cut to
                    // its first 16.
                    final int maxlen = 16;
                    // Reset here so that a Done left over from the previous input doesn't end this
                    // one at once.
                    kbd_done = false;
                    kbd_shown = true;
                    tedit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
                    tedit.setText(txt);
                    // Puts the cursor after the preset text, so typing appends to it.
                    tedit.setSelection(tedit.getText().length());
                    // Focus is requested before showSoftInput, which is given this field as the
                    // view to type into.
                    tedit.requestFocus();
                    Log.v(BaseHelper.TAG, "pop up keyboard");
                    ((InputMethodManager) BaseHelper.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tedit,0);
                }
            }
        });
    }

    /**
     * Hides any keyboard.
     */
    public static void hideKeyboard() {
        BaseHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (tedit == null) {
                    Log.v(BaseHelper.TAG, "hideKeyboard tedit is NULL");
                }
                else {
                    // Leaves kbd_done unchanged; the Done listener sets it separately.
                    kbd_shown = false;
                    tedit.setVisibility(View.INVISIBLE);
                    ((InputMethodManager) BaseHelper.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            tedit.getWindowToken(),
                            0
                    );
                    Log.v(BaseHelper.TAG, "hide keyboard");
                }
            }
        });
    }
    // End of keyboard manipulation functions.

    @Override
    protected void onStart() {
        super.onStart();
        // Both helpers are created in onCreate, which the platform runs before onStart.
        ad_helper.onStart();
        msg_helper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ad_helper.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    /**
     * Only intents that carry a data Uri are read; the wpid query parameter goes to native code
     * and is null when the Uri lacks it.
     */
    private void parseIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String postIdStr = data.getQueryParameter("wpid");
            setReferrerPostId(postIdStr);
        }
    }

    /**
     * The id reaches native code through setGCMRegId only when the helper completes the callback,
     * which may be after this method returns.
     */
    public static void requestGCMRegId() {
        msg_helper.requestGCMRegId(new RegIdRequestCallback() {
            @Override
            public void complete(String regId) {
                setGCMRegId(regId);
            }
        });
    }

    /**
     * Uses the application context of the activity that BaseHelper returns.
     */
    public static void appsflyerLogEvent(String eventName, String eventVal) {
        Context ctx = BaseHelper.getActivity().getApplicationContext();
        AppsFlyerLib.sendTrackingWithEvent(ctx, eventName, eventVal);
    }

    public static String appsflyerGetUID() {
        Context ctx = BaseHelper.getActivity().getApplicationContext();
        return AppsFlyerLib.getAppsFlyerUID(ctx);
    }

    /**
     * Implemented in the native bridge library that the static block loads.
     */
    public native void setDeviceIdsInfo(String deviceId, String ANDROID_ID, String uniqueAppId);
    public static native void setGCMRegId(String regId);
    public static native void setReferrerPostId(String postId);

    /**
     * Lets a MessagesHelper hand a push registration id back to GameActivity.
     */
    public interface RegIdRequestCallback {
        void complete(String regId);
    }
}
