package app.common;

/**
 * The screenshot folder in use and who is told about new screenshots.
 */
public class AppData {
    public static String screenshotDir;
    public static ScreenshotListener screenshotListener;

    public interface ScreenshotListener {
        void onScreenshotSaved(String path);
    }
}
