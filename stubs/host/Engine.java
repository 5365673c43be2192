// Stand-in for the Flutter engine, the smallest one that lets a caller play the Dart side: method
// channels by name, calls with a map of arguments answered through the main looper, and event maps.
package host;

import android.os.Handler;
import android.os.Looper;

import channel.MethodResult;

import channel.MethodCall;
import channel.MethodCallHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
    public final Map<String, MethodCallHandler> handlers = new HashMap<>();
    public final Map<String, List<Object>> events = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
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
            MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                answer.notImplemented();
            } else {
                handler.onMethodCall(new MethodCall(method, arguments), answer);
            }
        });
        return answer;
    }

    /**
     * Only success here; Flutter's EventChannel.EventSink also has error and endOfStream.
     */
    public interface EventSink {
        void success(Object event);
    }

    public static final class Answer implements MethodResult {
        public volatile boolean done;
        public Object result;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        /**
         * A later answer overwrites an earlier one here; Flutter throws IllegalStateException when
         * one call is answered twice.
         */
        @Override
        public void success(Object result) {
            this.result = result;
            this.done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.errorCode = code;
            this.errorMessage = message;
            this.done = true;
        }

        @Override
        public void notImplemented() {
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
