// Stand-in for the Hyphenate chat SDK (com.hyphenate): told when the in-process chat service
// connects (after a login) or loses the connection.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
