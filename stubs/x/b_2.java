// Stand-in for the shrunk path matcher of the web library's asset loader: a handler for the URLs
// of one authority under one path prefix.
package x;

import y.j_2;

public final class b_2 {
    public final String a;
    public final String b;
    public final j_2 c;

    public b_2(String authority, String pathPrefix, j_2 handler) {
        this.a = authority;
        this.b = pathPrefix;
        this.c = handler;
    }
}
