/*
 * Stand-in for the servers the app talks to (store, contents, share upload, feedback, terms, WeChat
 * and Weibo user info), which can't be had here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * One server on 127.0.0.1 answers the paths of all those servers; the app reaches it when the
 * system property milo.server is "http://127.0.0.1:&lt;port&gt;". It reads stubs/server/data/ and
 * keeps what it receives (uploads, feedback) in stubs/server/store/.
 * <pre>
 * GET  /v2/api/store/version/os/android/lang/{lang}  {"version":N} (data/version.txt)
 * GET  /v2/api/store/list/os/android/lang/{lang}     store list XML of data/themes/* (theme.properties)
 * GET  /contents/android/v2/package/{id}/info.xml    the theme's combos (with triggers) and contents
 * GET  /contents/android/v2/package/{id}.zip         the theme folder, {id}/... at the zip's root
 * GET  /contents/android/v2/package/{id}/{file}      a file of the theme folder (thumbnails)
 * GET  /contents/android/v2/package/{id}/{cb|xx}/{item}/{file}   a file of an item folder of the theme
 * GET  /v2/api/limited/os/android/lang/{lang}        {"contents":[{uuid,type,thumb,zip,triggers}]} of data/limited/*
 * GET  /v2/api/limited/item/{item}.zip | /{item}/{file}   a limited item folder zipped, or one of its files
 * GET  /v2/api/campaign/os/android/lang/{lang}       {"campaigns":[{platform,image}]}, one per data/campaign/{platform}.png
 * GET  /sns/oauth2/access_token?code=, /sns/userinfo?access_token=   WeChat: {access_token,openid}, then {nickname,headimgurl}
 * GET  /2/users/show.json?uid=                       Weibo: {screen_name,profile_image_url}
 * GET  /avatar/{id}.png                              the user's picture, in a colour of their own
 * GET  /api/store/list.php                           v1 packages of data/v1/* as a JSON array
 * GET  /api/store/thumb/{pkg}/{file}, /api/store/archive/{pkg}/{pkg}.zip   v1 thumbnail; v1 zip (item folders at root)
 * GET  /api/s3/check.php?name=                       {"uploaded":true|false}
 * POST /api/s3/upload.php (multipart file, thumbnail, title...) {"url":".../api/s3/player.php?url={name}"}; 409 when uploaded before
 * GET  /api/s3/player.php?url={name}                 the uploaded file
 * GET  /api/s3/thumbnail/{file}                      the thumbnail uploaded with it, under the name it came with
 * POST /api/sns/receiver.php (package, password, subject, message)   appends to store/feedback.txt; 400 without a message
 * GET  /api/agreement/agreement.html                 the terms page
 * </pre>
 */
public class LocalServer implements HttpHandler {

    private static HttpServer server;

    private final File data = new File("stubs/server/data");
    private final File store = new File("stubs/server/store");

