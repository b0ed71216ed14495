package net;

/**
 * A request that a Transformer receives (only the type is used).
 */
public interface Request {
}
