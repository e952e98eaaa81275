// Stand-in for the Fragmentation library's global setup: keeps the stack view mode and debug flag.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static final int BUBBLE = 1;
    private static Fragmentation instance;
    /**
     * Mode and debug are stored here but never read, so no stack-view bubble appears, unlike the
     * library in debug mode.
     */
    private final int mode;
    private final boolean debug;

    private Fragmentation(FragmentationBuilder builder) {
        mode = builder.mode;
        debug = builder.debug;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private int mode;
        private boolean debug;

        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Fragmentation install() {
            instance = new Fragmentation(this);
            return instance;
        }
    }
}
