/*
 * Declares no members of its own; only extends FunctionalBase.
 */
package app.functional;

import app.lambda.FunctionalBase;

public interface QueueConsumer extends FunctionalBase {}
