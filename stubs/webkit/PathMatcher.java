// Stand-in for the path matcher of the web library's asset loader: a handler for the URLs of one
// authority under one path prefix.
package webkit;

public final class PathMatcher {
    public final String authority;
    public final String path;
    public final Holder handler;

    public PathMatcher(String authority, String path, Holder handler) {
        this.authority = authority;
        this.path = path;
        this.handler = handler;
    }
}
