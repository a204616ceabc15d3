/*
 * Downloads and decodes one bitmap per request on the AsyncTask background thread, optionally
 * scaling each, and returns bitmap-or-exception pairs in request order.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BitmapRequestAsyncTask extends FullAsyncTask<BitmapRequest, Void, List<Pair<Bitmap, Throwable>>> {

    @Override
    protected List<Pair<Bitmap, Throwable>> doInBackground(BitmapRequest... bitmapRequests) {

        List<Pair<Bitmap, Throwable>> bitmaps = new ArrayList<>();
        // A failing request does not stop the others: its exception is caught and stored, so the
        // list has one entry per request at the same position.
        for (BitmapRequest bitmapRequest : bitmapRequests) {
            try {
                final URL url = new URL(bitmapRequest.getUrl());
                InputStream contentStream = (InputStream) url.getContent();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(contentStream);
                } finally {
                    // Closing releases the connection the stream was read from.
                    contentStream.close();
                }
                // Scales only when both width and height are set; -1 in either keeps the decoded
                // size.
                if (bitmapRequest.getWidth() != -1 && bitmapRequest.getHeight() != -1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapRequest.getWidth(), bitmapRequest.getHeight(), true);
                }
                bitmaps.add(new Pair<Bitmap, Throwable>(bitmap, null));
            } catch (Exception e) {
                bitmaps.add(new Pair<Bitmap, Throwable>(null, e));
            }
        }
        return bitmaps;
    }
}
