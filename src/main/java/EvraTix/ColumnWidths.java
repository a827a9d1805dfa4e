/*
 * Holds one integer for each text attribute of SchemaColumn, under the same field names.
 */
package EvraTix;

class ColumnWidths {
  int name, dataType, references, xPath, valueFormat, sourceField, esType, serverFormat, arrayType, fieldNames, fieldTypes;
}
