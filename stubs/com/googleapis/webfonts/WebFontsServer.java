package com.googleapis.webfonts;

import com.google.android.gms.fonts.FontsProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the Google Fonts web catalogue (the Web Fonts Developer API). A small HTTP server
 * on this machine that answers every GET with the catalogue of the fonts the font provider
 * stand-in serves: {"items":[{"family":...}, ...]}, one item per font file. The app reads the
 * catalogue URL from the system property "webfonts.url"; start() sets it to this server.
 */
public class WebFontsServer {
    public static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = catalogue().getBytes("UTF-8");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("webfonts.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/webfonts/v1/webfonts?sort=alpha");
    }

    static String catalogue() throws JSONException {
        JSONArray items = new JSONArray();
        for (File font : FontsProvider.listFonts()) {
            items.put(new JSONObject().put("family", FontsProvider.familyOf(font)));
        }
        return new JSONObject().put("items", items).toString();
    }
}
