package app.cert.handler;

public class AccessMarker {
}
