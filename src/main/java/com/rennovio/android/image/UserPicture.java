/*
 * Decodes a content URI into a bitmap in two passes. The first pass reads only the size, and the
 * second decodes with a power-of-two sample size so the longer side is MAX_SIDE or less.
 */
package com.rennovio.android.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * A picture chosen from the gallery, decoded from its content URI and scaled down to at most
 * MAX_SIDE pixels on its longer side.
 */
public class UserPicture {
    private static final int MAX_SIDE = 1024;

    private final Uri uri;
    private final ContentResolver resolver;

    public UserPicture(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    public Bitmap getBitmap() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        options.inSampleSize = 1;
        // Doubles until the sampled longer side fits. For a 4000x3000 picture: 4000/1 = 4000, then
        // 4000/2 = 2000, then 4000/4 = 1000, so it decodes at sample 4, about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);
        // A null bitmap means the data could not be decoded as an image.
        if (bitmap == null)
            throw new IOException("Not an image: " + uri);
        return bitmap;
    }

    /**
     * Opens a fresh stream on each call, because the first pass has used up its stream; the stream
     * is closed even when decoding throws.
     */
    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null)
            throw new IOException("Cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
