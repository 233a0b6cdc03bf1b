package evnerel;

final class LematineLauncherC implements Runnable {
    LematineLauncherC (String[] args) {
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
