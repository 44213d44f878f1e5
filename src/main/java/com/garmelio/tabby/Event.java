package com.garmelio.tabby;

/**
 * State of a request that a screen observes: Loading while it runs, then Success with the data or
 * Error.
 */
public abstract class Event<T> {

    public static class Loading<T> extends Event<T> {
    }

    public static class Success<T> extends Event<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public static class Error<T> extends Event<T> {
    }
}
