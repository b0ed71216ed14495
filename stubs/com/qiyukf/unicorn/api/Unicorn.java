// Stand-in for com.qiyukf.unicorn.api.Unicorn, the entry of a customer-service SDK that no registry
// serves. No customer service is set up here: opening the service screen opens nothing and tells the
// user so.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Unicorn {

    private static final String TAG = "Unicorn";

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.w(TAG, "no customer service set up: " + title + " (group " + source.groupId + ")");
        Toast.makeText(context, "No customer service is set up", Toast.LENGTH_SHORT).show();
    }
}
