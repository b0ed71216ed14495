/*
 * Lets a chain step turn a possibly null Request into a Response or null; NOOP returns null for
 * every input.
 */
package net;

import java.io.IOException;

import javax.annotation.Nullable;

public interface Transformer {
    @Nullable
    Response transform(@Nullable Request request, Chain chain) throws IOException;

    Transformer NOOP = new Transformer() {
        @Override
        public Response transform(@Nullable Request request, Chain chain) {
            return null;
        }
    };
}
