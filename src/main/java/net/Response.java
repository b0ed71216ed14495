package net;

/**
 * A response that a Transformer returns (only the type is used).
 */
public interface Response {
}
