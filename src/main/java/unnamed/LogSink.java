package unnamed;

/**
 * A destination of log messages; Log keeps one and builds each message once per sink.
 */
public class LogSink {
}
