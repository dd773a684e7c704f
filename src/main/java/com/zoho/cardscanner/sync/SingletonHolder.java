/*
 * Builds one instance lazily from a creator that takes an argument, using double-checked locking
 * on a volatile field.
 */
package com.zoho.cardscanner.sync;

import kotlin.jvm.functions.Function1;

public abstract class SingletonHolder<T, A> {

    private Function1<? super A, ? extends T> creator;

    @SuppressWarnings("all")
    private volatile T instance;

    public SingletonHolder(Function1<? super A, ? extends T> creator) {
        this.creator = creator;
    }

    public final T getInstance(A arg) {
        T result = instance;
        if (result != null) {
            return result;
        } else {
            synchronized (this) {
                result = instance;
                if (result == null) {

                    result = this.creator.invoke(arg);
                    this.instance = result;
                    // Drops the creator once it has been used; later calls return the stored
                    // instance and ignore their argument.
                    this.creator = null;
                }

                return result;
            }
        }
    }
}
