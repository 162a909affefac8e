// Stand-in for the activity result launcher: starts the contract's intent for a result under a
// request code of its own, so the activity hands the answer back to the right callback.
package activity;

import android.app.Activity;

public final class ActivityResultLauncher {
    public final Activity activity;
    public final ActivityResultContract contract;
    public final int requestCode;

    public ActivityResultLauncher(Activity activity, ActivityResultContract contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public final void launch(Object input) {
        this.activity.startActivityForResult(this.contract.createIntent(input), this.requestCode);
    }
}
