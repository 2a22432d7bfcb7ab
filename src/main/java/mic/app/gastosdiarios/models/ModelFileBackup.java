/*
 * Describes a backup entry built from a local File, using its name and last-modified stamp, or
 * from supplied name, date, format and id values, or from an id with a creation date and app.
 * Fields a constructor does not set stay null.
 */
package mic.app.gastosdiarios.models;

import java.io.File;
import java.sql.Date;
import java.sql.Time;

public class ModelFileBackup {

    private File file;
    private String fileName;
    private String fileDate;
    private String fileTime;
    private String fileFormat;
    private String fileId;

    private String idBackup;
    private String dateCreated;
    private String appCreated;

    public ModelFileBackup(File file, String format) {
        // java.sql.Date and Time print the same timestamp as yyyy-mm-dd and hh:mm:ss in the
        // default time zone, which splits it into fileDate and fileTime.
        Date date = new Date(file.lastModified());
        Time time = new Time(file.lastModified());
        this.file = file;
        fileName = file.getName();
        fileDate = date.toString();
        fileTime = time.toString();
        fileFormat = format;
    }

    public ModelFileBackup(String fileName, String date, String format, int idBackup) {
        this.fileName = fileName;
        fileDate = date;
        // The non-file constructors have no time, so fileTime is an empty string rather than null.
        fileTime = "";
        fileFormat = format;
        // The int id is stored as its decimal string, so getIdBackup returns a string whether this
        // constructor or the three-string one was used.
        this.idBackup = String.valueOf(idBackup);
    }

    public ModelFileBackup(String fileName, String date, String format, String fileId) {
        this.fileName = fileName;
        fileDate = date;
        fileTime = "";
        fileFormat = format;
        this.fileId = fileId;
    }

    public ModelFileBackup(String idBackup, String dateCreated, String appCreated) {
        this.idBackup = idBackup;
        this.dateCreated = dateCreated;
        this.appCreated = appCreated;
    }

    public String getAppCreated() {
        return appCreated;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public File getFile() {
        return file;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getIdBackup() {
        return idBackup;
    }

}
