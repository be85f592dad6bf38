/*
 * Answers every request with status 200 and the one content type and body given at construction,
 * whatever its path or body, so a test can point code at url(path) and get a known reply.
 */
package kr.co.ralreMex;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import standin.LoopbackServer;

/** A loopback server that gives every request the same answer. */
public class Loopback extends LoopbackServer {
    private final String contentType;
    private final byte[] answer;

    public Loopback(String contentType, byte[] answer) throws IOException {
        super(0);
        this.contentType = contentType;
        this.answer = answer;
    }

    public String url(String path) {
        return url() + path;
    }

    @Override
    protected void answer(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, contentType, answer);
    }
}
