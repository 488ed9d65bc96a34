package app.chat

/** The chat room of the current call: its id (the room messages are stored under) and its users. */
class BravoraSession {
    var sessionId: String = ""
    var users: ArrayList<UserInfo> = ArrayList()

    /** Nothing is derived from the room's data, so there is nothing to recompute. */
    fun refresh() {}
}
