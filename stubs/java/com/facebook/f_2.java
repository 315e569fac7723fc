// Stand-in for the sign-in library's callback manager f_2: the sign-in here opens no other activity, so no result is its.
package com.facebook;

import android.content.Intent;

public interface f_2 {
    /** Whether the result belonged to a sign-in. */
    boolean a(int requestCode, int resultCode, Intent data);

    final class a_2 {
        private a_2() {
        }

        public static f_2 a() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
