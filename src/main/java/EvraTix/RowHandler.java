/*
 * Receives rows one at a time. An exception it throws stops the loop that produces the rows.
 */
package EvraTix;

public interface RowHandler {
  void processRow(RowData row) throws OperationException;
}
