/*
 * Combines Invocable and a second parent interface into one type, adding no members.
 */
package app.contracts;

public interface ComponentCallback extends Invocable, z6.c_2 {
}
