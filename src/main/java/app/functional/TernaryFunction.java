/*
 * Declares combine3, which takes three Objects and returns an Object.
 */
package app.functional;

import app.lambda.FunctionalBase;

public interface TernaryFunction extends FunctionalBase {
  Object combine3(Object left, Object middle, Object right);
}
