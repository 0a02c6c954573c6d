// Stand-in for a string join helper of the ads library (not on the class path here): returns the two strings joined.
package com.google.android.gms.internal.ads;

public class dv {
    public static String i(String first, String second) {
        return first + second;
    }
}
