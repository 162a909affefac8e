// Stand-in for the activity result contracts. Mode 0 creates a PDF document whose input is the file
// name. Any other mode starts the input Intent as it is (the Auth Tab).
package activity;

import android.content.Intent;

public final class ActivityResultContract {
    public final int mode;

    public ActivityResultContract(int mode) {
        this.mode = mode;
    }

    public final Intent createIntent(Object input) {
        switch (this.mode) {
            case 0:
                return new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/pdf").putExtra(Intent.EXTRA_TITLE, (String) input);
            default:
                return (Intent) input;
        }
    }
}
