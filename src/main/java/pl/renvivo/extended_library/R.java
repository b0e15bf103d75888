package pl.renvivo.extended_library;

public final class R {
    public static final class attr {
        public static final int font=0x7f010056;
    }
    public static final class drawable {
        public static final int big_no_pic=0x7f020058;
        public static final int ic_action_search=0x7f0200a7;
        public static final int ic_launcher=0x7f0200a8;
    }
    public static final class string {
        public static final int app_name=0x7f07003e;
        public static final int cache_folder_base=0x7f070044;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b003b;
        public static final int AppTheme=0x7f0b003c;
    }
    public static final class styleable {
        /** Attributes that can be used with a FontTextView.
           <p>Includes the following attributes:</p>
           <table><colgroup align="left" /><colgroup align="left" /><tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FontTextView_font pl.renvivo.extended_library:font}</code></td><td></td></tr>
           </table>
           @see #FontTextView_font
         */
        public static final int[] FontTextView={
            0x7f010056
        };
        /**
          <p>This symbol is the offset where the {@link pl.renvivo.extended_library.R.attr#font}
          attribute's value can be found in the {@link #FontTextView} array.
         */
        public static final int FontTextView_font = 0;
    }
}
