// App backend replacement: collections of travels, events and destinations (table "collections").
package com.pelmetro.server;

public class CollectionApi {

    static void register(Server s) {
    }
}
