package com.dortedex.lib.remoteaccess.proxy;

public class ForwardException extends Exception {
    private static final long serialVersionUID = 8322155205321396679L;

    public ForwardException(String msg) {
        super(msg);
    }
}
