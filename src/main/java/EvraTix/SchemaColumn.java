package EvraTix;

/**
 * Describes one column for a schema: its text attributes, followed by its flags.
 */
class SchemaColumn {
  String name, dataType, references, xPath, valueFormat, sourceField, esType, serverFormat, arrayType, fieldNames, fieldTypes;
  boolean readOnly, key, analyzed, searchable, flattenedArray, docMetadata;
}
