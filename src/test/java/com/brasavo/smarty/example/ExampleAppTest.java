package com.brasavo.smarty.example;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.SdkTestSupport.open;
import static com.brasavo.smarty.sdk.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.ExampleAppTestBase;
import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.UserAvatarView;
import com.brasavo.smarty.sdk.UserDisplayNameView;
import com.brasavo.smarty.sdk.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/**
 * The Android example run from its start: the stand-in server in-process, the example app under
 * Robolectric, its user logged in by the SDK, and the SDK's screens opened the way the app and the
 * screens themselves open them. The README's start command runs {@link #start()}.
 */
public class ExampleAppTest extends ExampleAppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the profile screen, waits for the login, prints the user and the profile rows. */
    @Test
    public void start() throws Exception {
        UserProfileActivity activity = open(UserProfileActivity.class, UserProfileActivity.intentForDefaultAction(app));
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        ListView list = activity.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        await(() -> smarty.isAuthenticated() && list.getAdapter().getCount() > 0);

        String name = smarty.getMySelf().getName();
        System.out.println("Logged in as " + name + " (display name " + smarty.getMySelf().getProfile().getDisplayName() + ")");
        List<String> rows = rows(list);
        for (String row : rows) {
            if (!row.isEmpty()) {
                System.out.println("  " + row);
            }
        }

        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("smarty.invitation"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smarty__activity_user_profile__layout_user_profile).getVisibility());
        assertTrue(rows.contains(app.getString(R.string.smarty__user_profile__text_user_name) + " | " + name));
    }

    /** The host's own screen with the SDK's views placed in code; an admin message shows as a toast. */
    @Test
    public void hostViewsShowTheUserAndAdminMessagesShowAsToasts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserAvatarView avatar = new UserAvatarView(activity);
        UserDisplayNameView displayName = new UserDisplayNameView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(avatar);
        layout.addView(displayName);
        activity.setContentView(layout);
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        await(smarty::isAuthenticated);
        String name = smarty.getMySelf().getProfile().getDisplayName();
        ImageView image = avatar.findViewById(R.id.smarty__view_avatar__image_avatar);
        // Picasso hands decoded images over in batches 200 ms apart, so the clock is moved on.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image.getDrawable() != null;
        });
        assertEquals(name, displayName.getText().toString());
        assertEquals(R.drawable.smarty_avatar_small_01, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
        ImageView status = avatar.findViewById(R.id.smarty__view_avatar__image_status);
        await(() -> status.getDrawable() != null && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.smarty_status_small_online);

        server.sendAdminMessage(smarty.getMySelf().getId(), "Server restarts at noon");
        await(() -> "Server restarts at noon".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The profile screen shows the connection error while the server is down, then its spinner until the login. */
    @Test
    public void profileShowsTheErrorWithTheServerDownAndTheSpinnerBeforeTheLogin() throws Exception {
        int port = server.getPort();
        server.stop();
        UserProfileActivity profile = open(UserProfileActivity.class, UserProfileActivity.intentForDefaultAction(app));
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        View progress = profile.findViewById(R.id.smarty__activity_user_profile__progressbar);
        TextView error = profile.findViewById(R.id.smarty__activity_user_profile__text_error);
        List<String> seen = new ArrayList<>();
        smarty.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // Heard after the screen, which has switched to waiting for the login by now.
                seen.add("connection, spinner " + (progress.getVisibility() == View.VISIBLE));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
                seen.add("failed, error " + error.isShown());
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
            }
        });
        // The first attempt failed while the screen opened; the retry fails again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        await(() -> !seen.isEmpty());
        assertEquals(app.getString(R.string.smarty__error_msg__connection_error), error.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        server = new StandInServer(ExampleApplication.ZONE).start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        ListView list = profile.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("failed, error true", "connection, spinner true"), seen);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(rows(list).contains(app.getString(R.string.smarty__user_profile__text_user_name) + " | " + smarty.getMySelf().getName()));
    }
}
