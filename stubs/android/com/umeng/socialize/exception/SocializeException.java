// Stand-in for Umeng social (com.umeng.socialize): SocializeException, handed to UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}
