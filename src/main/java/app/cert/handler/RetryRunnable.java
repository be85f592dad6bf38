package app.cert.handler;

/**
 * 보안 점검 재시도
 */
public class RetryRunnable implements Runnable {
    public final SecurityCheckTask owner;

    public RetryRunnable(SecurityCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new SecurityCheckTask(owner.activity, null).execute();
    }
}
