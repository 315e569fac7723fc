// Stand-in for the sign-in library's FacebookCallback: onCancel(), onSuccess(result), onError(exception).
package com.facebook;

public interface FacebookCallback<T> {
    void onCancel();

    void onSuccess(T result);

    void onError(FacebookException error);
}
