package ng.com.epump.truck;

import java.util.List;

import ng.com.epump.truck.model.Message;

/**
 * Groups the callback interfaces for the TCP and SignalR connections.
 */
public interface Listeners {

    interface tcpListener{
        void onConnected();
        void onDisconnected();
        /**
         * The text is delivered together with a status code; the pump link passes 200.
         */
        void onMessageReceived(String message, int code);
        void onMessagesReceived(List<String> message);
        void onConnectError(String message);
    }

    interface signalRListener{
        void onConnected();
        void onMessageReceived(Message message);
        /**
         * Batched delivery, as opposed to one message per call.
         */
        void onMessagesReceived(List<Message> message);
    }
}
