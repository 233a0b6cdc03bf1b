package evnerel;

final class LematineLauncherA implements Runnable {
    LematineLauncherA (String[] args) {
        arguments = args;
    }

    /**
     * When run, builds a EvneRel with true and shows it.
     */
    public final void run () {
        new EvneRel (true).setVisible (true);
    }

    private String[] arguments;
}
