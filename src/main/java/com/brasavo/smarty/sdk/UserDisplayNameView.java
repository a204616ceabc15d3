/*
 * Text view that shows the signed-in user's display name, and stays blank while offline or logged
 * out. It builds an updater on the SDK instance at construction, starts it on attach and stops it
 * on detach. Layout editor preview skips the SDK and shows an empty label.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class UserDisplayNameView extends AppCompatTextView {
    private UserDisplayNameViewUpdater displayNameViewUpdater;

    public UserDisplayNameView(Context context) {
        super(context);
        init(context);
    }

    public UserDisplayNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserDisplayNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            // Clear text until the updater sets it:
            setText("");
            final Smarty smarty = SmartyProvider.getInstance().getSmarty();
            displayNameViewUpdater = new UserDisplayNameViewUpdater(smarty, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            displayNameViewUpdater.start();
        }
    }

    /**
     * Stopping here unregisters the SDK listeners, so no later update reaches a detached label.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            displayNameViewUpdater.stop();
        }
    }
}
