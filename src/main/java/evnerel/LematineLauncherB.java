package evnerel;

final class LematineLauncherB implements Runnable {
    LematineLauncherB (String[] args) {
        arguments = args;
    }

    /**
     * When run, builds a EvneRel with false and shows it.
     */
    public final void run () {
        new EvneRel (false).setVisible (true);
    }

    private String[] arguments;
}
