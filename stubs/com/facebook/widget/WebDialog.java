/*
 * Stand-in for the Facebook SDK's web dialog: an AlertDialog listing the dialog's parameters, with
 * Send and Cancel. Send completes with a new "request" id (or "post_id" for the feed dialog),
 * Cancel with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Shows an AlertDialog listing the parameters instead of loading Facebook's dialog page in a
 * WebView, so nothing reaches Facebook.
 */
public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, final String action, Bundle parameters, final OnCompleteListener listener) {
        super(context);
        setTitle(action);
        StringBuilder text = new StringBuilder();
        for (String key : parameters.keySet()) {
            text.append(key).append(": ").append(parameters.get(key)).append('\n');
        }
        setMessage(text.toString().trim());
        setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                // Any action other than feed completes with a random request id, not one issued by
                // Facebook.
                values.putString("feed".equals(action) ? "post_id" : "request", UUID.randomUUID().toString());
                if (listener != null) {
                    listener.onComplete(values, null);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onComplete(null, new FacebookOperationCanceledException("User canceled"));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session argument is ignored here, whereas the SDK's builder requires an open
         * session.
         */
        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }
}
