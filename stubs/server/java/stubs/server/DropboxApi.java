package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the Dropbox API v2 (https://api.dropboxapi.com/2/... and
 * https://content.dropboxapi.com/2/..., called through the Dropbox SDK by DropboxV2):
 * users/get_current_account, files/list_folder, files/get_metadata, files/upload,
 * files/download and files/delete_v2 over a folder of files per access token, with paths matched
 * without regard to case as Dropbox does. Tokens come from {@link #issueToken} (the OAuth flow's
 * part, played by the test). An unknown token is refused as invalid_access_token (401), a
 * malformed one with the API's 400 text.
 */
public final class DropboxApi {

    private static final Map<String, String> EMAILS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static File root;

    private DropboxApi() {
    }

    static void register() {
        StubServer.handle("api.dropboxapi.com", "/2/", DropboxApi::serve);
        StubServer.handle("content.dropboxapi.com", "/2/", DropboxApi::serve);
    }

    /** A new access token for the account with this e-mail, as the OAuth flow hands it out. */
    public static synchronized String issueToken(String email) {
        StringBuilder token = new StringBuilder("sl.");
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int k = 0; k < 40; k++)
            token.append(chars.charAt(RANDOM.nextInt(chars.length())));
        EMAILS.put(token.toString(), email);
        return token.toString();
    }

    /** The folder that holds the files of this token's account. */
    public static synchronized File folder(String token) {
        if (root == null) {
            try {
                root = Files.createTempDirectory("stub-dropbox").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        File folder = new File(root, token);
        folder.mkdirs();
        return folder;
    }

    private static synchronized StubServer.Reply serve(StubServer.Req req) throws IOException {
        String function = req.path.substring("/2/".length());
        String authorization = String.valueOf(req.header("Authorization"));
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        if (token.isEmpty())
            return StubServer.Reply.text(400, "Error in call to API function \"" + function
                    + "\": Invalid authorization value in HTTP header \"Authorization\": \"" + authorization
                    + "\".  Expecting \"Bearer <oauth2-access-token>\".");
        if (!token.matches("[A-Za-z0-9._\\-]+"))
            return StubServer.Reply.text(400, "Error in call to API function \"" + function
                    + "\": The given OAuth 2 access token is malformed.");
        String email = EMAILS.get(token);
        if (email == null)
            return error(401, "invalid_access_token", Json.obj(".tag", "invalid_access_token"));

        File home = folder(token);
        // Upload and download take their argument in a header, the others in the body
        String arg = req.header("Dropbox-API-Arg");
        Map<String, Object> in = arg != null ? Json.map(Json.parse(arg)) : req.text().trim().startsWith("{") ? req.json() : new LinkedHashMap<>();
        String path = Json.str(in, "path");

        switch (function) {
            case "users/get_current_account":
                return StubServer.Reply.json(account(email));

            // Lists only the folder's direct children: the recursive and limit arguments are
            // ignored and has_more is always false. Dropbox can list recursively and page results
            // through files/list_folder/continue, which this stub answers as an unknown function.
            case "files/list_folder": {
                File folder = find(home, path);
                if (folder == null || !folder.isDirectory())
                    return notFound("path");
                List<Object> entries = new ArrayList<>();
                File[] files = folder.listFiles();
                Arrays.sort(files);
                for (File file : files)
                    entries.add(metadata(home, file));
                return StubServer.Reply.json(Json.obj("entries", entries, "cursor", "cursor-" + entries.size(), "has_more", false));
            }

            // An empty path finds the account folder itself and answers its metadata, while
            // Dropbox refuses get_metadata for the root folder.
            case "files/get_metadata": {
                File file = find(home, path);
                return file == null ? notFound("path") : StubServer.Reply.json(metadata(home, file));
            }

            // The mode, autorename and client_modified arguments are ignored, so an existing file
            // is always overwritten. In Dropbox's default add mode an existing file is not
            // overwritten, and Dropbox keeps a client_modified that the caller sends.
            case "files/upload": {
                File file = make(home, path);
                Files.write(file.toPath(), req.body);
                return StubServer.Reply.json(metadata(home, file));
            }

            case "files/download": {
                File file = find(home, path);
                if (file == null || !file.isFile())
                    return notFound("path");
                return new StubServer.Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()))
                        .header("Dropbox-API-Result", Json.write(metadata(home, file)));
            }

            case "files/delete_v2": {
                File file = find(home, path);
                if (file == null)
                    return notFound("path_lookup");
                Map<String, Object> metadata = metadata(home, file);
                delete(file);
                return StubServer.Reply.json(Json.obj("metadata", metadata));
            }

            default:
                return StubServer.Reply.text(400, "Unknown API function: \"" + function + "\"");
        }
    }

    /** The file or folder at a Dropbox path, each part matched without regard to case; null when missing. */
    private static File find(File home, String path) {
        File file = home;
        for (String part : path.split("/")) {
            if (part.isEmpty())
                continue;
            File match = null;
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null)
                for (File child : children)
                    if (child.getName().equalsIgnoreCase(part))
                        match = child;
            if (match == null)
                return null;
            file = match;
        }
        return file;
    }

    /** The file at a Dropbox path, making the folders on the way; an existing one keeps its case. */
    private static File make(File home, String path) {
        File file = home;
        String[] parts = path.split("/");
        for (int k = 0; k < parts.length; k++) {
            if (parts[k].isEmpty())
                continue;
            File existing = find(file, parts[k]);
            file = existing != null ? existing : new File(file, parts[k]);
            if (k < parts.length - 1)
                file.mkdirs();
        }
        return file;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    private static Map<String, Object> metadata(File home, File file) {
        String display = file.getAbsolutePath().substring(home.getAbsolutePath().length()).replace(File.separatorChar, '/');
        Map<String, Object> metadata = Json.obj(".tag", file.isDirectory() ? "folder" : "file",
                "name", file.getName(),
                "path_lower", display.toLowerCase(Locale.ROOT),
                "path_display", display,
                "id", "id:" + hex(display.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).substring(0, 22));
        // File metadata here carries no content_hash, which Dropbox includes for files.
        if (file.isFile()) {
            String modified = iso(file.lastModified());
            metadata.put("client_modified", modified);
            metadata.put("server_modified", modified);
            metadata.put("rev", String.format("%015x", file.lastModified()));
            metadata.put("size", file.length());
        }
        return metadata;
    }

    private static Map<String, Object> account(String email) {
        String name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        return Json.obj("account_id", "dbid:" + hex(email.getBytes(StandardCharsets.UTF_8)).substring(0, 35),
                "name", Json.obj("given_name", name, "surname", "", "familiar_name", name,
                        "display_name", name, "abbreviated_name", name.substring(0, 1).toUpperCase(Locale.ROOT)),
                "email", email,
                "email_verified", true,
                "disabled", false,
                "locale", "en",
                "referral_link", "https://www.dropbox.com/referrals/" + name,
                "is_paired", false,
                "account_type", Json.obj(".tag", "basic"),
                "root_info", Json.obj(".tag", "user", "root_namespace_id", "1", "home_namespace_id", "1"));
    }

    private static StubServer.Reply notFound(String tag) {
        return error(409, tag + "/not_found/", Json.obj(".tag", tag, tag, Json.obj(".tag", "not_found")));
    }

    private static StubServer.Reply error(int status, String summary, Map<String, Object> error) {
        return StubServer.Reply.json(status, Json.obj("error_summary", summary, "error", error));
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The SHA-256 of the data in hex: the stand-in's stable account and file ids. */
    private static String hex(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
