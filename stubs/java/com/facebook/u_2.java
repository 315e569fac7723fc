// Stand-in for the sign-in library's response u_2: the answer's JSON goes to the callback on its own.
package com.facebook;

public final class u_2 {
    u_2() {
    }
}
