/*
 * Exercises the export dialog opened from the main screen's export button. Movements seeded into
 * the database are written as an XLS or CSV file in the temporary folder, passed to another app
 * through a chooser, or withheld when no licence is set. Each test reopens the dialog through
 * openExport, which idles the main looper and looks up the shown DialogShare fragment. A last test
 * checks that the dialog is no longer shown after the activity is rebuilt in a new process.
 */
package mic.app.gastosdiarios.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class DialogShareTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;
    private File folder;

    @Before
    public void setUp() {
        controller = Screens.startMain();
        activity = controller.get();
        // Exported files are looked up here under the name the dialog shows, so the tests never
        // build a file name themselves.
        folder = new FileManager(activity).getFolderTemporary();
        // Inserted later date first, so the assertions show that the export lists the movements
        // oldest first.
        addMovement("02/05/2024", "+", 100, "Salary", "May");
        // The detail holds a comma and quotes so the CSV quoting can be checked.
        addMovement("01/05/2024", "-", 12.5, "Food", "lunch, \"tea\"");
    }

    @Test
    public void movementsExportAsXlsThenCsvCellByCell() throws Exception {
        // With a licence, the send button writes the file at once instead of opening the licence
        // dialog.
        new PurchaseManager(activity).setLicense(true);
        View share = openExport();
        File xls = new File(folder, text(share, R.id.textFileName));
        share.findViewById(R.id.buttonSend).performClick();
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // One header row plus the two movements.
        assertEquals(3, sheet.getRows());
        assertEquals("Category", sheet.getCell(3, 0).getContents());
        assertEquals("01/05/2024", sheet.getCell(0, 1).getContents());
        assertEquals("lunch, \"tea\"", sheet.getCell(4, 1).getContents());
        // Columns follow the CSV header, where 5 is Income and 6 is Expense: the 12.5 expense
        // lands in column 6 of row 1, and the 100 income lands in column 5 of row 2.
        assertEquals(12.5, ((NumberCell) sheet.getCell(6, 1)).getValue(), 0);
        assertEquals(100, ((NumberCell) sheet.getCell(5, 2)).getValue(), 0);
        // A copy also appears in the app's external documents folder.
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), xls.getName()).exists());

        share = openExport();
        share.findViewById(R.id.spinnerFormat).performClick();
        // Picks the second format entry; the shown file name then ends in .csv.
        pick(1);
        File csv = new File(folder, text(share, R.id.textFileName));
        assertTrue(csv.getName().endsWith(".csv"));
        share.findViewById(R.id.buttonSend).performClick();
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("Date,Time,Account,Category,Detail,Income,Expense", lines.get(0));
        // The detail is wrapped in quotes because of its comma, and each inner quote is doubled,
        // as CSV requires. Amounts print with one decimal, with 0.0 on the empty side.
        assertEquals("01/05/2024,09:30 am,Cash,Food,\"lunch, \"\"tea\"\"\",0.0,12.5", lines.get(1));
        assertEquals("02/05/2024,09:30 am,Cash,Salary,May,100.0,0.0", lines.get(2));
        // Reopening shows CSV, so the chosen format is remembered between openings.
        assertEquals("CSV", text(openExport(), R.id.spinnerFormat));
    }

    @Test
    public void otherAppsGetTheFileThroughTheChooser() {
        new PurchaseManager(activity).setLicense(true);
        View share = openExport();
        share.findViewById(R.id.spinnerSendTo).performClick();
        // Position 4 of the send-to list is the destination that goes through the system chooser,
        // as the assertions below show.
        pick(4);
        String name = text(share, R.id.textFileName);
        share.findViewById(R.id.buttonSend).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the file travels in it as a content URI from the
        // app's own provider authority.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("mic.app.gastosdiarios.provider", uri.getAuthority());
        // The path ends in the temporary folder plus the shown name, which ties the URI to the
        // file just written.
        assertTrue(uri.getPath().endsWith("/temporary/" + name));
    }

    @Test
    public void unlicensedUserGetsTheLicenceDialogAndNoReward() {
        View share = openExport();
        File xls = new File(folder, text(share, R.id.textFileName));
        share.findViewById(R.id.buttonSend).performClick();
        // Lets the licence dialog finish showing before it is queried.
        shadowOf(Looper.getMainLooper()).idle();
        View watchVideo = ShadowDialog.getLatestDialog().findViewById(R.id.textWatchVideo);
        // The watch-video option is disabled; clicking it anyway must show the not-seen message
        // rather than export anything.
        assertFalse(watchVideo.isEnabled());

        watchVideo.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(activity.getString(R.string.rewarded_not_seen_2), message.getText().toString());
        // With neither a licence nor a reward, no file is written.
        assertFalse(xls.exists());
    }

    @Test
    public void exportDialogRestoredAfterTheProcessDiedCloses() {
        openExport();
        // restoreInNewProcess rebuilds the activity from its saved state, and afterwards no
        // DialogShare may be shown.
        assertNull(Screens.shown(Screens.restoreInNewProcess(controller), DialogShare.class));
    }

    /**
     * Clicks export and idles the looper so the fragment transaction commits, then returns the
     * DialogShare root view. Each call opens the dialog anew.
     */
    private View openExport() {
        activity.findViewById(R.id.buttonExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.shown(activity, DialogShare.class).requireView();
    }

    private void pick(int position) {
        // The menu a spinner click opens is the latest dialog and holds a listView;
        // performItemClick selects the given row.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(null, position, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Inserts a movement row directly. date_idx is the date rewritten as yyyyMMdd, so 02/05/2024
     * gives 20240502.
     */
    private void addMovement(String date, String sign, double amount, String category, String detail) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("date_idx", date.substring(6) + date.substring(3, 5) + date.substring(0, 2));
        values.put("time", "09:30 am");
        values.put("account", "Cash");
        values.put("category", category);
        values.put("detail", detail);
        values.put("sign", sign);
        values.put("amount", amount);
        new Database(activity).getWritableDatabase().insert("table_movements", null, values);
    }
}
