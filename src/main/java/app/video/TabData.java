package app.video;

/**
 * The tabs the server may send for the home screen.
 */
public class TabData {

    public static class Data {

        public static class TabItem {
            /**
             * Matched against the default page keys to pick the fragment.
             */
            public String key;
            public String title;
        }
    }
}
