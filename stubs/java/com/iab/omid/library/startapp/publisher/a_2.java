// Stand-in for the ad-measurement library's session publisher a_2: receives the state the tasks hand it.
package com.iab.omid.library.startapp.publisher;

public interface a_2 {
    /** A changed state, with its time. */
    void a(String state, long timestamp);

    /** A state forwarded whether or not it changed, with its time. */
    void b(String state, long timestamp);
}
