// Stand-in for GeckoView's GeckoResult (the browser engine is not rebuilt here): a value or an
// exception that arrives once, handed to the listeners given to accept.
package org.mozilla.geckoview;

public class GeckoResult<T> {
    public interface Consumer<T> {
        void accept(T value);
    }

    private boolean done;
    private T value;
    private Throwable exception;
    private Consumer<T> onValue;
    private Consumer<Throwable> onException;

    public void complete(T value) {
        this.value = value;
        finish();
    }

    public void completeExceptionally(Throwable exception) {
        this.exception = exception;
        finish();
    }

    /** Calls back at once when the result is already done, otherwise when it gets done. */
    public void accept(Consumer<T> onValue, Consumer<Throwable> onException) {
        // Keeps only the latest listener pair and calls it inline; GeckoView keeps every listener
        // and calls them through the looper.
        this.onValue = onValue;
        this.onException = onException;
        if (done) dispatch();
    }

    private void finish() {
        done = true;
        dispatch();
    }

    private void dispatch() {
        if (exception != null) {
            if (onException != null) onException.accept(exception);
        } else if (onValue != null) {
            onValue.accept(value);
        }
    }
}
