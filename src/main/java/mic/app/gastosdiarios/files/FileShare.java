/*
 * Turns report data into a spreadsheet file to share. Each setter clears table and fills it row by
 * row through addRow. getFileName then picks the format and builds the name, createFile writes
 * table as an XLS workbook through jxl or as CSV, and saveTempFile copies the result into the
 * documents folder. The fields format, fileName and isFileToExport carry state between these
 * calls. For the date suffix and the chosen format to apply, setFile must come before getFileName,
 * and getFileName before createFile.
 */
package mic.app.gastosdiarios.files;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelExport;

/**
 * Holds one table (title lines, the rows handed in, then one row per record) and writes it to the
 * temporary folder as an XLS workbook or a CSV file. Rows are written in the order they are handed
 * in; the order arguments only tell how the caller sorted them.
 */
public class FileShare {

    private static final String TAG = "FILE_SHARE";

    private final Context context;
    private final File folderTemporary;
    /**
     * Rows may differ in length. After addRow no cell is null, which the writers rely on when they
     * call toString.
     */
    private final List<Object[]> table = new ArrayList<>();
    private final String name;
    /**
     * Used when createFile runs without an earlier call to getFileName.
     */
    private String format = "XLS";
    /**
     * Null until a name is built; once set, getFileTemporary keeps returning the same name.
     */
    private String fileName;
    private boolean isFileToExport;

    public FileShare(Context context) {
        this.context = context;
        this.folderTemporary = new FileManager(context).getFolderTemporary();
        this.name = context.getString(R.string.app_name);
    }

    /*
     * The setters: each one replaces the table.
     */
    public void setFileExcelAgendaDetail1(String today, Cursor cursor) {
        newTable(new String[]{today}, null);
        // The header row is the cursor's own column names.
        addRow((Object[]) cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            // Integer and float columns are read as doubles so that XLS writes them as numbers;
            // CSV then shows an integer 3 as 3.0. Null columns come back null from getString and
            // end up as empty cells.
            for (int i = 0; i < row.length; i++)
                row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT || cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
                        ? cursor.getDouble(i) : cursor.getString(i);
            addRow(row);
        }
    }

    public void setFileExcelAgendaDetail2(String agenda, List<String[]> rows, List<ModelExport> list) {
        newTable(new String[]{agenda}, rows);
        for (ModelExport e : list)
            addRow(e.getDate(), e.getAccount(), e.getCategory(), e.getDetail(), e.getIncome(), e.getExpense());
    }

    public void setFileExcelFromAgenda(int parentId, int order, List<String[]> rows, List<ModelExport> list) {
        newTable(new String[0], rows);
        for (ModelExport e : list)
            addRow(e.getConcept(), e.getAmount());
    }

    /**
     * The movements are written in the cursor's order: date, time, account, category, detail,
     * and the amount under income or expense by its sign.
     */
    public void setFileExcelFromMovementList(Cursor cursor, int order, int orderBy) {
        newTable(new String[0], null);
        addRow(context.getString(R.string.export_date), context.getString(R.string.export_time),
                context.getString(R.string.export_account), context.getString(R.string.export_category),
                context.getString(R.string.export_detail), context.getString(R.string.export_income),
                context.getString(R.string.export_expense));
        // Reading starts from the cursor's current position, so a fresh cursor gives all of its
        // rows.
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws when the cursor lacks any of the seven columns read
            // here, so the query must select all of them.
            double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            // Any sign other than "+", null included, counts as expense: an amount of 25 with sign
            // "-" gives income 0.0 and expense 25.0.
            boolean isIncome = "+".equals(cursor.getString(cursor.getColumnIndexOrThrow("sign")));
            addRow(cursor.getString(cursor.getColumnIndexOrThrow("date")),
                    cursor.getString(cursor.getColumnIndexOrThrow("time")),
                    cursor.getString(cursor.getColumnIndexOrThrow("account")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category")),
                    cursor.getString(cursor.getColumnIndexOrThrow("detail")),
                    isIncome ? amount : 0.0, isIncome ? 0.0 : amount);
        }
    }

    public void setFileExcelFromReportByCategory(String title, String subtitle, List<String[]> rows, List<ModelExport> list) {
        newTable(new String[]{title, subtitle}, rows);
        for (ModelExport e : list)
            addRow(e.getConcept(), e.getCategory(), e.getAmount());
    }

