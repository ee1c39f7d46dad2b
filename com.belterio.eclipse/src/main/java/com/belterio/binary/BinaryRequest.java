package com.belterio.binary;

/**
 * A request to the binary; its simple class name names it on the wire.
 *
 * @param <R> what the binary answers
 */
public interface BinaryRequest<R> {

  Class<R> responseClass();
}
