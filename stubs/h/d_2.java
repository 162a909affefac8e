// Stand-in for the shrunk custom tabs intent builder: the built intent carries the builder's
// extras, its toolbar colour bundle and its share state.
package h;

import android.content.Intent;
import android.os.Bundle;

import y.j_2;

public final class d_2 {
    public final Intent a = new Intent(Intent.ACTION_VIEW);
    public Bundle d;
    public int e;

    public final j_2 a() {
        if (this.d != null) {
            this.a.putExtras(this.d);
        }
        this.a.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", this.e);
        return new j_2(this.a);
    }
}
