// Stand-in for the sign-in library's callback i_2: cancel a(), success b(result), error c(exception).
package com.facebook;

public interface i_2<T> {
    void a();

    void b(T result);

    void c(k_2 error);
}
