package unnamed;

/**
 * Where an observable runs or delivers its values.
 */
public class Scheduler {

    final rx.Scheduler scheduler;

    Scheduler(rx.Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
