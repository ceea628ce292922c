package ng.com.epump.truck.model;

/**
 * Reply of the multipart fulfil call. Only handed on to the callbacks; nothing reads a field of it.
 */
public class FulfilmentResponse {
}
