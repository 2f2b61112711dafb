/*
 * Subclasses implement tryAllocate, which answers with a boolean, and freeSlots, which returns an
 * array.
 */
package app.flow;

public abstract class SlotAllocator {
    public abstract c7.e_2[] freeSlots(Object obj);

    public abstract boolean tryAllocate(Object obj);
}
