/*
 * A single int value that an implementing type exposes.
 */
package client;

/**
 * Something that carries one int value.
 */
public interface HasValue {
   int value();
}
