// Stand-in for the custom tabs intent builder of the browser library: the built intent carries the
// builder's extras, its toolbar colour bundle and its share state.
package browser;

import android.content.Intent;
import android.os.Bundle;

import webkit.Holder;

public final class CustomTabsIntentBuilder {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);
    public Bundle colorSchemeBundle;
    public int shareState;

    public final Holder build() {
        if (this.colorSchemeBundle != null) {
            this.intent.putExtras(this.colorSchemeBundle);
        }
        this.intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", this.shareState);
        return new Holder(this.intent);
    }
}
