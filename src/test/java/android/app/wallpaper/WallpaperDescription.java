package android.app.wallpaper;

/**
 * There for Robolectric only: its WallpaperManager shadow names this SDK-36 class, which SDK 35
 * lacks, so any use of WallpaperManager fails without it.
 */
public class WallpaperDescription {
}
