package butterknife.c;

import android.view.View;

import butterknife.internal.Utils;

/**
 * Stand-in for an obfuscated name of butterknife's view lookup (no release has it): hands on to
 * butterknife.internal.Utils.findRequiredViewAsType.
 */
public class g_2 {

    public static <T> T c(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
