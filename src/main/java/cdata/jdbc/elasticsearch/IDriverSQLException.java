/*
 * Declares what the driver's SQL exceptions offer: searching error sources, codes and properties,
 * formatting error records, visiting an object, and returning an EngineException.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.EngineException;

public interface IDriverSQLException {
  public boolean containsErrorSource(String errorSource);
  public int getErrorCodeFromSource(String errorSource);
  public boolean containsErrorCode(int errorCode);
  public String findErrorProperty(String errorProperty);
  public String formatErrorRecords();
  
  public void visit(Object obj) throws Exception;
  
  public EngineException unwrap();
}
