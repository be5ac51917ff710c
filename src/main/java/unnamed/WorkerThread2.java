/*
 * Runs Config2's syncData() once on a separate thread; ignores its owner.
 */
package unnamed;

final class WorkerThread2 extends Thread {
    WorkerThread2(Object owner) {
    }

    public void run() {
        Config2.getInstance().syncData();
    }
}
