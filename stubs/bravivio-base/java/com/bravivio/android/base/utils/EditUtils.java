/* Stand-in for the maker's base library (not served): text field helpers. */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class EditUtils {
    /** Sets the text of a TextView/EditText; null gives "". */
    public static void setEditOrTextViewValue(View view, Object value) {
        if (view instanceof TextView) ((TextView) view).setText(value == null ? "" : String.valueOf(value));
    }

    /** The trimmed text, or null after toasting tip when it is empty. */
    public static String checkNull(View view, String tip, Context ctx) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (text.isEmpty()) {
            Toast.makeText(ctx, tip, Toast.LENGTH_SHORT).show();
            return null;
        }
        return text;
    }
}
