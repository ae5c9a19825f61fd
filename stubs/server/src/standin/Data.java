/*
 * Stand-in server (see StandInServer): its data, read from the plain files in data/. A table is a
 * tab-separated file whose first line names the columns; empty lines and lines starting with # are skipped.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    public final Path dir;

    Data(Path dir) {
        this.dir = dir;
    }

    /** The rows of data/name, each a map from column name to text ("" where a row is short). */
    public List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (columns == null) {
                columns = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) row.put(columns[i], i < cells.length ? cells[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    /** A file under data/files, or null when the path would leave that folder. */
    public Path file(String relative) {
        Path files = dir.resolve("files").normalize();
        Path file = files.resolve(relative.replaceFirst("^/+", "")).normalize();
        return file.startsWith(files) ? file : null;
    }
}
