/*
 * A Poller whose ticks are set 1000 ms apart.
 */
package com.fenvinia.player;

import android.content.Context;

public class DefaultPoller extends Poller {

  public DefaultPoller(Context context) {
    super(context);
    setInterval(1000);
  }
}
