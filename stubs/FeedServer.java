// Stand-in for the more-apps feed's server, which cannot be had here. It serves, on this machine, a
// feed in the shape that StartAppActivity reads ({"bestframe": [{app_name, app_links, app_icon}]})
// at ConnectionUtils.jsonUrl, and a plain placeholder icon (a solid square) for each entry.
// Start it with: java stubs/FeedServer.java [port]   (default 8642)

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

public class FeedServer {

    static final String[] NAMES = {"Sky Frame", "Star Blur", "Night Text", "Lunar Collage", "Crescent Sticker",
            "Eclipse Filter", "Orbit Cam", "Tide Mirror", "Comet Trail", "Dusk Cutout"};

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        String base = "http://localhost:" + port;
        StringBuilder feed = new StringBuilder("{\"bestframe\": [");
        for (int i = 0; i < NAMES.length; i++) {
            feed.append(i == 0 ? "" : ",").append("\n  {\"app_name\": \"").append(NAMES[i])
                    .append("\", \"app_links\": \"market://details?id=com.example.app").append(i)
                    .append("\", \"app_icon\": \"").append(base).append("/icon/").append(i).append(".png\"}");
        }
        byte[] body = feed.append("\n]}\n").toString().getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/apps.json", exchange -> send(exchange, "application/json", body));
        server.createContext("/icon/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceAll("\\D", "");
            int index = name.isEmpty() ? 0 : Integer.parseInt(name);
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = icon.createGraphics();
            g.setColor(Color.getHSBColor(index / (float) NAMES.length, 0.6f, 0.9f));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            send(exchange, "image/png", png.toByteArray());
        });
        server.start();
        System.out.println("feed at " + base + "/apps.json");
    }

    static void send(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
