/*
 * Declares combine, which takes two Objects and returns an Object.
 */
package app.functional;

import app.lambda.FunctionalBase;

public interface BinaryFunction extends FunctionalBase {
  Object combine(Object left, Object right);
}