    /** Starts the server on 127.0.0.1 (port 0: any free one) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new LocalServer());
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("http://127.0.0.1:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange, exchange.getRequestURI().getPath(), "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
        exchange.close();
    }

    private void route(HttpExchange exchange, String path, String base) throws IOException {
        String packages = "/contents/android/v2/package/";
        if (path.startsWith("/v2/api/store/version/")) {
            json(exchange, 200, "{\"version\":" + read(new File(data, "version.txt")).trim() + "}");
        } else if (path.startsWith("/v2/api/store/list/")) {
            StringBuilder xml = new StringBuilder("<store thumbHost=\"" + base + packages + "\">");
            for (File theme : folders(new File(data, "themes"))) {
                Properties p = properties(new File(theme, "theme.properties"));
                xml.append("<theme id=\"").append(x(theme.getName())).append("\" title=\"").append(x(p.getProperty("name")))
                        .append("\" description=\"").append(x(p.getProperty("description"))).append("\" bigThumb=\"")
                        .append(x(p.getProperty("bigThumb"))).append("\" info=\"").append(base + packages + theme.getName() + "/info.xml")
                        .append("\" download=\"").append(base + packages + theme.getName() + ".zip").append("\"/>");
            }
            send(exchange, 200, "text/xml", (xml + "</store>").getBytes("UTF-8"));
        } else if (path.startsWith(packages)) {
            String[] parts = path.substring(packages.length()).split("/");
            File theme = new File(data, "themes/" + parts[0].replace(".zip", ""));
            if (parts.length == 1) {
                zip(exchange, theme, theme.getName() + "/");
            } else if (parts[1].equals("info.xml")) {
                Properties p = properties(new File(theme, "theme.properties"));
                StringBuilder xml = new StringBuilder("<package id=\"" + x(theme.getName()) + "\">");
                for (String combo : list(p.getProperty("combos"))) {
                    xml.append("<combo name=\"").append(x(combo)).append("\">");
                    for (String trigger : list(properties(new File(theme, combo + "/info.properties")).getProperty("triggers"))) {
                        xml.append("<trigger>").append(x(trigger)).append("</trigger>");
                    }
                    xml.append("</combo>");
                }
                for (String content : list(p.getProperty("contents"))) {
                    xml.append("<content name=\"").append(x(content)).append("\"/>");
                }
                send(exchange, 200, "text/xml", (xml + "</package>").getBytes("UTF-8"));
            } else {
                file(exchange, parts.length == 2 ? new File(theme, parts[1]) : new File(theme, parts[2] + "/" + parts[3]));
            }
        } else if (path.startsWith("/v2/api/limited/os/")) {
            StringBuilder json = new StringBuilder();
            for (File item : folders(new File(data, "limited"))) {
                Properties p = properties(new File(item, "info.properties"));
                String url = base + "/v2/api/limited/item/" + item.getName();
                json.append(json.length() == 0 ? "" : ",").append("{\"uuid\":").append(q(item.getName()))
                        .append(",\"type\":").append(q("combo".equals(p.getProperty("type")) ? "combo_item" : "single_item"))
                        .append(",\"thumb\":").append(q(url + "/" + item.getName().split("\\.")[0] + "_t.png"))
                        .append(",\"zip\":").append(q(url + ".zip")).append(",\"triggers\":[");
                String[] triggers = list(p.getProperty("triggers"));
                for (int i = 0; i < triggers.length; i++) {
                    json.append(i == 0 ? "" : ",").append(q(triggers[i]));
                }
                json.append("]}");
            }
            json(exchange, 200, "{\"contents\":[" + json + "]}");
        } else if (path.startsWith("/v2/api/limited/item/")) {
            String name = path.substring("/v2/api/limited/item/".length());
            if (name.endsWith(".zip")) {
                name = name.substring(0, name.length() - 4);
                zip(exchange, new File(data, "limited/" + name), name + "/");
            } else {
                file(exchange, new File(data, "limited/" + name));
            }
        } else if (path.startsWith("/v2/api/campaign/os/")) {
            StringBuilder json = new StringBuilder();
            for (String image : names(new File(data, "campaign"))) {
                json.append(json.length() == 0 ? "" : ",").append("{\"platform\":").append(q(image.replace(".png", "")))
                        .append(",\"image\":").append(q(base + "/v2/api/campaign/" + image)).append("}");
            }
            json(exchange, 200, "{\"campaigns\":[" + json + "]}");
        } else if (path.startsWith("/v2/api/campaign/")) {
            file(exchange, new File(data, "campaign/" + path.substring("/v2/api/campaign/".length())));
        } else if (path.equals("/sns/oauth2/access_token")) {
            // WeChat's sign-in: the code names the user (openid), whom the token then stands for.
            String openid = "o" + Integer.toHexString(query(exchange.getRequestURI().getRawQuery()).get("code").hashCode());
            // WeChat's real access_token call also needs appid, secret and grant_type, and answers
            // an unknown or reused code with an errcode. This stub reads only code, so any code
            // signs in and the same code always gives the same openid. Its reply carries no
            // refresh_token or scope. A request without a code throws in hashCode, and handle
            // turns that into a 500.
            json(exchange, 200, "{\"access_token\":" + q(openid + "." + System.nanoTime()) + ",\"expires_in\":7200,\"openid\":" + q(openid) + "}");
        } else if (path.equals("/sns/userinfo") || path.equals("/2/users/show.json")) {
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            boolean wx = path.equals("/sns/userinfo");
            // WeChat's /sns/userinfo takes access_token plus openid and rejects a token it did not
            // issue or that has expired. Here openid is ignored, no token expires, and the user is
            // whatever comes before the first dot of the token. Weibo's users/show.json also
            // requires an access_token, which this stub never reads, so uid alone picks the user.
            // Both answers keep only the few fields shown, with a nickname built from the id.
            String id = wx ? params.get("access_token").split("\\.")[0] : params.get("uid");
            json(exchange, 200, (wx ? "{\"openid\":" + q(id) + ",\"nickname\":" + q("WeChat " + id) + ",\"headimgurl\":"
                    : "{\"id\":" + q(id) + ",\"screen_name\":" + q("Weibo " + id) + ",\"profile_image_url\":") + q(base + "/avatar/" + id + ".png") + "}");
        } else if (path.startsWith("/avatar/")) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[32 * 32];
            Arrays.fill(pixels, path.hashCode());
            image.setRGB(0, 0, 32, 32, pixels, 0, 32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (path.equals("/api/store/list.php")) {
            StringBuilder json = new StringBuilder();
            for (File pkg : folders(new File(data, "v1"))) {
                Properties p = properties(new File(pkg, "package.properties"));
                json.append(json.length() == 0 ? "" : ",").append("{\"packageName\":").append(q(pkg.getName()))
                        .append(",\"themeName\":").append(q(p.getProperty("name")))
                        .append(",\"itemCount\":").append(folders(pkg).length)
                        .append(",\"bigThumbnail\":").append(q(p.getProperty("bigThumb")))
                        .append(",\"archive\":").append(q(pkg.getName() + ".zip")).append("}");
            }
            json(exchange, 200, "[" + json + "]");
        } else if (path.startsWith("/api/store/thumb/")) {
            file(exchange, new File(data, "v1/" + path.substring("/api/store/thumb/".length())));
        } else if (path.startsWith("/api/store/archive/")) {
            File pkg = new File(data, "v1/" + path.substring("/api/store/archive/".length()).split("/")[0]);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (File item : folders(pkg)) {
                addToZip(zip, item, item.getName() + "/");
            }
            zip.close();
            send(exchange, 200, "application/zip", bytes.toByteArray());
        } else if (path.equals("/api/s3/check.php")) {
            String name = query(exchange.getRequestURI().getRawQuery()).get("name");
            json(exchange, 200, "{\"uploaded\":" + new File(store, "uploads/" + name).exists() + "}");
        } else if (path.equals("/api/s3/upload.php")) {
            upload(exchange, base);
        } else if (path.equals("/api/s3/player.php")) {
            file(exchange, new File(store, "uploads/" + query(exchange.getRequestURI().getRawQuery()).get("url")));
        } else if (path.startsWith("/api/s3/thumbnail/")) {
            file(exchange, new File(store, "thumbnails/" + path.substring("/api/s3/thumbnail/".length())));
        } else if (path.equals("/api/sns/receiver.php")) {
            Map<String, String> form = query(read(exchange.getRequestBody()));
            String message = form.get("message");
            if (message == null || message.isEmpty()) {
                json(exchange, 400, "{\"error\":\"no message\"}");
                return;
            }
            store.mkdirs();
            OutputStream out = new FileOutputStream(new File(store, "feedback.txt"), true);
            out.write(("--- " + form.get("subject") + " (" + form.get("package") + ")\n" + message + "\n").getBytes("UTF-8"));
            out.close();
            json(exchange, 200, "{\"result\":\"ok\"}");
        } else if (path.equals("/api/agreement/agreement.html")) {
            file(exchange, new File(data, "agreement.html"));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** Keeps the multipart "file" under its own name, with the other fields beside it, and a "thumbnail" under its own in thumbnails/. */
    private void upload(HttpExchange exchange, String base) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("ISO-8859-1");
        byte[] body = readBytes(exchange.getRequestBody());
        Properties fields = new Properties();
        String fileName = null;
        byte[] content = null;
        Map<String, byte[]> thumbnail = new HashMap<>();
        for (int start = indexOf(body, boundary, 0); ; ) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headerStart);
            String header = new String(body, headerStart, headerEnd - headerStart, "UTF-8");
            byte[] value = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = header.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals("thumbnail")) {
                thumbnail.put(header.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), value);
            } else if (header.contains("filename=\"")) {
                fileName = header.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                content = value;
            } else {
                fields.setProperty(name, new String(value, "UTF-8"));
            }
            start = next;
        }
        File uploads = new File(store, "uploads");
        uploads.mkdirs();
        if (fileName == null) {
            json(exchange, 400, "{\"error\":\"no file\"}");
        } else if (new File(uploads, fileName).exists()) {
            json(exchange, 409, "{\"error\":\"already uploaded\"}");
        } else {
            Files.write(new File(uploads, fileName).toPath(), content);
            OutputStream out = new FileOutputStream(new File(uploads, fileName + ".properties"));
            fields.store(out, null);
            out.close();
            for (Map.Entry<String, byte[]> thumb : thumbnail.entrySet()) {
                new File(store, "thumbnails").mkdirs();
                Files.write(new File(store, "thumbnails/" + thumb.getKey()).toPath(), thumb.getValue());
            }
            json(exchange, 200, "{\"url\":" + q(base + "/api/s3/player.php?url=" + fileName) + "}");
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private void zip(HttpExchange exchange, File folder, String prefix) throws IOException {
        if (!folder.isDirectory()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, folder, prefix);
        zip.close();
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        for (String name : names(folder)) {
            File file = new File(folder, name);
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + name));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String[] names(File folder) {
        String[] names = folder.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static File[] folders(File folder) {
        File[] folders = folder.listFiles(File::isDirectory);
        folders = folders == null ? new File[0] : folders;
        Arrays.sort(folders);
        return folders;
    }

    private static String[] list(String commaList) {
        return commaList == null || commaList.trim().isEmpty() ? new String[0] : commaList.trim().split("\\s*,\\s*");
    }

    private static Properties properties(File file) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        properties.load(new InputStreamReader(in, "UTF-8"));
        in.close();
        return properties;
    }

    private static Map<String, String> query(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** XML attribute/text escape. */
    private static String x(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** JSON string. */
    private static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
