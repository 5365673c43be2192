// Stand-in for the Flutter engine, the smallest one that lets a caller play the Dart side: method
// channels by name, calls with a map of arguments answered through the main looper, and event maps.
package host;

import android.os.Handler;
import android.os.Looper;

import R1.k_2;

import S1.n_2;
import S1.o_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
    public final Map<String, o_2> handlers = new HashMap<>();
    public final Map<String, List<Object>> events = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setMethodCallHandler(String channel, o_2 handler) {
        handlers.put(channel, handler);
    }

    // The sink that the app sends a channel's events to; the Dart side reads them in events.
    public EventSink eventSink(String channel) {
        List<Object> received = events.computeIfAbsent(channel, name -> new ArrayList<>());
        return received::add;
    }

    // Posts the call to the main looper; the answer fills in once the looper has run it and the
    // handler has answered.
    public Answer send(String channel, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        main.post(() -> {
            o_2 handler = handlers.get(channel);
            if (handler == null) {
                answer.a();
            } else {
                handler.o(new n_2(method, arguments), answer);
            }
        });
        return answer;
    }

    public interface EventSink {
        void success(Object event);
    }

    public static final class Answer implements k_2 {
        public volatile boolean done;
        public Object result;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void c(Object result) {
            this.result = result;
            this.done = true;
        }

        @Override
        public void b(String code, String message, Object details) {
            this.errorCode = code;
            this.errorMessage = message;
            this.done = true;
        }

        @Override
        public void a() {
            this.notImplemented = true;
            this.done = true;
        }

        @Override
        public String toString() {
            if (notImplemented) {
                return "not implemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + result;
        }
    }
}
