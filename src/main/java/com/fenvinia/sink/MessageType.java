/*
 * Sixteen message kinds: none, seven keys, heartbeat, error and six more.
 */
package com.fenvinia.sink;

public enum MessageType {
    non,
    left_key,
    right_key,
    up_key,
    down_key,
    ok_key,
    menu_key,
    esc_key,
    heartbeat,
    error,
    connect,
    cancel,
    close,
    accept,
    refuse,
    busy
}
