/*
 * A unit of work run against an OperationContext, with getInfo returning text about it.
 */
package EvraTix;

public interface Operation {
  void execute(OperationContext context) throws OperationException;

  String getInfo();
}
