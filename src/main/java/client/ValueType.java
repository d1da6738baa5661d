/*
 * Says how a definition reads its int value: directly, or through a varp or varbit id.
 */
package client;

/**
 * How a definition's int value is meant: the value itself, or the id of a varp or varbit that
 * holds it. VALUES is indexed by the type byte of the definition data.
 */
public enum ValueType {
   CONSTANT,
   VARP,
   VARBIT;

   /**
    * Cached once because values() makes a new array on every call. A type byte above 2 is out of
    * range here.
    */
   public static final ValueType[] VALUES = values();
}
