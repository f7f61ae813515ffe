package base.app.util;

/** Stand-in for the theme SDK's settings: holds the debug flag. */
public class SettingsConfig {

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
