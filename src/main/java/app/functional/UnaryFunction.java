/*
 * Declares apply, which takes one Object and returns an Object.
 */
package app.functional;

import app.lambda.FunctionalBase;

public interface UnaryFunction extends FunctionalBase {
  Object apply(Object source);
}
