/*
 * Abstract DispatcherBase with DelaySupport; its public ConstructorMarker constructor delegates to
 * the private one.
 */
package handler;

import coroutines.DelaySupport;
import coroutines.DispatcherBase;

import internal.ConstructorMarker;

public abstract class ResumableBase extends DispatcherBase implements DelaySupport {
    public ResumableBase(ConstructorMarker marker){
        this();
    }
    private ResumableBase(){
    }
}
