package app.messaging

/** Who sent a chat message. */
object Sender {
    enum class Role(val value: String) {
        CALLER("CALLER"),
        OPERATOR("OPERATOR");

        companion object {
            /** The role named on the wire; any role other than the caller's is an operator's. */
            fun fromValue(value: String?): Role = values().firstOrNull { it.value == value } ?: OPERATOR
        }
    }
}
