package com.brasavo.smarty.example;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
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

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.SdkTestSupport;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.UserAvatarView;
import com.brasavo.smarty.sdk.UserDisplayNameView;
import com.brasavo.smarty.sdk.UserProfileActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/**
 * The Android example run from its start: the stand-in server in-process, the example app under
 * Robolectric, its user logged in by the SDK. The README's start command runs {@link #start()}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleAppTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(ExampleApplication.ZONE).start(0);
        System.setProperty(ExampleApplication.PROPERTY_PORT, String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void resetSdk() throws Exception {
        SdkTestSupport.reset();
    }

    /** Opens the profile screen, waits for the login, prints the user and the profile rows. */
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, UserProfileActivity.intentForDefaultAction(app)).setup().get();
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

        server.sendAdminMessage(smarty.getMySelf().getId(), "Server restarts at noon");
        await(() -> "Server restarts at noon".equals(ShadowToast.getTextOfLatestToast()));
    }
}
