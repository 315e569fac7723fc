// Stand-in for the sign-in library's CallbackManager: the sign-in here opens no other activity, so no result is its.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Whether the result belonged to a sign-in. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
