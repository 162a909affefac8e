// Stand-in for a shrunk callback type of the activity library: only the type is used.
package androidx.activity;

public class x_2 {
}
