package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the backup server (https://server.example/gastos-diarios-backend/request_backups.php,
 * called by RequestBackups): users, their backups and each backup's records kept in memory, so that
 * what one call stores the next one finds.
 */
public final class BackupServer {

    private static final Map<String, Map<String, Object>> USERS = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> BACKUPS = new LinkedHashMap<>();
    private static final Map<String, Object> RECORDS = new LinkedHashMap<>();
    private static int nextId = 1;

    private BackupServer() {
    }

    static void register() {
        StubServer.handle("server.example", "/gastos-diarios-backend/request_backups.php", BackupServer::serve);
    }

    private static synchronized StubServer.Reply serve(StubServer.Req req) {
        Map<String, Object> in = req.json();
        String function = String.valueOf(req.query.get("function"));
        switch (function) {
            case "search_user": {
                List<Object> found = new ArrayList<>();
                Map<String, Object> user = userByEmail(Json.str(in, "email"));
                if (user != null)
                    found.add(user);
                return answer(true, "", "content", found);
            }
            case "insert_user": {
                String email = Json.str(in, "email");
                if (email.isEmpty())
                    return answer(false, "email required");
                if (userByEmail(email) != null)
                    return answer(false, "user already exists: " + email);
                String id = String.valueOf(nextId++);
                Map<String, Object> user = new LinkedHashMap<>(in);
                user.put("id_user", id);
                USERS.put(id, user);
                return answer(true, "user inserted", "id_user", id);
            }
            case "insert_backup": {
                String idUser = Json.str(in, "id_user");
                if (!USERS.containsKey(idUser))
                    return answer(false, "user not found: " + idUser);
                String id = String.valueOf(nextId++);
                Map<String, Object> backup = Json.obj("id_backup", id, "id_user", idUser,
                        "date_creation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                        "created_in", Json.str(in, "created_in"), "automatic", Json.str(in, "automatic"),
                        "message", Json.str(in, "message"));
                BACKUPS.put(id, backup);
                return answer(true, "backup inserted", "id_backup", id);
            }
            case "insert_all_records": {
                String idBackup = Json.str(in, "id_backup");
                if (!BACKUPS.containsKey(idBackup))
                    return answer(false, "backup not found: " + idBackup);
                if (!(in.get("content") instanceof Map))
                    return answer(false, "no records");
                RECORDS.put(idBackup, in.get("content"));
                return answer(true, "records inserted");
            }
            case "get_backups_from_user": {
                Map<String, Object> user = userByEmail(Json.str(in, "email"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> backup : BACKUPS.values()) {
                    if (user != null && backup.get("id_user").equals(user.get("id_user")))
                        list.add(backup);
                }
                return answer(true, "", "content", list);
            }
            case "get_all_records": {
                String idBackup = Json.str(in, "id_backup");
                if (!RECORDS.containsKey(idBackup))
                    return answer(false, "backup not found: " + idBackup);
                return answer(true, "", "content", RECORDS.get(idBackup));
            }
            case "delete_backups": {
                int deleted = 0;
                for (Object id : Json.list(in.get("content"))) {
                    RECORDS.remove(String.valueOf(id));
                    if (BACKUPS.remove(String.valueOf(id)) != null)
                        deleted++;
                }
                return answer(true, deleted + " backups deleted", "deleted", deleted);
            }
            default:
                return answer(false, "unknown function: " + function);
        }
    }

    /** How many backups hold their records (read by tests). */
    public static synchronized int backupsWithRecords() {
        return RECORDS.size();
    }

    private static Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> user : USERS.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(Json.str(user, "email")))
                return user;
        }
        return null;
    }

    private static StubServer.Reply answer(boolean success, String message, Object... more) {
        Map<String, Object> out = Json.obj("success", success, "message", message);
        out.putAll(Json.obj(more));
        return StubServer.Reply.json(out);
    }
}
