/*
 * The classes that Value.getType distinguishes: null, Boolean, and everything else.
 */
package EvraTix;

public enum ValueType { NULL, BOOLEAN, OTHER }
