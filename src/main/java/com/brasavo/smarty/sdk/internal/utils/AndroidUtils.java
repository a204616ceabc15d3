package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class AndroidUtils {

    /**
     * The theme is applied only on API 21 and above. Older versions resolve the drawable with the
     * resources' own theme.
     */
    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? getDrawableApi21(context, resId, theme)
                : getDrawableOld(context, resId, theme);
    }

    @TargetApi(21)
    private static Drawable getDrawableApi21(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId, theme);
    }

    private static Drawable getDrawableOld(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * Method to get a parent fragment or activity.
     *
     * Fragment can have parent-fragment or be attached to some activity.
     * @param fragment fragment whose parent we should find.
     * @param parentClass class of parent we are looking for.
     * @param <T> parent type.
     * @return parent-fragment if parent's class matches or activity if matches or null.
     */
    @Nullable
    public static <T> T getFragmentParent(@NonNull Fragment fragment, @NonNull Class<T> parentClass) {
        // The parent fragment is checked before the activity, so it wins when both match.
        // isInstance(null) is false, so a missing parent fragment or no attached activity falls
        // through, ending in null.
        return parentClass.isInstance(fragment.getParentFragment()) ? (T) fragment.getParentFragment() :
                parentClass.isInstance(fragment.getActivity()) ? (T) fragment.getActivity() : null;
    }
}
