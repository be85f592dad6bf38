// Stand-in for the Cordova camera plug-in's FileHelper: the app only uses it as a holder of hidden-string calls.
package org.apache.cordova.camera;

public class FileHelper {
    public static String iiIIIIIIIi(String s) { return s; }
}
