package thumbnail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records of finished thumbnails, one ThumbnailTask.toRecordString() line each in the record file,
 * read back when the cache is created. Tasks run on worker threads, so every access is
 * synchronized.
 */
public class RecordCache {

    private final String recordFilePath;
    private final List<ThumbnailTask> records = new ArrayList<ThumbnailTask>();

    public RecordCache(String recordFilePath) {
        this.recordFilePath = recordFilePath;
        // The records are loaded in the constructor, so findRecord sees the whole file from the
        // first call.
        load();
    }

    private void load() {
        File file = new File(recordFilePath);
        // No record file yet means an empty cache, not an error.
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // name, width, height, size, cachePath; -1 keeps an empty cachePath
                String[] fields = line.split(";;", -1);
                // Lines with another field count are skipped; a blank line, for example, splits
                // into one empty field.
                if (fields.length != 5) {
                    continue;
                }
                // A line the ThumbnailTask constructor rejects is logged and skipped, so one bad
                // record does not stop the load.
                try {
                    records.add(new ThumbnailTask(fields[0], fields[1], fields[2], fields[3], fields[4]));
                } catch (NumberFormatException e) {
                    LogUtil.log("RecordCache", "bad record: " + line);
                }
            }
        } catch (IOException e) {
            // An I/O error keeps the records read up to that point.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the record with the same name, width and height as the task, or null.
     */
    public synchronized ThumbnailTask findRecord(ThumbnailTask task) {
        // The first match wins; addRecord does not check for duplicates, so with two equal records
        // the earlier one is returned.
        for (ThumbnailTask record : records) {
            // Size and cachePath take no part in the match.
            if (record.getName().equals(task.getName())
                    && record.getWidth() == task.getWidth()
                    && record.getHeight() == task.getHeight()) {
                return record;
            }
        }
        return null;
    }

    /**
     * Keeps the finished task and appends its record line to the record file.
     */
    public synchronized void addRecord(ThumbnailTask task) {
        // Kept in memory before the write, so if the write fails this run still finds the record
        // but the next load does not.
        records.add(task);

        File file = new File(recordFilePath);
        File parent = file.getParentFile();
        // A missing folder that mkdirs cannot create surfaces as the FileWriter's IOException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileWriter writer = null;
        try {
            // Append mode keeps the earlier records; each call adds one line.
            writer = new FileWriter(file, true);
            // One record per line, the format load() splits on ";;".
            writer.write(task.toRecordString() + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
