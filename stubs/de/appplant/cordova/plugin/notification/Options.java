// Stand-in for the local-notification plug-in's Options: the app only uses it as a holder of hidden-string calls.
package de.appplant.cordova.plugin.notification;

public class Options {
    public static String iiIIIIIIIi(String s) { return s; }
}
