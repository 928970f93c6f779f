// Stand-in for the startobj utility library (not available): the server answered errcode != 0.
package com.startobj.util.http;

public class SOServertReturnErrorException extends Exception {

    public SOServertReturnErrorException(String message) {
        super(message);
    }
}
