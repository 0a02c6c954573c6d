// Stand-in for the Picasso image loader (not on the class path here): get() is the one loader, load() a request.
package com.squareup.picasso;

import android.net.Uri;

public class Picasso {
    private static Picasso instance;

    public static synchronized Picasso get() {
        if (instance == null) instance = new Picasso();
        return instance;
    }

    public RequestCreator load(String url) {
        return load(Uri.parse(url));
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }
}
