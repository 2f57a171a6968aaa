package com.eldenix.app;

/**
 * R class for SPECTER app - contains resource IDs
 * Generated from res/ directory structure
 */
public final class R {
    private R() {}

    // ==================== Colors ====================
    public static final class color {
        private color() {}
        
        public static int primary = 0x7F040009;
        public static int primary_variant = 0x7F04000A;
        public static int secondary = 0x7F04000B;
        public static int surface_dark = 0x7F040015;
        public static int background_dark = 0x7F040004;
        public static int accent_cyan = 0x7F040000;
        public static int accent_purple = 0x7F040001;
        public static int status_green = 0x7F040012;
        public static int status_yellow = 0x7F040014;
        public static int status_red = 0x7F040013;
        public static int status_blue = 0x7F040011;
        public static int text_primary = 0x7F040017;
        public static int text_secondary = 0x7F040018;
        public static int text_tertiary = 0x7F040019;
        
        // Sensor colors
        public static int sensor_emf = 0x7F04000C;
        public static int sensor_temp = 0x7F040010;
        public static int sensor_pressure = 0x7F04000E;
        public static int sensor_humidity = 0x7F04000D;
        public static int sensor_proximity = 0x7F04000F;
        
        public static int surface_variant = 0x7F040016;
    }

    // ==================== Drawables ====================
    public static final class drawable {
        private drawable() {}
        
        public static int ic_launcher_background = 0x7F060007;
        public static int ic_launcher_foreground = 0x7F060008;
    }

    // ==================== Mipmaps ====================
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 0x7F0A0000;
        public static int ic_launcher_round = 0x7F0A0001;
    }

    // ==================== Strings ====================
    public static final class string {
        private string() {}
        
        public static int app_name = 0x7F0B0002;
        
        // Screen labels
        public static int sessions = 0x7F0B005D;
        public static int grid = 0x7F0B0017;
        public static int device = 0x7F0B0014;
        public static int art = 0x7F0B0003;
        public static int stats = 0x7F0B0062;
        public static int chat = 0x7F0B000C;
        public static int settings = 0x7F0B005E;
        public static int analysis = 0x7F0B0000;
        public static int words = 0x7F0B0069;
        public static int context = 0x7F0B0010;
        
        // Common
        public static int loading = 0x7F0B001A;
        public static int error_loading = 0x7F0B0016;
        public static int retry = 0x7F0B0059;
        public static int no_sessions = 0x7F0B0055;
        public static int delete = 0x7F0B0013;
        public static int confirm_delete = 0x7F0B000F;
        public static int cancel = 0x7F0B000B;
        public static int save = 0x7F0B005A;
        public static int server_url = 0x7F0B005C;
    }

    // ==================== Styles ====================
    public static final class style {
        private style() {}
        
        public static int Theme_Specter = 0x7F0C000A;
    }

    // ==================== XML ====================
    public static final class xml {
        private xml() {}
        
        public static int file_paths = 0x7F0E0000;
    }
}
