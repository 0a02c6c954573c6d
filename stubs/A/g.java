// Stand-in for the path strategy of androidx.core's FileProvider (AndroidX is not on the class path here).
package A;

import java.io.File;
import java.util.HashMap;

public class g {
    public final String a;
    public final HashMap<String, File> b = new HashMap<>();

    public g(String authority) {
        this.a = authority;
    }

    public static boolean a(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }
}
