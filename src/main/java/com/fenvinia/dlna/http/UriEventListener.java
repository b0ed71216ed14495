/*
 * Callbacks that each receive a URI and an integer client type.
 */
package com.fenvinia.dlna.http;

import android.net.Uri;

public interface UriEventListener {

  boolean shouldHandle(Uri uri, int clientType);

  void onUriEvent(Uri uri, int clientType);
}
