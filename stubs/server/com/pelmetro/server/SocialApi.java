// App backend replacement: friends, private letters and notices.
package com.pelmetro.server;

public class SocialApi {

    static void register(Server s) {
    }
}
