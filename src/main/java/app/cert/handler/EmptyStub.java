package app.cert.handler;

public class EmptyStub {
}
