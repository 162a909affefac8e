// Stand-in for a shrunk holder class of the web and browser libraries: the asset loader (a list of
// matchers), a path handler (its asset helper), an asset helper (the activity) or a custom tabs
// intent (its Intent), and the MIME type lookup of the asset loader.
package y;

import java.net.URLConnection;

public final class j_2 {
    public final Object a;

    public j_2(Object value) {
        this.a = value;
    }

    public static String e(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
