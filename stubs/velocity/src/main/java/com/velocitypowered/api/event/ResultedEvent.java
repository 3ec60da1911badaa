// Stands in for Velocity's ResultedEvent and its results.
package com.velocitypowered.api.event;

public interface ResultedEvent<R extends ResultedEvent.Result> {
    R getResult();

    interface Result {
        boolean isAllowed();
    }

    final class ComponentResult implements Result {
        public static ComponentResult allowed() { return new ComponentResult(); }
        public boolean isAllowed() { return true; }
    }
}
