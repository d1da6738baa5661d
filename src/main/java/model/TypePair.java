/*
 * A plain holder of two type and value pairs, with public fields and no logic.
 */
package model;

import client.ValueType;

/**
 * Two typed int values of a definition; a type stays null until its opcode is read.
 */
public final class TypePair {
	public ValueType firstType;
	public int firstValue;
	public ValueType secondType;
	public int secondValue;
}
