// Stand-in for the shrunk activity result contracts. Mode 0 creates a PDF document whose input is
// the file name. Any other mode starts the input Intent as it is (the Auth Tab).
package c;

import android.content.Intent;

public final class a_2 {
    public final int mode;

    public a_2(int mode) {
        this.mode = mode;
    }

    public final Intent a(Object input) {
        switch (this.mode) {
            case 0:
                return new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/pdf").putExtra(Intent.EXTRA_TITLE, (String) input);
            default:
                return (Intent) input;
        }
    }
}
