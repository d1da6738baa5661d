/*
 * The three categories, in ordinal order, that CategoryTable indexes.
 */
package client;

/**
 * The category CategoryTable gives an index.
 */
public enum Category {
   DEFAULT,
   SPECIAL,
   ALTERNATE
}
