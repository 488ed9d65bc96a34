package config

/**
 * The build's environment and where its servers are.
 *
 * An environment's code is also the prefix of its push topics and channels ("<code>-<centre>"), which
 * is why a notification's "from" ("<code>-…", or "/topics/<code>-…" from the push service) tells
 * whether it is this environment's.
 */
object AppConfig {
    enum class AppMode(val code: String) {
        PRODUCCION("2"),
        // Outside production the prefix is six characters (CenterStore compares seven with the "-").
        CERTIFICACION("certif"),
        DESARROLLO("desarr");

        val topicPath: String get() = "/topics/$code"
        val prefix: String get() = code
    }

    val mode: AppMode = AppMode.PRODUCCION
    val environment: AppMode get() = mode

    /** Base URL of the centre servers; each centre's URL is this plus its id and "/". */
    val serverUrl: String get() = System.getProperty("my112.server", "http://127.0.0.1:8112/")!!

    /** Address of the chat server; the caller's number is appended to it. */
    val chatUrl: String get() = System.getProperty("my112.chat", "ws://127.0.0.1:6021/My112/bravora/")!!
}
