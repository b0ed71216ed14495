// Stand-in for es.dmoral.toasty.Toasty (the Toasty library), which no registry serves.
// It hands on to android.widget.Toast: a plain text toast whose text takes Config's size and, for
// error and success, a red or green background.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, message, duration, NORMAL_COLOR);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, ERROR_COLOR);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, SUCCESS_COLOR);
    }

    private static Toast make(Context context, CharSequence message, int duration, int background) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(background);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.textSize);
        int pad = (int) (text.getTextSize() / 2);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        toast.setView(text);
        return toast;
    }

    /**
     * Process-wide look of the toasts; apply() makes the values set on the builder current.
     */
    public static class Config {
        private static int textSize = 16;
        private int pendingTextSize = textSize;

        public static Config getInstance() {
            return new Config();
        }

        public Config setTextSize(int sizeInSp) {
            pendingTextSize = sizeInSp;
            return this;
        }

        public void apply() {
            textSize = pendingTextSize;
        }
    }
}
