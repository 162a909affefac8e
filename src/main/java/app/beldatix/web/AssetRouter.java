/*
 * Groups the main activity, a mutable callback slot and a copy-on-write listener list whose
 * iterators see a snapshot even while listeners are added or removed. The class only initialises
 * them.
 */
package app.beldatix.web;

import androidx.activity.x_2;

import app.beldatix.android.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AssetRouter {
    public x_2 callback;
    public final MainActivity activity;
    public final CopyOnWriteArrayList listeners;

    public AssetRouter(MainActivity activity) {
        this.activity = activity;
        this.listeners = new CopyOnWriteArrayList<>();
    }
}
