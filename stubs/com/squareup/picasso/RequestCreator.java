// Stand-in for Picasso's request creator (not on the class path here): decodes the image at a file Uri,
// or reads a URL off the main thread, and sets it on the view.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestCreator {
    private final Uri uri;

    RequestCreator(Picasso loader, Uri uri) {
        this.uri = uri;
    }

    public void into(ImageView view) {
        if ("file".equals(uri.getScheme())) {
            view.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) view.post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                e.getMessage();
            }
        }).start();
    }
}
