/*
 * An in-memory HTTP server on a free loopback port that answers the app's shop requests by the
 * last path segment, whatever the host or folder. Each request merges form fields from the query
 * and the body, with the body winning on duplicates. Paths with img, slide or category_icons parts
 * all get one cached 64x64 solid PNG, unknown script names get 404, and the rest go to answer,
 * which reads and changes the account list under the instance lock. Products come from
 * catalog.json on the classpath and go out as JSON, with descriptions and names URL-encoded and
 * each product's category fields and favorite flag added. Account ids are the list size plus one,
 * so after reset they restart at 1.
 */
package com.cyveria.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the shop's PHP server: the account, product and favorite scripts, the search call
 * and the product, slide and category images. It routes on the last path segment (any host, any
 * folder), keeps accounts and favorites in memory and serves the catalog in catalog.json.
 */
public class ShopServer {

    static class Category { String category_id, category_en, category_fr, category_logo; }

    static class Product { int id; String reference, description, units, rayon, price, filename, stock_qty, category_id; }

    static class Catalog { List<Category> categories; List<Product> products; }

    public static class Account {
        public int id;
        public String display_name, shipping_address, mobile_nb, passcode, uuid, is_verified = "0";
        public Set<Integer> favorites = new LinkedHashSet<>();
    }

    private final Gson gson = new Gson();
    private final Catalog catalog;
    private final List<Account> accounts = new ArrayList<>();
    private final HttpServer http;
    private byte[] image;

    public ShopServer() throws IOException {
        catalog = gson.fromJson(new InputStreamReader(ShopServer.class.getResourceAsStream("/catalog.json"), UTF_8), Catalog.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Test hook: forget every account and favorite. */
    public synchronized void reset() {
        accounts.clear();
    }

    /** Test hook: an account as createNewAccount makes it (mobile_nb with 241). */
    public synchronized Account register(String name, String address, String mobile, String passcode) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.display_name = name;
        a.shipping_address = address;
        a.mobile_nb = mobile;
        a.passcode = passcode;
        a.uuid = "uuid-" + a.id;
        accounts.add(a);
        return a;
    }

    public synchronized Account find(String mobile) {
        for (Account a : accounts)
            if (a.mobile_nb.equals(mobile)) return a;
        return null;
    }

    private Account byId(String id) {
        for (Account a : accounts)
            if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        byte[] body;
        String type = "text/html; charset=UTF-8";
        if (path.contains("/img/") || path.contains("_slide/") || path.contains("/category_icons/")) {
            body = image();
            type = "image/png";
        } else {
            String answer = answer(name, p);
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = answer.getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String name, Map<String, String> p) {
        Account a = byId(p.get("user_id"));
        switch (name) {
            case "createNewAccount.php":
                if (find(p.get("mobile_nb")) != null) return "error";
                a = register(p.get("display_name"), p.get("shipping_address"), p.get("mobile_nb"), p.get("passcode"));
                a.uuid = p.get("uuid");
                return gson.toJson(Collections.singletonMap("profile", Collections.singletonList(profile(a))));
            case "isMobileRegistered.php":
                return find(p.get("mobile_nb")) != null ? "FOUND" : "NOT FOUND";
            case "checkLogin.php":
                a = find(p.get("mobile_number"));
                if (a == null || !a.passcode.equals(p.get("passcode"))) return "NOT FOUND";
                Map<String, Object> prof = profile(a);
                prof.put("favorites_count", String.valueOf(a.favorites.size()));
                return gson.toJson(Collections.singletonMap("profile", Collections.singletonList(prof)));
            case "updateDisplayName.php":
                if (a == null) return "error";
                a.display_name = p.get("display_name");
                return "OK";
            case "updateShippingAddress.php":
                if (a == null) return "error";
                a.shipping_address = p.get("shipping_address");
                return "OK";
            case "updateMobileNumber.php":
                Account other = find(p.get("mobile_number"));
                if (other != null && other != a) return "FOUND";
                if (a == null) return "error";
                a.mobile_nb = p.get("mobile_number");
                a.is_verified = "0";
                return "OK";
            case "updatePasscode.php":
                if (a == null) return "error";
                if (!a.passcode.equals(p.get("old_passcode"))) return "INCORRECT";
                a.passcode = p.get("new_passcode");
                return "OK";
            case "addRemoveFavorite.php":
                if (a == null) return "error";
                int id = Integer.parseInt(p.get("product_id"));
                if ("ADD".equals(p.get("action"))) {
                    a.favorites.add(id);
                    return "ADDED:" + a.favorites.size();
                }
                a.favorites.remove(id);
                return "REMOVED:" + a.favorites.size();
            case "getProductsByCategory.php":
                List<Product> list = new ArrayList<>();
                for (Product pr : catalog.products)
                    if ("-1".equals(p.get("category")) || pr.category_id.equals(p.get("category"))) list.add(pr);
                return products(list, a);
            case "getProductsByIds.php":
                list = new ArrayList<>();
                for (String s : p.get("product_ids").split(",")) {
                    Product pr = s.trim().isEmpty() ? null : product(Integer.parseInt(s.trim()));
                    if (pr != null) list.add(pr);
                }
                return products(list, a);
            case "getFavoritesList.php":
                list = new ArrayList<>();
                if (a != null)
                    for (int f : a.favorites) list.add(product(f));
                return products(list, a);
            case "getCategories.php":
                return gson.toJson(Collections.singletonMap("categories", catalog.categories));
            case "search.php":
                List<Map<String, Object>> found = new ArrayList<>();
                String key = p.getOrDefault("key", "").toLowerCase();
                for (Product pr : catalog.products) {
                    if (pr.description.toLowerCase().contains(key) || pr.reference.toLowerCase().contains(key)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", pr.id);
                        m.put("str", URLEncoder.encode(pr.description, UTF_8));
                        m.put("filename", pr.filename);
                        found.add(m);
                    }
                }
                return gson.toJson(found);
        }
        return null;
    }

    private Map<String, Object> profile(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(a.id));
        m.put("display_name", URLEncoder.encode(a.display_name, UTF_8));
        m.put("address", URLEncoder.encode(a.shipping_address, UTF_8));
        m.put("mobile_nb", a.mobile_nb);
        m.put("uuid", a.uuid);
        m.put("is_verified", a.is_verified);
        return m;
    }

    private Product product(int id) {
        for (Product pr : catalog.products)
            if (pr.id == id) return pr;
        return null;
    }

    private String products(List<Product> list, Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Product pr : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", pr.id);
            m.put("reference", pr.reference);
            m.put("description", URLEncoder.encode(pr.description, UTF_8));
            m.put("units", pr.units);
            m.put("rayon", pr.rayon);
            m.put("price", pr.price);
            m.put("filename", pr.filename);
            m.put("stock_qty", pr.stock_qty);
            m.put("is_favorite", a != null && a.favorites.contains(pr.id) ? "1" : "0");
            for (Category c : catalog.categories) {
                if (c.category_id.equals(pr.category_id)) {
                    m.put("category_id", c.category_id);
                    m.put("category_en", c.category_en);
                    m.put("category_fr", c.category_fr);
                    m.put("category_logo", c.category_logo);
                }
            }
            out.add(m);
        }
        return gson.toJson(Collections.singletonMap("products", out));
    }

    private synchronized byte[] image() throws IOException {
        if (image == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x4A90C2);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            image = out.toByteArray();
        }
        return image;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }
}
