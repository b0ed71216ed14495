/*
 * Plain data holder for one entry of HdUser's vip list: an id plus an auth type and value, none of
 * them checked, each 0 when unset.
 */
package com.solnero.kit.model;

import androidx.annotation.Keep;

/***
 * vip实体
 */
@Keep
public class HdVip {
    private long id;
    private int auth_type;
    private long auth_value;

    public int getAuth_type() {
        return auth_type;
    }

    public long getAuth_value() {
        return auth_value;
    }

    public long getId() {
        return id;
    }

    public void setAuth_type(int auth_type) {
        this.auth_type = auth_type;
    }

    public void setAuth_value(long auth_value) {
        this.auth_value = auth_value;
    }

    public void setId(long id) {
        this.id = id;
    }
}
