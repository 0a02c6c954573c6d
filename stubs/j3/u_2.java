// Stand-in for the Picasso image loader (not on the class path here): d() is the one loader, e(url) a request.
package j3;

import android.net.Uri;

public class u_2 {
    private static u_2 instance;

    public static synchronized u_2 d() {
        if (instance == null) instance = new u_2();
        return instance;
    }

    public z_2 e(String url) {
        return new z_2(this, Uri.parse(url));
    }
}
