/*
 * Declares invoke, which takes no input and returns an Object.
 */
package app.functional;

import app.lambda.FunctionalBase;

public interface SupplierFunction extends FunctionalBase {
  Object invoke();
}
