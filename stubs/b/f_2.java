// Stand-in for the shrunk activity result launcher: starts the contract's intent for a result under
// a request code of its own, so the activity hands the answer back to the right callback.
package b;

import android.app.Activity;

import c.a_2;

public final class f_2 {
    public final Activity activity;
    public final a_2 contract;
    public final int requestCode;

    public f_2(Activity activity, a_2 contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public final void a(Object input) {
        this.activity.startActivityForResult(this.contract.a(input), this.requestCode);
    }
}
