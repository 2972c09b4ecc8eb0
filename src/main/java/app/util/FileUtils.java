/*
 * Deletes a directory tree depth first. deleteDirectory passes each child to deleteRecursively,
 * which calls back into deleteDirectory for subdirectories, then removes the now empty directory.
 * A failing child does not stop the loop: the last IOException is rethrown after every child was
 * tried, and sneakyThrow lets it leave deleteDirectory without a throws clause.
 */
package app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {
    public static void deleteDirectory(File dir) {
        try {
            // A missing directory is a no-op rather than an error.
            if (!dir.exists()) return;
            if (!dir.isDirectory()) throw new IllegalArgumentException(dir + " is not a directory");
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error.
            if (files == null) throw new IOException("Failed to list contents of " + dir);

            IOException exception = null;
            for (File file : files) {
                try {
                    deleteRecursively(file);
                } catch (IOException ioe) {
                    // Only the last failure is kept. A nested deleteDirectory rethrows its
                    // IOException unchecked, but at runtime it is still an IOException, so this
                    // catch collects it too.
                    exception = ioe;
                }
            }

            if (exception != null) throw exception;
            if (!dir.delete()) {
                throw new IOException("Unable to delete directory " + dir + ".");
            }
        } catch (IOException e) {
            // The RuntimeException return type lets this be written as a throw; the original
            // IOException is what actually leaves the method.
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    public static void deleteRecursively(File f) throws IOException {
        if (f.isDirectory()) {
            deleteDirectory(f);
        } else {
            // A missing plain file is an error here, unlike a missing directory passed to
            // deleteDirectory.
            if (!f.exists()) {
                throw new FileNotFoundException("File does not exist: " + f);
            }
            if (!f.delete()) {
                throw new IOException("Unable to delete file: " + f);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
