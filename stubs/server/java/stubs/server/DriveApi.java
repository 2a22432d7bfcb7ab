package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Google Drive v3 API (https://www.googleapis.com/drive/v3/files and
 * https://www.googleapis.com/upload/drive/v3/files, called by DriveV3): each account's files and
 * folders kept in memory. files.list with q (name =, mimeType =, 'id' in parents, trashed =),
 * orderBy and fields; files.create with metadata only or a multipart upload; files.get
 * with alt=media. Tokens come from {@link #issueToken} (Google's token service, played by the
 * test); any other is refused with 401.
 */
public final class DriveApi {

    private static final Map<String, String> EMAILS = new LinkedHashMap<>();
    private static final Map<String, Map<String, Map<String, Object>>> FILES = new LinkedHashMap<>();
    private static final Map<String, byte[]> CONTENT = new LinkedHashMap<>();
    private static int nextId = 1;
    private static long lastTime;

    private DriveApi() {
    }

    static void register() {
        StubServer.handle("www.googleapis.com", "/drive/v3/files", DriveApi::serve);
        StubServer.handle("www.googleapis.com", "/upload/drive/v3/files", DriveApi::serve);
    }

    /** The access token of the account with this e-mail, the same each time it is asked for. */
    public static synchronized String issueToken(String email) {
        for (Map.Entry<String, String> e : EMAILS.entrySet())
            if (e.getValue().equals(email))
                return e.getKey();
        String token = "ya29.stub-" + (EMAILS.size() + 1) + "-" + Integer.toHexString(email.hashCode());
        EMAILS.put(token, email);
        FILES.put(token, new LinkedHashMap<>());
        return token;
    }

    /** The bytes of the account's newest file with this name; null when there is none. */
    public static synchronized byte[] media(String token, String name) {
        byte[] media = null;
        for (Map<String, Object> file : FILES.get(token).values())
            if (Json.str(file, "name").equals(name))
                media = CONTENT.get(file.get("id"));
        return media;
    }

    private static synchronized StubServer.Reply serve(StubServer.Req req) {
        String authorization = String.valueOf(req.header("Authorization"));
        Map<String, Map<String, Object>> files = FILES.get(authorization.replaceFirst("^Bearer ", ""));
        if (files == null)
            return error(401, "Request had invalid authentication credentials.");

        boolean upload = req.path.startsWith("/upload/");
        String rest = req.path.substring(upload ? "/upload/drive/v3/files".length() : "/drive/v3/files".length());
        String fields = req.query.get("fields");

        if (req.method.equals("POST") && rest.isEmpty())
            return create(files, req, upload, fields);
        if (req.method.equals("GET") && rest.isEmpty())
            return list(files, req.query.get("q"), req.query.get("orderBy"), fields);
        if (req.method.equals("GET") && rest.startsWith("/")) {
            Map<String, Object> file = files.get(rest.substring(1));
            if (file == null)
                return error(404, "File not found: " + rest.substring(1) + ".");
            if ("media".equals(req.query.get("alt")))
                return new StubServer.Reply(200, "application/octet-stream", CONTENT.getOrDefault(file.get("id"), new byte[0]));
            return StubServer.Reply.json(select(file, fields));
        }
        return error(400, "Unsupported request: " + req.method + " " + req.path);
    }

    private static StubServer.Reply create(Map<String, Map<String, Object>> files, StubServer.Req req, boolean upload, String fields) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        byte[] content = null;
        String type = String.valueOf(req.header("Content-Type"));
        String uploadType = String.valueOf(req.query.get("uploadType"));

        if (!upload) {
            metadata = req.json();
        } else if (uploadType.equals("multipart")) {
            List<byte[][]> parts = type.startsWith("multipart/related") ? req.parts() : null;
            if (parts == null)
                return error(400, "Multipart upload needs multipart/related with a boundary.");
            if (parts.size() != 2)
                return error(400, "Multipart upload needs a metadata part and a media part.");
            metadata = Json.map(Json.parse(new String(parts.get(0)[1], StandardCharsets.UTF_8)));
            content = parts.get(1)[1];
        } else {
            // Only uploadType=multipart is taken here; the Drive API also accepts media and
            // resumable uploads, which this stub refuses with 400.
            return error(400, "Invalid uploadType: " + uploadType);
        }

        for (Object parent : Json.list(metadata.get("parents")))
            if (!files.containsKey(String.valueOf(parent)))
                return error(404, "File not found: " + parent + ".");

        String id = "stub" + (nextId++);
        Map<String, Object> file = Json.obj("kind", "drive#file", "id", id,
                "name", metadata.containsKey("name") ? Json.str(metadata, "name") : "Untitled",
                "mimeType", metadata.containsKey("mimeType") ? Json.str(metadata, "mimeType") : "application/octet-stream",
                "parents", new ArrayList<>(Json.list(metadata.get("parents"))),
                "trashed", false,
                "modifiedTime", iso(lastTime = Math.max(System.currentTimeMillis(), lastTime + 1)),
                "size", String.valueOf(content == null ? 0 : content.length));
        files.put(id, file);
        if (content != null)
            CONTENT.put(id, content);
        return StubServer.Reply.json(select(file, fields));
    }

    /**
     * All matching files come back in one reply: pageSize and pageToken are ignored and no
     * nextPageToken is sent, unlike the Drive API, which pages long lists.
     */
    private static StubServer.Reply list(Map<String, Map<String, Object>> files, String q, String orderBy, String fields) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> file : files.values()) {
            boolean match = true;
            if (q != null && !q.trim().isEmpty()) {
                // Only clauses joined by and are read; the Drive API's or, not, parentheses,
                // contains and other fields make this stub answer 400 Invalid Value even where the
                // real service would accept the query.
                for (String clause : q.split("\\s+and\\s+")) {
                    Boolean result = matches(file, clause.trim());
                    if (result == null)
                        return error(400, "Invalid Value: q");
                    match &= result;
                }
            }
            if (match)
                found.add(file);
        }

        if (orderBy != null) {
            List<String> keys = Arrays.asList(orderBy.split(","));
            for (int k = keys.size() - 1; k >= 0; k--) {
                String[] key = keys.get(k).trim().split("\\s+");
                Comparator<Map<String, Object>> order = Comparator.comparing(f -> Json.str(f, key[0]));
                found.sort(key.length > 1 && key[1].equals("desc") ? order.reversed() : order);
            }
        }

        // fields=files(a,b) keeps only those fields of each file
        String fileFields = null;
        if (fields != null) {
            Matcher m = Pattern.compile("files\\(([^)]*)\\)").matcher(fields);
            fileFields = m.find() ? m.group(1) : null;
        }
        List<Object> answer = new ArrayList<>();
        for (Map<String, Object> file : found)
            answer.add(select(file, fileFields));
        return StubServer.Reply.json(Json.obj("kind", "drive#fileList", "files", answer));
    }

    /** One q clause against a file: true or false, or null for a clause this stand-in can't read. */
    private static Boolean matches(Map<String, Object> file, String clause) {
        Matcher m = Pattern.compile("(name|mimeType)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'").matcher(clause);
        if (m.matches()) {
            boolean equal = Json.str(file, m.group(1)).equals(m.group(3).replaceAll("\\\\(.)", "$1"));
            return m.group(2).equals("=") == equal;
        }
        m = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(clause);
        if (m.matches())
            return Json.list(file.get("parents")).contains(m.group(1));
        m = Pattern.compile("trashed\\s*=\\s*(true|false)").matcher(clause);
        if (m.matches())
            return String.valueOf(file.get("trashed")).equals(m.group(1));
        return null;
    }

    /** The file with only the listed fields; the API's default set when none are listed. */
    private static Map<String, Object> select(Map<String, Object> file, String fields) {
        String list = fields == null || fields.isEmpty() ? "kind,id,name,mimeType" : fields;
        Map<String, Object> selected = new LinkedHashMap<>();
        for (String field : list.split(","))
            if (file.containsKey(field.trim()))
                selected.put(field.trim(), file.get(field.trim()));
        return selected;
    }

    private static StubServer.Reply error(int status, String message) {
        return StubServer.Reply.json(status, Json.obj("error", Json.obj("code", status, "message", message)));
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
