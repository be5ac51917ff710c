package unnamed;

import java.util.Vector;

/**
 * Runs messages on one worker thread in the order they were sent, offering each one to every
 * registered handler. Messages sent before start() wait in the queue.
 */
public final class MessageDispatcher implements Runnable {
    private static final Vector handlers = new Vector();
    private static final Vector queue = new Vector();
    private static Thread worker;

    private MessageDispatcher() {
    }

    public static void register(BaseHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.addElement(handler);
        }
    }

    public static synchronized void start() {
        if (worker == null) {
            worker = new Thread(new MessageDispatcher());
            worker.start();
        }
    }

    public static void process(Message message) {
        if (message == null) {
            return;
        }
        synchronized (queue) {
            queue.addElement(message);
            queue.notify();
        }
    }

    public final void run() {
        while (true) {
            Message message;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                message = (Message) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // A failing handler must not keep the message from the others or stop the worker.
            for (int i = 0; i < handlers.size(); i++) {
                try {
                    ((BaseHandler) handlers.elementAt(i)).process(message);
                } catch (Throwable t) {
                    Log.error("MessageDispatcher:" + t.toString());
                }
            }
        }
    }
}
