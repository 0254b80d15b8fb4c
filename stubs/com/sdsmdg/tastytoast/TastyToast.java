/*
 * Replacement for the TastyToast library, which no registry serves: makeText shows the message as
 * a plain Toast for the given length (1 is long) and returns it. The type (success, warning,
 * error, info, default) picks the library's icon and colour; this replacement draws neither.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
