package ng.com.epump.truck.model;

/**
 * A message pushed by the SignalR listener. Nothing builds or reads one yet.
 */
public class Message {
}
