package EvraTix;

public enum ValueType { NULL, BOOLEAN, NUMBER, STRING, OTHER }
