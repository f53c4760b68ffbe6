package com.hk1949.server;

/**
 * Answers one route. Returns the envelope (Reply.ok / Reply.fail / Reply.page), any other JSON
 * value, or Reply.Raw for a picture or page. Throwing ApiException answers with its error code.
 */
public interface Handler {
    Object handle(Request req) throws Exception;
}
