/*
 * A Poller that also remembers one id. isTracked is true only for a nonzero id equal to it, so an
 * id of 0 never counts as tracked.
 */
package com.fenvinia.player;

import android.content.Context;

public class TrackedPoller extends Poller {

  private int trackedId = 0;

  public TrackedPoller(Context context) {
    super(context);
  }

  public boolean isTracked(int id) {
    if (id != 0 && id == trackedId) {
      return true;
    } else {
      return false;
    }
  }

  public void setTrackedId(int id) {
    this.trackedId = id;
  }
}
