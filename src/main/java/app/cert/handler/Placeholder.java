package app.cert.handler;

public class Placeholder {
}
