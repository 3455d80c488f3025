// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

/** Answers one RequestClassName; registered with {@link StubServer#register}. */
@FunctionalInterface
public interface Handler {
    ClientResponse handle(ClientRequest req, Warehouse wh);
}
