package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase procesa un mensaje de chat proporcionado como JSON y proporciona acceso a
 * sus atributos mediante funciones getter
 */
public final class IncomingMessage
{
    /**
     * Identificador del mensaje
     */
    private String id = "";
    /**
     * Identificador del mensaje referenciado
     */
    private String reference = "";
    /**
     * Identificador del idioma
     */
    private String language = "";
    /**
     * Texto del mensaje
     */
    private String text = "";
    /**
     * Identificador de la sala de chat
     */
    private String room = "";
    /**
     * Fecha y hora del mensaje
     */
    private long timestamp = 0;
    /**
     * Nombre del emisor del mensaje
     */
    private String userName = "";
    /**
     * Rol que posee el emisor del mensaje
     */
    private String role = "";

    /**
     * Constructor de la estructura de datos IncomingMessage
     * @param jsonMensaje   Objeto JSON que contiene el mensaje de chat
     */
    public IncomingMessage(JSONObject jsonMensaje) throws JSONException {
        // Se obtiene el ID del mensaje
        id = jsonMensaje.getString("id");

        // Se obtiene la sala de chat del mensaje
        room = jsonMensaje.getString("room");

        // Se obtiene la fecha y hora de envío del mensaje
        timestamp = jsonMensaje.getLong("timestamp");

        // Se obtiene el texto del mensaje
        text = jsonMensaje.getJSONObject("message").getString("text");

        // Se obtiene el identificador del idioma del mensaje
        language = jsonMensaje.getJSONObject("message").getString("language");

        // Se obtiene el nombre del emisor del mensaje
        userName = jsonMensaje.getJSONObject("user").getString("name");

        // Se obtiene el rol que tiene el emisor del mensaje
        role = jsonMensaje.getJSONObject("user").getString("role");

        // Se obtiene la referencia del mensaje
        if (jsonMensaje.has("reference"))
        {
            // Only "reference" is optional and stays empty when absent. Every other field uses
            // getString, getLong or getJSONObject, which throw JSONException on a missing key, so
            // no object is built for a message lacking id, room, timestamp, message.text,
            // message.language, user.name or user.role.
            reference = jsonMensaje.getString("reference");
        }
    }

    /**
     * Obtiene el identificador del mensaje
     * @return  Identificador del mensaje
     */
    public String getId() {
        return id;
    }

    /**
     * Obtiene el identificador del mensaje referenciado
     * @return  Identificador del mensaje referenciado
     */
    public String getReference() {
        // Empty string when the JSON had no "reference" key.
        return reference;
    }

    /**
     * Obtiene el identificador del idioma
     * @return  Identificador del idioma
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Obtiene el texto del mensaje de chat
     * @return  Texto del mensaje de chat
     */
    public String getText() {
        return text;
    }

    /**
     * Obtiene el identificador de la sala de chat
     * @return  Identificador de la sala de chat
     */
    public String getRoom() {
        return room;
    }

    /**
     * Obtiene la fecha y hora del mensaje de chat
     * @return  Fecha y hora del mensaje de chat
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Obtiene el nombre del emisor del mensaje de chat
     * @return  Nombre del emisor del mensaje de chat
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Obtiene el rol que posee el emisor del mensaje de chat
     * @return  Rol que posee el emisor del mensaje de chat
     */
    public String getRole() {
        return role;
    }
}
