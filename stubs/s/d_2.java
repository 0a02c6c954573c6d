// Stand-in for a string join helper of an obfuscated library: returns the two strings joined.
package s;

public class d_2 {
    public static String a(String first, String second) {
        return first + second;
    }
}
