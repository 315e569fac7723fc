// Stand-in for the ad-measurement library's session c_2: an id and the publisher that receives its state.
package com.iab.omid.library.startapp.adsession;

import java.util.UUID;

public final class c_2 {
    private final String id = UUID.randomUUID().toString();
    private final com.iab.omid.library.startapp.publisher.a_2 publisher;

    public c_2(com.iab.omid.library.startapp.publisher.a_2 publisher) {
        this.publisher = publisher;
    }

    public String f() {
        return id;
    }

    public com.iab.omid.library.startapp.publisher.a_2 e() {
        return publisher;
    }
}
