// Stand-in for the messaging SDK's ad server: answers GET /amoareq with the ad booked for the
// channel, slot and section asked (AdViewController's parameters), or 204 (no fill) when none is.
package standin;

import com.sollarex.sdks.lib.ads.controller.AdViewController;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer extends LoopbackServer {
    private final Map<String, String> booked = new ConcurrentHashMap<>();

    public AdServer(int port) throws IOException {
        super(port);
    }

    /** Books an ad (AdData's reply fields as a JSON text) for one channel, slot and section. */
    public void book(String channel, String slot, String section, String adJson) {
        booked.put(channel + "/" + slot + "/" + section, adJson);
    }

    @Override
    protected void answer(HttpExchange exchange, String body) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String ad = exchange.getRequestURI().getPath().endsWith("/amoareq") ? booked.get(query.get(AdViewController.PARAM_CHANNEL)
                + "/" + query.get(AdViewController.PARAM_SLOT) + "/" + query.get(AdViewController.PARAM_SECTION)) : null;
        if (ad == null)
            send(exchange, 204, "application/json", new byte[0]);
        else
            send(exchange, 200, "application/json", ad.getBytes(StandardCharsets.UTF_8));
    }
}
