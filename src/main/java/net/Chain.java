package net;

/**
 * The chain a Transformer runs in (only the type is used).
 */
public interface Chain {
}
