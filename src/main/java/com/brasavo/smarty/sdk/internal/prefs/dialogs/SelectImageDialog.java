/*
 * Picks one image from a grid. setImagesDrawables fills the grid with an adapter that reuses
 * ImageViews, and setImageId checks an index. setImageSetAction passes the checked index, or null
 * when none is checked or after Clear, to an ImageSetAction whose result either closes the dialog
 * or shows the error.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.R;

import java.util.List;
import java.util.Map;

/**
 * Form dialog with a grid of images (TAG_IMAGE); the value is the index of the checked image.
 */
public class SelectImageDialog extends FormDialog {

    private static final String TAG_IMAGE = "image";

    public SelectImageDialog(Context context, boolean disallowClear) {
        super(context, R.layout.smarty_dialog_select_image, disallowClear);
    }

    public void setImagesDrawables(List<Drawable> drawables) {
        ((GridView) getView(TAG_IMAGE)).setAdapter(new ArrayAdapter<Drawable>(getContext(), 0, drawables) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is either null or an ImageView this adapter made, since the grid
                // holds only these items.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    // An 8 px padding on each side leaves a ring of background around the image,
                    // so the checked state is visible.
                    imageView.setPadding(8, 8, 8, 8);
                    // The grid marks the checked image as activated.
                    StateListDrawable background = new StateListDrawable();
                    // Only the activated state has a colour; in every other state the background
                    // draws nothing.
                    background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.GRAY));
                    imageView.setBackground(background);
                }
                // Set on every call, because a recycled view still shows its previous image.
                imageView.setImageDrawable(getItem(position));
                return imageView;
            }
        });
    }

    /**
     * Null clears every check; otherwise the value must be a position within the grid.
     */
    public void setImageId(Integer imageId) {
        setValue(TAG_IMAGE, imageId);
    }

    public void setImageSetAction(final ImageSetAction imageSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                imageSetAction.setImageId((Integer) values.get(TAG_IMAGE), new ImageSetAction.CompletionHandler() {
                    @Override
                    public void imageSetSuccess(Integer obtainedImageId) {
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void imageSetFailed(String errorMsg) {
                        // No field is named, so the error appears only in the dialog's error text.
                        completionHandler.onSubmitFailed(errorMsg, null);
                    }
                });
            }
        });
    }

    public interface ImageSetAction {
        void setImageId(Integer imageId, CompletionHandler completionHandler);

        interface CompletionHandler {
            void imageSetSuccess(Integer obtainedImageId);

            void imageSetFailed(String errorMsg);
        }
    }
}
