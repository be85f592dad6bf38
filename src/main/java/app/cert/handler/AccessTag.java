package app.cert.handler;

public class AccessTag {
}
