// Stand-in for the Toasty library (es.dmoral.toasty): plain, uncoloured Toasts.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {}

    public static Toast success(Context c, CharSequence text) { return Toast.makeText(c, text, Toast.LENGTH_SHORT); }

    public static Toast error(Context c, CharSequence text) { return Toast.makeText(c, text, Toast.LENGTH_SHORT); }
}
