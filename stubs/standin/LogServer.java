// Stand-in for the analytics agent's log endpoint: keeps each trace it receives (the "parameters"
// form field, JSON text) and answers 200.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer extends LoopbackServer {
    public final List<String> traces = new CopyOnWriteArrayList<>();

    public LogServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void answer(HttpExchange exchange, String body) throws IOException {
        traces.add(fields(body).get("parameters"));
        send(exchange, 200, "text/plain", "OK".getBytes());
    }
}
