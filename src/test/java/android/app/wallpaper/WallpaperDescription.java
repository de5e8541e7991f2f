package android.app.wallpaper;

/** Empty: Robolectric's WallpaperManager shadow names this class, which this android-all lacks. */
public class WallpaperDescription {
}
