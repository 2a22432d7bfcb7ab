package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the mail server (https://backend.example/gastos-diarios-backend/request_email.php,
 * called by RequestMail): takes the JSON password mail or the multipart mail with a file, writes
 * each message to mail-N.txt ("field: value" lines) and its file to mail-N-name in the outbox
 * folder, and answers status 1. A message without an address is refused (status 0).
 */
public final class MailServer {

    private static File outbox;
    private static int count;

    private MailServer() {
    }

    static void register() {
        StubServer.handle("backend.example", "/gastos-diarios-backend/request_email.php", MailServer::serve);
    }

    /** The folder the stand-in writes the messages it accepts to. */
    public static synchronized File outbox() {
        if (outbox == null) {
            try {
                outbox = Files.createTempDirectory("stub-outbox").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return outbox;
    }

    private static synchronized StubServer.Reply serve(StubServer.Req req) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String fileName = null;
        byte[] file = null;
        if (String.valueOf(req.header("Content-Type")).startsWith("multipart/form-data")) {
            List<byte[][]> parts = req.parts();
            if (parts == null)
                return StubServer.Reply.text(400, "multipart without boundary");
            for (byte[][] part : parts) {
                String head = new String(part[0], StandardCharsets.UTF_8);
                String name = param(head, "name");
                String partFile = param(head, "filename");
                if (partFile != null) {
                    fileName = new File(partFile).getName();
                    file = part[1];
                } else if (name != null) {
                    fields.put(name, new String(part[1], StandardCharsets.UTF_8));
                }
            }
        } else {
            for (Map.Entry<String, Object> e : req.json().entrySet())
                fields.put(e.getKey(), String.valueOf(e.getValue()));
        }
        String email = fields.getOrDefault("email", "");
        if (!email.contains("@"))
            return StubServer.Reply.json(Json.obj("status", 0, "message", "no address"));
        String name = "mail-" + (++count);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet())
            text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        if (file != null) {
            text.append("file: ").append(fileName).append('\n');
            Files.write(new File(outbox(), name + "-" + fileName).toPath(), file);
        }
        Files.write(new File(outbox(), name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return StubServer.Reply.json(Json.obj("status", 1, "message", "sent to " + email));
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
