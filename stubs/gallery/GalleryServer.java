// Stand-in for the online gallery server (url_online_gallery), which can't be had here.
// Serves, on localhost port 8080, a page listing the images of one folder and the images
// themselves. Tapping an image logs LOAD_IMAGE_GALLERY::<width>::<height>::<url>; Back logs
// BACK::GALLERY. Start: java stubs/gallery/GalleryServer.java <folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class GalleryServer {

    private static File folder;

    public static void main(String[] args) throws IOException {
        folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", GalleryServer::handle);
        server.start();
        System.out.println("Gallery of " + folder.getAbsolutePath() + " at http://localhost:8080/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (name.isEmpty()) {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>Gallery</title></head><body>"
                    + "<button onclick=\"console.log('BACK::GALLERY')\">Back</button><div>");
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                String[] image = describe(file);
                if (image != null) {
                    page.append("<img style=\"max-width:200px;max-height:200px;margin:4px\" src=\"")
                            .append(URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"))
                            .append("\" onclick=\"console.log('LOAD_IMAGE_GALLERY::").append(image[1])
                            .append("::").append(image[2]).append("::' + this.src)\">");
                }
            }
            send(exchange, "text/html; charset=utf-8", page.append("</div></body></html>").toString()
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, name);
        String[] image = name.contains("/") ? null : describe(file);
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        send(exchange, image[0], Files.readAllBytes(file.toPath()));
    }

    // {content type, width, height} of an image file, read from the file; null for other files
    private static String[] describe(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(input);
            try {
                return new String[]{reader.getOriginatingProvider().getMIMETypes()[0],
                        String.valueOf(reader.getWidth(0)), String.valueOf(reader.getHeight(0))};
            } finally {
                reader.dispose();
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
