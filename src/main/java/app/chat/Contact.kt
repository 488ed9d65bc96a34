package app.chat

/** A contact to warn by SMS (ContactStore keeps them encrypted). */
class Contact(var id: Int, val nombre: String, val numeroTelefono: String) {
    constructor(nombre: String, numeroTelefono: String) : this(0, nombre, numeroTelefono)
}
