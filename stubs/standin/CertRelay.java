// Stand-in for the certificate relay server: the importing side asks for a 12-digit number
// (import1), the exporting side sends a certificate and key under that number (export1), and the
// importing side then collects them (import2), with the key-management pair when one was sent (SC203);
// an export that carries no certificate is refused. Answers are JSON {code, message, number, cert, key,
// kmCert, kmKey}.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertRelay extends LoopbackServer {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> slots = new ConcurrentHashMap<>();

    public CertRelay(int port) throws IOException {
        super(port);
    }

    @Override
    protected void answer(HttpExchange exchange, String body) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
            String number = request.optString("number");
            String step = exchange.getRequestURI().getPath().substring(1);
            if (step.equals("import1")) {
                number = String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L);
                slots.put(number, new JSONObject());
                answer.put("code", "SC200").put("number", number);
            } else if (!slots.containsKey(number)) {
                answer.put("code", "PT117").put("message", "no such number");
            } else if (step.equals("export1") && !request.has("cert")) {
                answer.put("code", "PT115").put("message", "no certificate sent");
            } else if (step.equals("export1")) {
                slots.put(number, request);
                answer.put("code", "SC202");
            } else if (slots.get(number).has("cert")) {
                JSONObject sent = slots.remove(number);
                answer.put("code", sent.has("kmCert") ? "SC203" : "SC201").put("cert", sent.getString("cert")).put("key", sent.getString("key"))
                        .put("kmCert", sent.opt("kmCert")).put("kmKey", sent.opt("kmKey"));
            } else {
                answer.put("code", "PT115").put("message", "nothing sent yet");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
