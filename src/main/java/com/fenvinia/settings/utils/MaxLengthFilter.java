package com.fenvinia.settings.utils;

import android.text.InputFilter;

/**
 * Keeps a text field to at most max characters.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int max) {
        super(max);
    }
}
