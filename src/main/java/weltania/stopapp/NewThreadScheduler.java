package weltania.stopapp;

import java.util.concurrent.ThreadFactory;

public final class NewThreadScheduler extends Scheduler {

    public static final NamedThreadFactory DEFAULT_FACTORY;

    static {
        // Thread priority comes from the system property rx2.newthread-priority, defaulting to
        // normal, and is clamped to 1..10. For example, 15 becomes 10 and 0 becomes 1.
        DEFAULT_FACTORY = new NamedThreadFactory("RxNewThreadScheduler", Math.max(1, Math.min(10,
                Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY))));
    }

    public final ThreadFactory threadFactory;

    public NewThreadScheduler() {
        this(DEFAULT_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Worker createWorker() {
        return new NewThreadWorker(threadFactory);
    }

}
