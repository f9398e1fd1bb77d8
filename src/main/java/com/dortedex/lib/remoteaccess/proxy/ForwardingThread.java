package com.dortedex.lib.remoteaccess.proxy;

/**
 * Base for both forwarding directions. The id is the parent ClientThread's id, shared by both
 * threads for their log names.
 */
abstract class ForwardingThread extends Thread {

    private final ClientThread parent;
    private final long id;

    /**
     * Constructor of the forwarding thread class. Instance specific information are not provided here.
     *
     * @param parent <code>ClientThread</code>
     */
    ForwardingThread(ClientThread parent) {
        this.parent = parent;
        this.id = parent.getId();
    }

    ClientThread getParent() {
        return parent;
    }

    long getThreadId() {
        return id;
    }
}
