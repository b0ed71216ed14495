package com.fenvinia.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The mirror player screen. VideoReceiver opens one for each sender stream it accepts, with the
 * stream as the intent's data: "pc264:<index>:<host>:<srcType>". Playing that stream is not written
 * yet: the screen opens empty.
 */
public class PlayExActivity extends Activity {

    /**
     * Callable from any thread and from a service: the screen opens in a new task, or the one on
     * top is reused.
     */
    public static void launch(Context context, String stream) {
        Intent intent = new Intent(context, PlayExActivity.class);
        intent.setData(Uri.parse(stream));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