    public void setFileExcelFromReportByDate(String title, String subtitle, int order, List<String[]> rows, List<ModelExport> list) {
        newTable(new String[]{title, subtitle}, rows);
        // A row with no concept falls back to its date.
        for (ModelExport e : list)
            addRow(e.getConcept() != null ? e.getConcept() : e.getDate(), e.getIncome(), e.getExpense());
    }

    public void setFileExcelFromTrends(String title, String subtitle, List<String[]> rows, List<ModelExport> list) {
        newTable(new String[]{title, subtitle}, rows);
        for (ModelExport e : list)
            addRow((double) e.getPeriod(), e.getIncome(), e.getExpense(), e.getBalance());
    }

    private void newTable(String[] titles, List<String[]> rows) {
        // Clearing first is what makes each setter start a new table.
        table.clear();
        // Each title takes a one-cell row, and the given rows follow unchanged; a null list adds
        // none.
        for (String title : titles) addRow(title);
        if (rows != null) for (String[] row : rows) addRow((Object[]) row);
    }

    /**
     * Numbers stay numbers; a date becomes its text; a missing value an empty cell.
     */
    private void addRow(Object... cells) {
        Object[] row = new Object[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Dates use a 12-hour clock with AM or PM, so 14:05 is written as 02:05 PM.
            if (cells[i] instanceof Date)
                row[i] = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format((Date) cells[i]);
            else row[i] = cells[i] == null ? "" : cells[i];
        }
        table.add(row);
    }

    /**
     * A file to export carries the day's date in its name.
     */
    public void setFile(boolean isFileToExport) {
        this.isFileToExport = isFileToExport;
    }

    public String getFileName(String format) {
        this.format = format;
        // The current day becomes part of the name only when setFile(true) was called beforehand.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The extension is the lower-cased format, so "CSV" gives a name ending in .csv.
        fileName = name + (isFileToExport ? "_" + date : "") + "." + format.toLowerCase(Locale.US);
        return fileName;
    }

    public File getFileTemporary() {
        // Falls back to a name built with the current format when getFileName was never called.
        return new File(folderTemporary, fileName == null ? getFileName(format) : fileName);
    }

    public void createFile() {
        File file = getFileTemporary();
        Log.i(TAG, "createFile(): " + file);
        try {
            // Only the exact text "CSV" selects the CSV writer; every other format value gets an
            // XLS workbook.
            if (format.equals("CSV")) writeCsv(file);
            else writeXls(file);
        } catch (IOException | WriteException e) {
            // Errors are only logged, so the caller is not told, and the file may be missing or
            // incomplete.
            Log.e(TAG, "createFile(): " + e.getMessage());
        }
    }

    private void writeXls(File file) throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(name, 0);
        for (int r = 0; r < table.size(); r++) {
            Object[] row = table.get(r);
            for (int c = 0; c < row.length; c++) {
                // jxl takes the column before the row. Double cells become numbers, and everything
                // else becomes a text label.
                if (row[c] instanceof Double) sheet.addCell(new Number(c, r, (Double) row[c]));
                else sheet.addCell(new Label(c, r, row[c].toString()));
            }
        }
        // write puts the data out, and close finishes and releases the file.
        workbook.write();
        workbook.close();
    }

    /**
     * Cells are separated by commas; a cell holding a comma, a quote or a line break is quoted.
     */
    private void writeCsv(File file) throws IOException {
        // The file is written as UTF-8, and try-with-resources closes it even when a write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Object[] row : table) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < row.length; c++) {
                    String text = row[c].toString();
                    // Quotes inside a cell are doubled: He said "hi" becomes "He said ""hi""" once
                    // the outer quotes are added.
                    if (text.contains(",") || text.contains("\"") || text.contains("\n"))
                        text = "\"" + text.replace("\"", "\"\"") + "\"";
                    line.append(c > 0 ? "," : "").append(text);
                }
                // Each line ends with CR LF.
                writer.write(line.append("\r\n").toString());
            }
        }
    }

    /**
     * Keeps a copy of the file in the app's documents folder on the device.
     */
    public void saveTempFile() {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // The copy has the same name as the temporary file and replaces any earlier copy with that
        // name.
        File target = new File(folder, getFileTemporary().getName());
        try {
            Files.copy(getFileTemporary().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The toast shows the full path of the copy.
            Toast.makeText(context, context.getString(R.string.export_file_saved) + " " + target, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // A failed copy shows no toast and is only logged.
            Log.e(TAG, "saveTempFile(): " + e.getMessage());
        }
    }
}
