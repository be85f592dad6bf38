/*
 * Checked exception the kftc classes throw, with an optional message.
 */
package com.fennetra.fidolib.kftc;

public class KFTCException extends Exception {

    public KFTCException(){
    }

    public KFTCException(String msg){
        super(msg);
    }
}
