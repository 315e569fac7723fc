// Stand-in for the sign-in library's error type k_2.
package com.facebook;

public class k_2 extends RuntimeException {
    public k_2(String message) {
        super(message);
    }
}
