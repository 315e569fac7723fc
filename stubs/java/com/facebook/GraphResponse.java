// Stand-in for the sign-in library's GraphResponse: the answer's JSON goes to the callback on its own.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
