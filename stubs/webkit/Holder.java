// Stand-in for a holder class that the shrunk web and browser libraries share: the asset loader (a
// list of matchers), a path handler (its asset helper), an asset helper (the activity) or a custom
// tabs intent (its Intent), and the MIME type lookup of the asset loader.
package webkit;

import java.net.URLConnection;

public final class Holder {
    public final Object value;

    public Holder(Object value) {
        this.value = value;
    }

    public static String guessMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
