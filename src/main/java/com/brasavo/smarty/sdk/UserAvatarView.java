/*
 * Compound view that shows the signed-in user's avatar with a status badge, and switches the
 * user's own availability when tapped. Construction inflates the layout and builds two updaters
 * that share the SDK instance and the SMALL resource size. Attaching to a window starts both
 * updaters and detaching stops them, so the images follow connection, login and presence changes
 * only while the view is attached. In layout editor preview the SDK is never touched and no
 * updaters are created.
 */
package com.brasavo.smarty.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

@SuppressWarnings({"unused", "WeakerAccess"})
public class UserAvatarView extends FrameLayout {
    private UserAvatarViewStatusUpdater statusUpdater;
    private UserAvatarViewImageUpdater imageUpdater;

    public UserAvatarView(Context context) {
        super(context);
        init(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // Every constructor ends here. The layout is inflated with this view as parent and attached at
    // once, so the two child images can be found by id right after.
    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ResourceSize size = ResourceSize.SMALL;
        inflater.inflate(R.layout.smarty_view_avatar, this, true);
        final MaskedImageView imageAvatar =
                (MaskedImageView) findViewById(R.id.smarty__view_avatar__image_avatar);
        final ImageView imageStatus =
                (ImageView) findViewById(R.id.smarty__view_avatar__image_status);
        // Edit-mode preview skips all SDK access, which leaves both updater fields null. That is
        // why attach and detach repeat the same check.
        if (!isInEditMode()) {
            // Clear images until the updaters load them:
            imageAvatar.setImageBitmap(null);
            imageStatus.setImageBitmap(null);

            // The singleton SDK is fetched once; both updaters and the click listener below
            // capture this same instance.
            final Smarty smarty = SmartyProvider.getInstance().getSmarty();
            imageUpdater = new UserAvatarViewImageUpdater(size, smarty, imageAvatar);
            statusUpdater = new UserAvatarViewStatusUpdater(size, smarty, imageStatus);

            // Set initial mask:
            final Drawable maskDrawable = new ResourcesProvider(context)
                    .getBuddyStateAvatarMaskDrawable(size);
            //noinspection deprecation
            imageAvatar.setBackgroundDrawable(maskDrawable);

            // Toggle own availability on click:
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final UserState state;
                    // A tap acts only once the buddy manager is READY and does nothing before
                    // that. AVAILABLE and INVISIBLE swap with each other; any other own state is
                    // left unchanged.
                    if (smarty.getBuddyManager().getState().equals(BuddyManager.State.READY)) {
                        final Buddy mySelf = smarty.getBuddyManager().getMySelf();
                        state = mySelf.getState();
                        if (state == UserState.AVAILABLE) {
                            mySelf.setState(UserState.INVISIBLE);
                        } else if (state == UserState.INVISIBLE) {
                            mySelf.setState(UserState.AVAILABLE);
                        }
                    }
                }
            });
        }
    }

    // Starting here rather than in init means SDK listeners exist only while the view is attached;
    // a view that is attached, detached and attached again restarts both updaters.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            imageUpdater.start();
            statusUpdater.start();
        }
    }

    // Stopping unregisters the updaters' SDK listeners, so the SDK no longer calls into a detached
    // view.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            imageUpdater.stop();
            statusUpdater.stop();
        }
    }
}
