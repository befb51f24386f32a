package task;

/**
 * A piece of work for TaskExecutor.
 */
public abstract class Task {

    protected abstract void run();
}
